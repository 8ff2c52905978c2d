/*
 * Checks SMAPackageManager against a local HTTP server: a plain GET, downloading and unzipping a
 * package, the three ways a download can fail, and listing and deleting package folders. setUp
 * serves a JSON body, a built ZIP and bytes that are not a ZIP, then fetches the manager. download
 * starts a download and polls the main looper until a final status arrives, so each test reads the
 * full list of progress statuses. zip builds archives in memory from pairs of entry names and
 * texts.
 */
package fr.solrivo.smartguide.utils.packages.package_manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SMAPackageManagerTest
{
    private HttpServer server;
    private String baseUrl;
    private SMAPackageManager packageManager;

    @Before
    public void setUp() throws IOException
    {
        // Port 0 lets the system pick a free port, which is read back into baseUrl; /missing.zip
        // is never registered, so the server answers it with 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/packages.json", "{\"packages\":[]}".getBytes(StandardCharsets.UTF_8));
        serve("/guide.zip", zip("app_structure.json", "{}", "img/a.txt", "a"));
        serve("/broken.zip", "not a zip".getBytes(StandardCharsets.UTF_8));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        packageManager = SMAPackageManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown()
    {
        server.stop(0);
    }

    @Test
    public void getRequestAnswersWithTheBody() throws Exception
    {
        final String[] body = new String[1];
        // The callback runs on another thread, so the test waits on a latch; onFailure also counts
        // down, so a failure ends the wait at once and shows up as a null body instead of a
        // timeout.
        final CountDownLatch done = new CountDownLatch(1);
        packageManager.startGETRequest(baseUrl + "/packages.json", new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                body[0] = response.body().string();
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("{\"packages\":[]}", body[0]);
    }

    @Test
    public void downloadUnzipsIntoThePackageFolderUnderStorageType3() throws InterruptedException
    {
        List<PackageStatus> statuses = download(baseUrl + "/guide.zip", "guide_fr");

        // The last status must be the success, and both running states must have been reported
        // before it.
        assertEquals(PackageStatus.UNZIP_SUCCESSFUL, statuses.get(statuses.size() - 1));
        assertTrue(statuses.contains(PackageStatus.DOWNLOAD_RUNNING));
        assertTrue(statuses.contains(PackageStatus.UNZIP_RUNNING));
        File folder = packageManager.getPackageFolder();
        // The package folder must sit directly inside the app's external files folder.
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder.getParentFile());
        assertTrue(new File(folder, "guide_fr/app_structure.json").isFile());
        // The archive has no directory entry for img, so unzipping must create that folder on its
        // own.
        assertTrue(new File(folder, "guide_fr/img/a.txt").isFile());
        assertEquals(Arrays.asList("guide_fr"), packageManager.packageList());

        packageManager.clearZipFolder();
        // listFiles gives null for a missing folder, so the empty array proves the zip folder next
        // to the package folder still exists but is emptied.
        assertArrayEquals(new File[0], new File(folder.getParentFile(), "zip").listFiles());
    }

    @Test
    public void failuresAreReportedAndLeaveNoPackage() throws Exception
    {
        // Each failure uses its own package name, so the empty list at the end shows that none of
        // a, b or c was left behind.
        List<PackageStatus> statuses = download(baseUrl + "/missing.zip", "a");
        assertEquals(PackageStatus.DOWNLOAD_FAILED, statuses.get(statuses.size() - 1));

        int closedPort;
        // Binds a free port and closes it at once, so a connection to that port is refused instead
        // of answered.
        try (ServerSocket socket = new ServerSocket(0))
        {
            closedPort = socket.getLocalPort();
        }
        statuses = download("http://127.0.0.1:" + closedPort + "/guide.zip", "b");
        assertEquals(PackageStatus.DOWNLOAD_FAILED, statuses.get(statuses.size() - 1));

        // This path is served with status 200 but its bytes are not an archive, so only the unzip
        // step can fail.
        statuses = download(baseUrl + "/broken.zip", "c");
        assertEquals(PackageStatus.UNZIP_FAILED, statuses.get(statuses.size() - 1));

        assertTrue(packageManager.packageList().isEmpty());
    }

    @Test
    public void packagesAreListedNewestFirstAndDeletedButTheKeptOne()
    {
        File folder = packageManager.getPackageFolder();
        File older = new File(folder, "older");
        File newer = new File(folder, "newer");
        assertTrue(older.mkdirs() && newer.mkdirs());
        // Only the order of the two times matters here: newer gets the later one, so it must be
        // listed first.
        older.setLastModified(1000000000000L);
        newer.setLastModified(1500000000000L);
        assertEquals(Arrays.asList("newer", "older"), packageManager.packageList());

        // The argument names the package to keep; every other package folder is removed.
        packageManager.deleteAllPackages("older");
        assertEquals(Arrays.asList("older"), packageManager.packageList());
        assertFalse(newer.exists());
    }

    private List<PackageStatus> download(String url, String name) throws InterruptedException
    {
        final List<PackageStatus> statuses = new ArrayList<>();
        packageManager.downloadUnzipPackage(url, name, new SMAPackageListener()
        {
            @Override
            public void onProgress(int percent, File packageFolder, PackageStatus status)
            {
                // Every reported progress must lie in the range 0 to 100, whatever the status.
                assertTrue(percent >= 0 && percent <= 100);
                statuses.add(status);
            }
        });
        // Polls for up to 10 seconds: idle runs the callbacks posted to the main looper, and the
        // sleep leaves time for work on other threads, such as the HTTP server's.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !finished(statuses))
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails here if no final status arrived before the deadline.
        assertTrue(finished(statuses));
        return statuses;
    }

    /**
     * A download ends with one of these three statuses; the running ones never end the wait.
     */
    private static boolean finished(List<PackageStatus> statuses)
    {
        return statuses.contains(PackageStatus.UNZIP_SUCCESSFUL) || statuses.contains(PackageStatus.UNZIP_FAILED)
                || statuses.contains(PackageStatus.DOWNLOAD_FAILED);
    }

    private void serve(String path, final byte[] bytes)
    {
        server.createContext(path, exchange -> {
            // Sends status 200 with the exact body length before writing; closing the stream then
            // ends the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(bytes);
            }
        });
    }

    private static byte[] zip(String... namesAndTexts) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            // Arguments come in pairs, entry name then text; an odd count throws
            // ArrayIndexOutOfBoundsException when the last name has no text after it.
            for (int i = 0; i < namesAndTexts.length; i += 2)
            {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
