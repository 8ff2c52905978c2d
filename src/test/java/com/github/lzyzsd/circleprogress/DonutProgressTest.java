package com.github.lzyzsd.circleprogress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DonutProgressTest {

    @Test
    public void progressIsAnIntPropertyThatAnAnimatorDrivesWithinMax() {
        DonutProgress donut = new DonutProgress(RuntimeEnvironment.getApplication(), null);
        donut.setMax(100);
        donut.setProgress(10);

        // as WebViewFragment animates the page load
        ObjectAnimator animation = ObjectAnimator.ofInt(donut, "progress", 42);
        animation.setDuration(300);
        animation.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(42, donut.getProgress());

        donut.setProgress(150);
        assertEquals(100, donut.getProgress());
    }
}
