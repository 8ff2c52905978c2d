/*
 * Plays a video file on a TextureView and draws its own control bar. init builds the view stack:
 * the video fills the view, the control bar sits at the bottom, and the subtitle text sits just
 * above the bar. create replaces any previous MediaPlayer and prepares it asynchronously. Only
 * onPrepared sets the prepared flag, and that flag gates play, seek, progress and refitting. The
 * Surface and the player are joined by whichever of them comes second, create or
 * onSurfaceTextureAvailable. While playing, a runnable refreshes the seek bar and time every 250
 * ms. The player is released on a new create or when the view is detached from its window.
 */
package fr.solrivo.smartguide.ui.components.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Plays one video file with its own controls: play/pause, seek bar and time, and a subtitles
 * button when the file has a timed-text track (the one in the setLocale language if any). The
 * colours, locale and icon come from the chain before create; create(afd, width, height) shows
 * the video at that size in dp instead of fitting it to the view.
 */
public class SMAVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "SMAVideoView";

    protected TextureView textureView;
    protected TextView subtitlesView;
    protected LinearLayout controls;
    protected ImageButton playPauseButton;
    protected ImageButton subtitlesButton;
    protected SeekBar seekBar;
    protected TextView timeView;
    /**
     * The button's only image; showPlaying switches its shape and the chain setter switches its
     * colour.
     */
    protected PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();

    protected MediaPlayer mediaPlayer;
    protected Surface surface;
    /**
     * True only from onPrepared until release or the next create. Every call that needs a prepared
     * player checks it first.
     */
    protected boolean prepared;
    /**
     * Read in onPrepared, so it must be set before preparation ends; this also holds for locale.
     */
    protected boolean autoPlay;
    protected String locale;
    /**
     * Sizes in dp from create(afd, width, height). When both are positive, fitVideo stops resizing
     * the video.
     */
    protected int forcedWidth, forcedHeight;

    /**
     * Reposts itself every 250 ms only while the player is playing, so it stops by itself after a
     * pause or completion. togglePlay starts it and release cancels it.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                postDelayed(this, 250);
        }
    };

    public SMAVideoView(Context context) {
        super(context);
        init(context);
    }

    public SMAVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        int padding = dp(8);

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // Children are drawn in the order they are added: video, then controls, then subtitles on
        // top. Centring letterboxes the video once fitVideo shrinks it.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setPadding(padding, padding, padding, padding);
        controls.setBackgroundColor(Color.DKGRAY);

        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(Color.TRANSPARENT);
        playPauseButton.setImageDrawable(playPauseDrawable);
        playPauseButton.setContentDescription("play");
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        controls.addView(playPauseButton, new LinearLayout.LayoutParams(dp(40), dp(40)));

        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setPadding(padding, 0, padding, 0);
        // Shows "00:00 / 00:00" until the player is prepared.
        timeView.setText(format(0) + " / " + format(0));
        controls.addView(timeView);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by updateProgress, which would
                // otherwise seek the player to where it already is. The bar's max is the duration
                // in ms, so progress is a position in ms.
                if (fromUser && prepared) {
                    mediaPlayer.seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Zero width with weight 1 gives the seek bar all the width left over by the buttons and
        // the time.
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        subtitlesButton = new ImageButton(context);
        subtitlesButton.setBackgroundColor(Color.TRANSPARENT);
        subtitlesButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        subtitlesButton.setContentDescription("subtitles");
        // Stays hidden unless selectSubtitles finds a timed-text track.
        subtitlesButton.setVisibility(View.GONE);
        subtitlesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = subtitlesView.getVisibility() != View.VISIBLE;
                subtitlesView.setVisibility(show ? View.VISIBLE : View.GONE);
                // Half alpha marks subtitles as off, which matches the state selectSubtitles sets
                // up.
                subtitlesButton.setAlpha(show ? 1f : 0.5f);
            }
        });
        controls.addView(subtitlesButton, new LinearLayout.LayoutParams(dp(40), dp(40)));

        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        subtitlesView = new TextView(context);
        subtitlesView.setTextColor(Color.WHITE);
        subtitlesView.setShadowLayer(4, 0, 0, Color.BLACK);
        subtitlesView.setGravity(Gravity.CENTER);
        subtitlesView.setVisibility(View.GONE);
        LayoutParams subtitlesParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The bar is about 40 dp of button plus 8 dp of padding on each side, 56 dp in all, so 64
        // dp keeps the text just above it.
        subtitlesParams.bottomMargin = dp(64);
        addView(subtitlesView, subtitlesParams);
    }

    //----------------------------------------------------------------------------------------------
    // Chain
    //----------------------------------------------------------------------------------------------

    public SMAVideoView setVideoBackgroundColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything else; every colour setter here passes its string to
        // it.
        setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public SMAVideoView setPlayerBackgroundColor(String color) {
        controls.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public SMAVideoView setThumbColor(String color) {
        // mutate gives this thumb its own drawable state, so the filter does not tint other
        // drawables loaded from the same resource.
        seekBar.getThumb().mutate().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        return this;
    }

    public SMAVideoView setProgressFinishedColor(String color) {
        tintProgressLayer(android.R.id.progress, color);
        return this;
    }

    public SMAVideoView setProgressUnfinishedColor(String color) {
        tintProgressLayer(android.R.id.background, color);
        return this;
    }

    public SMAVideoView setTimeColor(String color) {
        timeView.setTextColor(Color.parseColor(color));
        return this;
    }

    public SMAVideoView setPlayPauseBtnColor(String color) {
        playPauseDrawable.paint.setColor(Color.parseColor(color));
        playPauseDrawable.invalidateSelf();
        return this;
    }

    /**
     * Language of the subtitles to show ("fr", "en_GB"...); null means the device's.
     */
    public SMAVideoView setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Icon of the subtitles button, a file of the app's assets.
     */
    public SMAVideoView setSubtitlesIcon(String file) {
        try {
            // A missing asset throws IOException, which is logged; the button then keeps no image.
            InputStream inputStream = getContext().getAssets().open(file);
            subtitlesButton.setImageDrawable(new BitmapDrawable(getResources(), inputStream));
            inputStream.close();
        } catch (IOException e) {
            Log.w(TAG, "No subtitles icon " + file);
        }
        return this;
    }

    public void autoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    //----------------------------------------------------------------------------------------------
    // Playback
    //----------------------------------------------------------------------------------------------

    public void create(AssetFileDescriptor fileDescriptor) {
        // Calling create again drops the old player and its progress updates before a new one is
        // built.
        release();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The duration in ms becomes the seek bar's range, so one progress unit is one
                // millisecond.
                seekBar.setMax(mp.getDuration());
                // Runs before a possible autoplay, so the subtitle track is chosen before playback
                // starts.
                selectSubtitles();
                updateProgress();
                if (autoPlay)
                    togglePlay();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                fitVideo(width, height);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shows the play icon again; a later togglePlay calls start, which plays from the
                // beginning after completion.
                showPlaying(false);
                updateProgress();
            }
        });
        mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                // A null text ends the current cue, so the subtitle line is cleared.
                subtitlesView.setText(text == null ? null : text.getText());
            }
        });
        // The texture may already be available; otherwise onSurfaceTextureAvailable attaches the
        // surface later.
        if (surface != null)
            mediaPlayer.setSurface(surface);
        try {
            // Offset and length limit reading to this asset's span of the file descriptor.
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot play the video", e);
        }
    }

    public void create(AssetFileDescriptor fileDescriptor, int width, int height) {
        forcedWidth = width;
        forcedHeight = height;
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        // Converts dp to px, e.g. 320 dp at density 2 gives 640 px.
        params.width = dp(width);
        params.height = dp(height);
        textureView.setLayoutParams(params);
        create(fileDescriptor);
    }

    protected void togglePlay() {
        if (!prepared)
            return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            showPlaying(false);
        } else {
            mediaPlayer.start();
            showPlaying(true);
            // Starts the 250 ms refresh loop, which ends by itself once the player stops playing.
            post(progressUpdater);
        }
    }

    protected void showPlaying(boolean playing) {
        playPauseDrawable.playing = playing;
        playPauseDrawable.invalidateSelf();
        playPauseButton.setContentDescription(playing ? "pause" : "play");
    }

    protected void updateProgress() {
        if (!prepared)
            return;
        // Position and duration are in ms; format turns them into mm:ss.
        int position = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(position);
        timeView.setText(format(position) + " / " + format(mediaPlayer.getDuration()));
    }

    /**
     * Selects the timed-text track in the locale's language, or the first one; the subtitles
     * button shows only when there is one.
     */
    protected void selectSubtitles() {
        MediaPlayer.TrackInfo[] tracks;
        try {
            // getTrackInfo throws IllegalStateException in a wrong player state; the button then
            // stays hidden.
            tracks = mediaPlayer.getTrackInfo();
        } catch (RuntimeException e) {
            return;
        }
        // Keeps only the language part, e.g. "en_GB" or "en-GB" gives "en", and getISO3Language
        // then gives "eng". A track tagged "eng" or "en" then matches.
        String language = (locale != null ? locale : Locale.getDefault().getLanguage()).split("[_-]")[0].toLowerCase(Locale.US);
        String iso3 = "";
        try {
            iso3 = new Locale(language).getISO3Language();
        } catch (RuntimeException e) {
            // no three-letter code: the two-letter one is compared alone
        }
        int chosen = -1;
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            if (tracks[i].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
                continue;
            String trackLanguage = tracks[i].getLanguage() == null ? "" : tracks[i].getLanguage().toLowerCase(Locale.US);
            if (trackLanguage.equals(iso3) || trackLanguage.startsWith(language)) {
                chosen = i;
                break;
            }
            // Remembers the first timed-text track as a fallback; the break stops at the first
            // track whose language matches.
            if (chosen < 0)
                chosen = i;
        }
        if (chosen >= 0) {
            mediaPlayer.selectTrack(chosen);
            subtitlesButton.setVisibility(View.VISIBLE);
            // A track is selected, but its text stays hidden until the button is tapped.
            subtitlesButton.setAlpha(0.5f);
        }
    }

    protected void fitVideo(int videoWidth, int videoHeight) {
        // Skipped when a fixed size was given, when the video size is not known, or before layout;
        // onSizeChanged retries once the view has a size.
        if (forcedWidth > 0 && forcedHeight > 0 || videoWidth <= 0 || videoHeight <= 0 || getWidth() == 0)
            return;
        // Keeps the aspect ratio within the view, e.g. a 1920x1080 video in a 1080x1920 view gives
        // min(0.5625, 1.78) = 0.5625, so 1080x608.
        float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        params.width = Math.round(videoWidth * scale);
        params.height = Math.round(videoHeight * scale);
        textureView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits after a rotation or resize.
        if (prepared)
            fitVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
    }

    protected void release() {
        // Cancelled first so the updater never reads a released player.
        removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the view plays nothing until create is called again.
        release();
        showPlaying(false);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null)
            mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player stops drawing into the surface before it is released. Returning true lets the
        // TextureView release its SurfaceTexture.
        if (mediaPlayer != null)
            mediaPlayer.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    //----------------------------------------------------------------------------------------------
    // Utils
    //----------------------------------------------------------------------------------------------

    private void tintProgressLayer(int layerId, String color) {
        // mutate keeps the tint to this seek bar. A progress drawable that is not a LayerDrawable,
        // or has no layer with the given id, is left as it is.
        Drawable progress = seekBar.getProgressDrawable().mutate();
        if (progress instanceof LayerDrawable) {
            Drawable layer = ((LayerDrawable) progress).findDrawableByLayerId(layerId);
            if (layer != null)
                layer.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static String format(int millis) {
        // Integer division truncates, e.g. 125500 ms gives 125 s, which is "02:05". Minutes are
        // not wrapped, so 3723000 ms gives "62:03".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A play triangle, or two pause bars while playing, in the paint's colour.
     */
    protected static class PlayPauseDrawable extends Drawable {

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean playing;

        PlayPauseDrawable() {
            paint.setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The icon is 60% of the shorter side, centred, e.g. 48x48 bounds give a 28.8 px
            // square.
            float size = Math.min(bounds.width(), bounds.height()) * 0.6f;
            float left = bounds.exactCenterX() - size / 2;
            float top = bounds.exactCenterY() - size / 2;
            if (playing) {
                // Two bars, each a third of the square wide, with a third-wide gap between them.
                canvas.drawRect(left, top, left + size / 3, top + size, paint);
                canvas.drawRect(left + size * 2 / 3, top, left + size, top + size, paint);
            } else {
                Path path = new Path();
                // Right-pointing triangle: top-left corner, middle of the right edge, bottom-left
                // corner.
                path.moveTo(left, top);
                path.lineTo(left + size, top + size / 2);
                path.lineTo(left, top + size);
                path.close();
                canvas.drawPath(path, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, because the shapes cover only part of the bounds.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
