/*
 * Checks that Driver, built with a view and a rate of 12, makes the view's requestRender run 12
 * times per second of main-looper time while started, not at all while stopped, and at the same
 * rate again after a second start.
 */
package fr.solrivo.smartguide.utils.evvivo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DriverTest
{
    /**
     * Counts render requests instead of drawing, so the test can read how often the driver asked
     * for a frame.
     */
    private static class CountingView extends CustomSurfaceView
    {
        int frames;

        CountingView(Context context)
        {
            super(context, new GLRenderer(null));
        }

        @Override
        public void requestRender()
        {
            frames++;
        }
    }

    @Test
    public void asksForRateFramesASecondBetweenStartAndStopAndAgainAfterARestart()
    {
        CountingView view = new CountingView(RuntimeEnvironment.getApplication());
        Driver driver = new Driver(view, 12);

        driver.start();
        // Only the main looper's clock moves here, so each counted call comes from work the driver
        // schedules on that looper.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(12, view.frames);

        driver.stop();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Still 12 after a stopped second: stop leaves nothing scheduled that keeps asking for
        // frames.
        assertEquals(12, view.frames);

        driver.start();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(24, view.frames);
    }
}
