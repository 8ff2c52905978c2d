package fr.solrivo.smartguide.utils.evvivo;

import android.os.Handler;
import android.os.Looper;

/**
 * Asks the view for a frame rate times per second, from {@link #start()} until {@link #stop()};
 * it can start again after a stop.
 */
public class Driver {

    private final CustomSurfaceView view;
    private final long periodMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            view.requestRender();
            handler.postDelayed(this, periodMillis);
        }
    };

    public Driver(CustomSurfaceView view, int rate) {
        this.view = view;
        this.periodMillis = 1000L / rate;
    }

    public void start() {
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, periodMillis);
    }

    public void stop() {
        handler.removeCallbacks(frame);
    }
}
