package fr.solrivo.smartguide.utils.assets.audio;

/**
 * Called on the main thread.
 */
public interface SMAAudioPlayerListener {
    /**
     * About once a second while playing.
     *
     * @param timeElapsed position in milliseconds
     * @param duration length in milliseconds
     */
    void onSongProgress(int timeElapsed, int duration);

    /**
     * @param duration length in milliseconds
     */
    void onSongFinish(int duration);
}
