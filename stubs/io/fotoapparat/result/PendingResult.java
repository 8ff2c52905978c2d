/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.result.PendingResult), on android.hardware.Camera: a
 * result that comes later. The callback runs on the main thread once both it and the result are
 * there.
 */
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<T> {

    public interface Callback<T> {
        void onResult(T result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean available = false;
    private T result;
    private Callback<T> callback;

    /** Called by Fotoapparat when the result is there. */
    public void setResult(T result) {
        this.result = result;
        available = true;
        deliver();
    }

    public void whenAvailable(Callback<T> callback) {
        this.callback = callback;
        deliver();
    }

    private void deliver() {
        if (available && callback != null) {
            final Callback<T> target = callback;
            final T value = result;
            callback = null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onResult(value);
                }
            });
        }
    }
}
