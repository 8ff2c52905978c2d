/*
 * Checks the app's real launch path: the launcher entry, session 0 read from the bundled sample
 * guide, and how SplashActivity moves on. splash() builds a fresh splash for session 0 the way the
 * launcher starts it. The timer test then advances the main looper in chunks to bound the delay,
 * and checks tap and back-button behaviour.
 */
package fr.solrivo.smartguide.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theAppStartsOnTheSampleGuideFromItsAssets() throws Exception
    {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher component is an alias whose targetActivity is SplashActivity.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().getActivityInfo(launch.getComponent(), 0).targetActivity);

        // Session 0 comes from the sample guide in the app's assets, not from a TestGuide folder.
        AppSession session = MainApp.getSession(0);
        assertEquals("ListActivity", session.appStructure.action);
        assertEquals(3, session.appContent.getTour(0).pois_idx.size());
        // media roles point at the medias, and the AppSession class style is applied
        assertEquals("fountain.wav", session.appContent.getPOI(1).mainAudio().filename);
        assertEquals("#1E3A5F", session.BACKGROUND_NAVBAR);
        assertNull(session.beaconRegion);
    }

    /** The launcher's start, in a fresh process: session 0. */
    private SplashActivity splash()
    {
        Intent launch = new Intent(app, SplashActivity.class).putExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 0);
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    @Test
    public void theTimerOpensTheRootScreenOnceAndBackTwiceLeaves()
    {
        SplashActivity splash = splash();
        // Nothing is started after four seconds but something is by five, so the timer fires
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity again = splash();
        // A tap starts ListActivity at once; idling six seconds lets the timer's time pass, and
        // the empty queue afterwards shows nothing more was started.
        again.findViewById(R.id.splash_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(ListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());

        SplashActivity leaving = splash();
        leaving.onBackPressed();
        // The first back press does not leave; the second finishes the splash, and its timer
        // starts nothing afterwards.
        assertFalse(leaving.isFinishing());
        leaving.onBackPressed();
        assertTrue(leaving.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(leaving).getNextStartedActivity());
    }
}
