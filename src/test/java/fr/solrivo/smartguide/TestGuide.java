package fr.solrivo.smartguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Test helper: a guide written by a test into the app's external private storage, opened as a
 * session the way a downloaded package is (MainApp.getNewSession, storage type 3), and screens
 * started on it.
 */
public final class TestGuide
{
    public final String folder;
    public AppSession session;

    /** Starts an empty guide in a new folder. */
    public TestGuide(String folder)
    {
        this.folder = folder;
        deleteTree(dir());
        dir().mkdirs();
    }

    public static Context context()
    {
        return RuntimeEnvironment.getApplication();
    }

    public File dir()
    {
        return new File(context().getExternalFilesDir(null), folder);
    }

    /** Writes a text file of the guide; single quotes in json stand for double quotes. */
    public TestGuide json(String name, String json)
    {
        return file(name, json.replace('\'', '"').getBytes());
    }

    public TestGuide file(String name, byte[] content)
    {
        File file = new File(dir(), name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            out.write(content);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        return this;
    }

    /** Copies a file of the sample guide (src/main/assets) into this guide. */
    public TestGuide asset(String name)
    {
        try (InputStream in = context().getAssets().open(name))
        {
            byte[] buffer = new byte[in.available()];
            int read = 0;
            while (read < buffer.length)
                read += in.read(buffer, read, buffer.length - read);
            return file(name, buffer);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Opens the guide as a new session, registered in MainApp like a downloaded package. */
    public AppSession open()
    {
        session = MainApp.getNewSession(MainApp.appSessionList.size(), folder, 3, context());
        MainApp.appSessionList.add(session);
        return session;
    }

    /** Extras that screens read: this guide's session and, when given, a view controller. */
    public Bundle extras(ViewControllerDescription viewController)
    {
        Bundle extras = new Bundle();
        extras.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, session.idx);
        if (viewController != null)
            extras.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
        return extras;
    }

    public Intent intent(Class<? extends Activity> screen, ViewControllerDescription viewController)
    {
        return new Intent(context(), screen).putExtras(extras(viewController));
    }

    /** Creates, starts, resumes and shows a screen of this guide. */
    public <T extends Activity> T start(Class<T> screen, ViewControllerDescription viewController)
    {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent(screen, viewController));
        return controller.setup().get();
    }

    /** The view after a layout pass on a 360 x 1280 screen, so that the rows of a list exist. */
    public static <T extends View> T laidOut(T view)
    {
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 1280);
        return view;
    }

    private static void deleteTree(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }
}
