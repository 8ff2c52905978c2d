/*
 * Stand-in for Fotoapparat 1.x (io.fotoapparat.FotoapparatSwitcher), on android.hardware.Camera:
 * drives one of several cameras; switching while started stops the current one and starts the
 * next.
 */
package io.fotoapparat;

public class FotoapparatSwitcher {

    private Fotoapparat current;
    private boolean started = false;

    private FotoapparatSwitcher(Fotoapparat fotoapparat) {
        current = fotoapparat;
    }

    public static FotoapparatSwitcher withDefault(Fotoapparat fotoapparat) {
        return new FotoapparatSwitcher(fotoapparat);
    }

    public void start() {
        current.start();
        started = true;
    }

    public void stop() {
        current.stop();
        started = false;
    }

    public void switchTo(Fotoapparat fotoapparat) {
        if (started) {
            current.stop();
            fotoapparat.start();
        }
        current = fotoapparat;
    }

    public Fotoapparat getCurrentFotoapparat() {
        return current;
    }
}
