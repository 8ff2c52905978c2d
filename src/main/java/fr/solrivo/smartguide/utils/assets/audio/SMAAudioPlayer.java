/*
 * Wraps a MediaPlayer that the constructor prepares synchronously from an AssetFileDescriptor, and
 * reports the position to the listener through a main-looper Handler. While the player is playing,
 * that Handler reposts a progress runnable every second. The prepared flag gates start, pause,
 * stop, seekTo and getMaxTimeMilli, so a player whose file was missing or failed to prepare
 * ignores them. stop and release clear the flag, so the player can't play again after either. On
 * completion the progress loop is cancelled and the duration is passed to onSongFinish.
 */
package fr.solrivo.smartguide.utils.assets.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one audio file of a session. Prepared once built; a missing or unreadable file gives a
 * player that plays nothing, with a length of 0.
 */
public class SMAAudioPlayer {
    private static String TAG = "SMAAudioPlayer";
    private static final int PROGRESS_PERIOD = 1000;

    private MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared = false;
    private SMAAudioPlayerListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable progress = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself on the first tick after playback pauses or finishes, since it
            // only reposts while playing.
            if (mediaPlayer.isPlaying()) {
                listener.onSongProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                handler.postDelayed(this, PROGRESS_PERIOD);
            }
        }
    };

    /**
     * @param activity the screen playing: its volume keys control the music
     */
    public SMAAudioPlayer(AssetFileDescriptor file, Activity activity, SMAAudioPlayerListener listener) {
        this.listener = listener;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (file == null) {
            Log.e(TAG, "No audio file");
            return;
        }
        try {
            // A negative declared length is UNKNOWN_LENGTH, as in the descriptors SMAAssetManager
            // builds around a whole local file with offset 0, so the whole descriptor is read. An
            // asset descriptor instead carries its offset and length inside the APK.
            if (file.getDeclaredLength() < 0) {
                mediaPlayer.setDataSource(file.getFileDescriptor());
            } else {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            }
            mediaPlayer.prepare();
            prepared = true;
        } catch (Exception e) {
            Log.e(TAG, "Can't prepare the audio file", e);
        } finally {
            try {
                // The descriptor is closed whether or not preparation worked; MediaPlayer allows
                // this once setDataSource has returned.
                file.close();
            } catch (IOException e) {
                Log.e(TAG, "Can't close the audio file", e);
            }
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progress);
                SMAAudioPlayer.this.listener.onSongFinish(mp.getDuration());
            }
        });
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
            // Removing the runnable before posting it keeps a second start call from running two
            // progress loops at once.
            handler.removeCallbacks(progress);
            handler.post(progress);
        }
    }

    public void pause() {
        if (prepared) {
            handler.removeCallbacks(progress);
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (prepared) {
            handler.removeCallbacks(progress);
            mediaPlayer.stop();
            // A stopped MediaPlayer would need preparing again, so clearing the flag turns every
            // later call into a no-op.
            prepared = false;
        }
    }

    public void release() {
        handler.removeCallbacks(progress);
        prepared = false;
        // Not gated by prepared: the MediaPlayer exists even when no file was prepared, so it is
        // always released.
        mediaPlayer.release();
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int timeMilli) {
        if (prepared) {
            mediaPlayer.seekTo(timeMilli);
        }
    }

    public int getMaxTimeMilli() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }
}
