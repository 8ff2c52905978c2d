package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvvivoSDKTest
{
    private final List<String> events = new ArrayList<>();
    private RenderExtension renderExtension;
    private EvvivoSDK sdk;

    @Before
    public void createSdk()
    {
        Application app = RuntimeEnvironment.getApplication();
        sdk = new EvvivoSDK(new ExternalRendering() {
            @Override
            public void onRenderExtensionCreated(RenderExtension extension)
            {
                renderExtension = extension;
            }
        });
        sdk.onCreate(app, app, new NativeStartupConfiguration());
    }

    @Test
    public void onCreateHandsTheExternalRenderingARenderExtension()
    {
        assertNotNull(renderExtension);
    }

    @Test
    public void aCollectionFileLoadsAndItsImageTrackerReportsItsTargetsLoaded() throws Exception
    {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tracker.wtc");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();

        TargetCollectionResource collection = load("file://" + file.getAbsolutePath());
        assertEquals("[finish]", events.toString());

        sdk.getTrackerManager().createImageTracker(collection, new Listener(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[finish, targets loaded]", events.toString());
    }

    @Test
    public void aMissingCollectionFileFailsAndSoDoesItsImageTracker()
    {
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "none/tracker.wtc");

        TargetCollectionResource collection = load(missing.getAbsolutePath());
        assertEquals("[error 1160]", events.toString());

        sdk.getTrackerManager().createImageTracker(collection, new Listener(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error 1160, targets error 1161]", events.toString());
    }

    private TargetCollectionResource load(String url)
    {
        TargetCollectionResource collection = sdk.getTrackerManager().createTargetCollectionResource(url, new TargetCollectionResourceLoadingCallback() {
            @Override
            public void onFinish()
            {
                events.add("finish");
            }

            @Override
            public void onError(int errorCode, String errorMessage)
            {
                events.add("error " + errorCode);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return collection;
    }

    private class Listener implements ImageTrackerListener
    {
        @Override
        public void onTargetsLoaded(ImageTracker tracker)
        {
            events.add("targets loaded");
        }

        @Override
        public void onErrorLoadingTargets(ImageTracker tracker, int errorCode, String errorMessage)
        {
            events.add("targets error " + errorCode);
        }

        @Override
        public void onImageRecognized(ImageTracker tracker, ImageTarget target)
        {
            events.add("recognized");
        }

        @Override
        public void onImageTracked(ImageTracker tracker, ImageTarget target)
        {
        }

        @Override
        public void onImageLost(ImageTracker tracker, ImageTarget target)
        {
        }

        @Override
        public void onExtendedTrackingQualityChanged(ImageTracker tracker, ImageTarget target, int oldTrackingQuality, int newTrackingQuality)
        {
        }
    }
}
