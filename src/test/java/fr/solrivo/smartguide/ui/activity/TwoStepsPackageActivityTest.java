/*
 * Checks the two-step launcher. Session 0 holds only a launcher guide whose app_description.json
 * points to a package list; TwoStepsPackageActivity picks a package by language, downloads and
 * unzips it into session 1, then starts SplashActivity on it. A local HTTP server on a free
 * loopback port serves the list and two zipped guides, and tests remove contexts or stop the
 * server to make requests fail. Because downloads run on other threads, waitFor polls a condition
 * while idling the main looper; dialogs are read through ShadowDialog and driven by tapping their
 * buttons.
 */
package fr.solrivo.smartguide.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.TestGuide;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.ui.components.list.SMAListView;
import fr.solrivo.smartguide.utils.DialogDownload;

@RunWith(RobolectricTestRunner.class)
public class TwoStepsPackageActivityTest
{
    /**
     * Minimal structure; the %s takes the guide title that tests check to tell which package was
     * opened.
     */
    private static final String STRUCTURE = "{'title': '%s', 'action': 'ListActivity', 'viewControllers': [], 'viewControllerDescriptions': [], 'classStyleDescriptions': []}";
    private HttpServer server;
    private String url;

    @Before
    public void serve() throws IOException
    {
        // Port 0 lets the system pick a free port, which is read back below to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // A list of two packages, French as id 1 then English as id 2; each package_unique_id
        // names the folder the package lands in.
        serve("/packages.json", json("{'packages': [{'package_id': 1, 'package_url': '" + url + "/fr.zip', 'package_filesize': '2000000', 'package_unique_id': 'guide_fr', 'content_language': 'fr'},"
                + " {'package_id': 2, 'package_url': '" + url + "/en.zip', 'package_filesize': '2000000', 'package_unique_id': 'guide_en', 'content_language': 'en'}]}"));
        serve("/en.zip", guideZip("English guide", "en"));
        serve("/fr.zip", guideZip("Guide FR", "fr"));
    }

    @After
    public void stop()
    {
        // Stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void theDeviceLanguagePackageIsDownloadedUnzippedAndStarted()
    {
        // n/a is no language code, so the device language, English here, chooses the en package.
        TwoStepsPackageActivity activity = launch("n/a");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The right button confirms the proposed download.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_right).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The downloaded guide becomes session 1, and its index is passed to the splash.
        assertEquals(1, next.getIntExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, -1));
        assertEquals("English guide", MainApp.getSession(1).appStructure.title);
        // Its asset extension folder is named after package_unique_id.
        assertEquals("packages/guide_en/", MainApp.getSession(1).assetManager.getExtensionDirectory());
    }

    @Test
    @Config(qualifiers = "de")
    public void withoutAPackageInTheDeviceLanguageTheVisitorChoosesOne()
    {
        TwoStepsPackageActivity activity = launch("n/a");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // With the device in German and no de package, a list dialog offers both languages; row 0,
        // the first package, is French.
        SMAListView languages = TestGuide.laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.list));
        assertEquals(2, languages.getChildCount());
        languages.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_right).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("Guide FR", MainApp.getSession(1).appStructure.title);
    }

    @Test
    public void aFailedDownloadOffersRetryAndCancel()
    {
        // Without an /en.zip context, the server answers that path with an error status, so the
        // download fails.
        server.removeContext("/en.zip");
        launch("en");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Tapping dialog_button starts the English download.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        // The wait checks the dialog's type, that the retry button exists and that it is visible,
        // since all three must hold before the failure can be checked.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogDownload
                && ((DialogDownload) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_button_retry) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_retry).getVisibility() == View.VISIBLE);

        Dialog download = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, download.findViewById(R.id.dialog_button_cancel).getVisibility());
        assertEquals(download.getContext().getString(R.string.TWO_STEPS_DOWNLOAD_ERROR), ((TextView) download.findViewById(R.id.dialog_text)).getText().toString());
    }

    @Test
    public void withoutALocalPackageAListWithNothingToDownloadOrNoListOffersRetry()
    {
        // With content_language de, no local package and no de package in the list, the first
        // dialog offers retry.
        launch("de");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog noPackage = assertRetryOffered();
        // Each retry meets a different failure: first no package to download, then an error status
        // for the missing list, then a refused connection once the server stops; each one gives
        // the same retry dialog.
        server.removeContext("/packages.json");
        noPackage.findViewById(R.id.dialog_button_right).performClick();
        // Waits until a new dialog replaces the previous one before checking it.
        waitFor(() -> ShadowDialog.getLatestDialog() != noPackage);
        Dialog errorStatus = assertRetryOffered();
        server.stop(0);
        errorStatus.findViewById(R.id.dialog_button_right).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != errorStatus);
        assertRetryOffered();
    }

    @Test
    public void aLocalPackageStartsWhenTheListHasNoneInTheAppLanguageOrCannotBeRead()
    {
        // A French package already on disk makes the launcher start it instead of asking.
        storeGuideFr();
        // The list has no de package, so the local French guide starts.
        TwoStepsPackageActivity noPackage = launch("de");
        waitFor(() -> shadowOf(noPackage).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(noPackage).getNextStartedActivity().getComponent().getClassName());

        // Without the list, the server answers with an error status, and the local guide starts
        // again.
        server.removeContext("/packages.json");
        TwoStepsPackageActivity errorStatus = launch("n/a");
        waitFor(() -> shadowOf(errorStatus).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(errorStatus).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineThePackageAlreadyThereStarts()
    {
        storeGuideFr();
        ConnectivityManager connectivity = (ConnectivityManager) TestGuide.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TwoStepsPackageActivity activity = launch("n/a");

        // No waitFor is needed: with no network, the splash has already been started when start
        // returns.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Guide FR", MainApp.getSession(1).appStructure.title);
    }

    private static void storeGuideFr()
    {
        // Writes the French guide into the folder the fr package would unzip to, as an earlier
        // download would have left it.
        new TestGuide("packages/guide_fr").json("app_structure.json", String.format(STRUCTURE, "Guide FR"))
                .json("app_content.json", "{'pois': [], 'tours': [], 'medias': [], 'maps': []}");
    }

    /** The latest dialog tells the download failed and offers to retry. */
    private static Dialog assertRetryOffered()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(R.string.TWO_STEPS_DOWNLOAD_ERROR), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(dialog.getContext().getString(R.string.WORDING_RETRY), ((TextView) dialog.findViewById(R.id.dialog_button_right)).getText().toString());
        return dialog;
    }

    /** Writes session 0, the guide the launcher reads app_description.json's two_steps_url from. */
    private TwoStepsPackageActivity launch(String language)
    {
        // Writes the launcher guide and installs it as session 0 by hand, replacing slot 0 of
        // appSessionList so the activity reads this session.
        TestGuide guide = new TestGuide("two_steps");
        guide.json("app_structure.json", String.format(STRUCTURE, "Launcher"));
        guide.json("app_description.json", "{'content_language': '" + language + "', 'two_steps_url': '" + url + "/packages.json'}");
        guide.session = MainApp.getNewSession(0, guide.folder, 3, TestGuide.context());
        MainApp.appSessionList.set(0, guide.session);
        return guide.start(TwoStepsPackageActivity.class, null);
    }

    /** Idles the main looper while OkHttp works on its own threads. */
    private static void waitFor(BooleanSupplier condition)
    {
        // Ten-second deadline; the assert fails the test once it passes while the condition is
        // still false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try
            {
                // A short sleep gives the server and OkHttp threads time between idles.
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    private void serve(String path, byte[] bytes)
    {
        // Each request to path gets status 200 with the exact byte length, and try-with-resources
        // closes the body to finish the exchange.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(bytes);
            }
        });
    }

    private static byte[] json(String text)
    {
        // Turns the single-quoted test JSON into valid JSON, so values must not contain
        // apostrophes.
        return text.replace('\'', '"').getBytes();
    }

    private static byte[] guideZip(String title, String language) throws IOException
    {
        // Each guide zip holds a structure, empty content and a description with its language,
        // titled so the tests can tell them apart.
        return zip("app_structure.json", String.format(STRUCTURE, title), "app_content.json", "{'pois': [], 'tours': [], 'medias': [], 'maps': []}",
                "app_description.json", "{'content_language': '" + language + "'}");
    }

    private static byte[] zip(String... namesAndTexts) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            // Arguments come in name-and-text pairs; an odd count would read past the end after
            // the last name.
            for (int i = 0; i < namesAndTexts.length; i += 2)
            {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                // Entry text goes through json() too, so zipped files get double quotes.
                zip.write(json(namesAndTexts[i + 1]));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
