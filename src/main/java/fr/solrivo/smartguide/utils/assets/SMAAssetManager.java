package fr.solrivo.smartguide.utils.assets;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;

import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayer;
import fr.solrivo.smartguide.utils.assets.audio.SMAAudioPlayerListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File access of one app session. Relative paths are read from the default storage, below the
 * extension directory:
 * 1 the APK's assets, 2 the external public storage, 3 the app's external private storage
 * (downloaded packages), 4 the main APK expansion file (a zip, see initMainOBB).
 */
public class SMAAssetManager {
    private static String TAG = "SMAAssetManager";

    private static final String ASSETS_SUFFIX = "file:///android_asset/";

    private Context context;
    private int defaultStorageType = 1;
    private String extensionDirectory = "";
    private int obbVersionCode;
    private File obbFile;
    private ZipFile obbZip;
    private HashMap<String, Typeface> typefaces = new HashMap<>();

    public SMAAssetManager(Context context) {
        this.context = context;
    }

    public void setDefaultStorageType(int defaultStorageType) {
        this.defaultStorageType = defaultStorageType;
    }

    public int getDefaultStorageType() {
        return defaultStorageType;
    }

    /**
     * Opens the main expansion file main.&lt;versionCode&gt;.&lt;package&gt;.obb of the OBB
     * directory, a zip read by storage type 4. Without it, type 4 finds no file.
     *
     * @param mainFileSize the expected size in bytes of the file
     */
    public void initMainOBB(int versionCode, int mainFileSize) {
        obbVersionCode = versionCode;
        obbFile = new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb");
        if (!obbFile.isFile()) {
            Log.e(TAG, "Main expansion file not found: " + obbFile);
            return;
        }
        if (obbFile.length() != mainFileSize) {
            Log.e(TAG, "Main expansion file of " + obbFile.length() + " bytes, " + mainFileSize + " expected: " + obbFile);
        }
        try {
            obbZip = new ZipFile(obbFile);
        } catch (IOException e) {
            Log.e(TAG, "Can't open the main expansion file " + obbFile, e);
        }
    }

    /**
     * @param extensionDirectory a folder of the storage ending with "/", put before every relative path
     */
    public void setExtensionDirectory(String extensionDirectory) {
        this.extensionDirectory = extensionDirectory;
    }

    public String getExtensionDirectory() {
        return extensionDirectory;
    }

    public String getAssetsSuffix() {
        return ASSETS_SUFFIX;
    }

    public String getExternalPublicStorageSuffix() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public String getExternalPrivateStorageSuffix() {
        return context.getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    /**
     * The expansion file's path followed by "/": its entries are addressed as the files of a
     * folder. "" before initMainOBB.
     */
    public String getObbSuffix() {
        return obbFile != null ? obbFile.getAbsolutePath() + "/" : "";
    }

    private boolean isAssetsStorage() {
        return defaultStorageType < 2 || defaultStorageType > 4;
    }

    private String getStorageSuffix() {
        switch (defaultStorageType) {
            case 2:
                return getExternalPublicStorageSuffix();
            case 3:
                return getExternalPrivateStorageSuffix();
            case 4:
                return getObbSuffix();
            default:
                return ASSETS_SUFFIX;
        }
    }

    /**
     * Where a relative path of the default storage is: a file:///android_asset/ URL for the
     * assets, else an absolute file path. A path that is already absolute is returned as it is.
     */
    public String getAbsoluteUrl(String path) {
        if (path.startsWith("/") || path.contains("://")) {
            return path;
        }
        return getStorageSuffix() + extensionDirectory + path;
    }

    /**
     * @return the file's stream, or null when the file doesn't exist
     */
    public InputStream getInputStream(String relPath) {
        String path = extensionDirectory + relPath;
        try {
            switch (defaultStorageType) {
                case 2:
                case 3: {
                    File file = new File(getStorageSuffix() + path);
                    return file.isFile() ? new FileInputStream(file) : null;
                }
                case 4: {
                    ZipEntry entry = obbZip != null ? obbZip.getEntry(path) : null;
                    return entry != null ? obbZip.getInputStream(entry) : null;
                }
                default:
                    return context.getAssets().open(path);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the file's text (UTF-8), or null when the file doesn't exist
     */
    public String getString(String relPath) {
        InputStream inputStream = getInputStream(relPath);
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(inputStream, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Can't read " + relPath, e);
            return null;
        } finally {
            close(inputStream);
        }
    }

    /**
     * The file of a relative path for the storage types that are not the assets: the file itself
     * for types 2 and 3; for type 4 the zip entry, copied once into the cache folder. Null when
     * missing.
     */
    private File getLocalFile(String relPath) {
        if (defaultStorageType == 4) {
            File file = new File(context.getCacheDir(), "obb" + obbVersionCode + "/" + extensionDirectory + relPath);
            if (!file.isFile()) {
                InputStream inputStream = getInputStream(relPath);
                if (inputStream == null) {
                    return null;
                }
                try {
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(inputStream, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Can't copy " + relPath + " from the expansion file", e);
                    file.delete();
                    return null;
                } finally {
                    close(inputStream);
                }
            }
            return file;
        }
        File file = new File(getStorageSuffix() + extensionDirectory + relPath);
        return file.isFile() ? file : null;
    }

    /**
     * @return a descriptor of the file, or null when it doesn't exist (or is a compressed asset)
     */
    public AssetFileDescriptor getAssetFileDescriptor(String relPath) {
        try {
            if (isAssetsStorage()) {
                return context.getAssets().openFd(extensionDirectory + relPath);
            }
            File file = getLocalFile(relPath);
            if (file == null) {
                return null;
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            Log.e(TAG, "Can't open " + relPath, e);
            return null;
        }
    }

    /**
     * @param fontFile a font file name; "" or a missing file gives null (the default typeface)
     */
    public Typeface getTypeFace(String fontFile) {
        if (typefaces.containsKey(fontFile)) {
            return typefaces.get(fontFile);
        }
        Typeface typeface = null;
        if (fontFile != null && fontFile.length() > 0) {
            try {
                if (isAssetsStorage()) {
                    typeface = Typeface.createFromAsset(context.getAssets(), extensionDirectory + fontFile);
                } else {
                    File file = getLocalFile(fontFile);
                    if (file != null) {
                        typeface = Typeface.createFromFile(file);
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Can't load the font " + fontFile, e);
            }
        }
        typefaces.put(fontFile, typeface);
        return typeface;
    }

    /**
     * @param colour "#RRGGBB" or "#AARRGGBB"; any other value (null included) is taken as an image
     *               file name
     */
    public Drawable getColorDrawable(String colour) {
        if (colour != null && colour.startsWith("#")) {
            return new ColorDrawable(Color.parseColor(colour));
        }
        return getDrawable(colour);
    }

    /**
     * Never null: a missing file (or a null name) gives an empty drawable.
     */
    public SMADrawable getDrawable(String file) {
        InputStream inputStream = file != null ? getInputStream(file) : null;
        if (inputStream == null) {
            return new SMADrawable(context.getResources(), null);
        }
        try {
            return new SMADrawable(context.getResources(), BitmapFactory.decodeStream(inputStream));
        } finally {
            close(inputStream);
        }
    }

    /**
     * @return a prepared player of the file, playing for the activity
     */
    public SMAAudioPlayer getAudioPlayer(String file, Activity activity, SMAAudioPlayerListener listener) {
        return new SMAAudioPlayer(getAssetFileDescriptor(file), activity, listener);
    }

    public StateListDrawableBuilder getStateListDrawable() {
        return new StateListDrawableBuilder();
    }

    public StateListColorBuilder getStateListColor() {
        return new StateListColorBuilder();
    }

    public LayerDrawableBuilder getLayerDrawable() {
        return new LayerDrawableBuilder();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void close(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "Can't close a stream", e);
        }
    }

    /**
     * Builds a StateListDrawable: each call adds a state in call order, inverse gives the default
     * state and the result. A String is a colour when it starts with "#", else an image file.
     */
    public class StateListDrawableBuilder {
        private StateListDrawable stateListDrawable = new StateListDrawable();

        private StateListDrawableBuilder add(int state, Drawable drawable) {
            stateListDrawable.addState(new int[]{state}, drawable);
            return this;
        }

        private Drawable drawable(String value) {
            return getColorDrawable(value);
        }

        public StateListDrawableBuilder pressed(String value) {
            return add(android.R.attr.state_pressed, drawable(value));
        }

        public StateListDrawableBuilder pressed(Drawable drawable) {
            return add(android.R.attr.state_pressed, drawable);
        }

        public StateListDrawableBuilder focused(String value) {
            return add(android.R.attr.state_focused, drawable(value));
        }

        public StateListDrawableBuilder focused(Drawable drawable) {
            return add(android.R.attr.state_focused, drawable);
        }

        public StateListDrawableBuilder selected(String value) {
            return add(android.R.attr.state_selected, drawable(value));
        }

        public StateListDrawableBuilder selected(Drawable drawable) {
            return add(android.R.attr.state_selected, drawable);
        }

        public StateListDrawableBuilder checked(String value) {
            return add(android.R.attr.state_checked, drawable(value));
        }

        public StateListDrawableBuilder checked(Drawable drawable) {
            return add(android.R.attr.state_checked, drawable);
        }

        public StateListDrawableBuilder enabled(String value) {
            return add(android.R.attr.state_enabled, drawable(value));
        }

        public StateListDrawableBuilder enabled(Drawable drawable) {
            return add(android.R.attr.state_enabled, drawable);
        }

        public StateListDrawable inverse(String value) {
            return inverse(drawable(value));
        }

        public StateListDrawable inverse(Drawable drawable) {
            stateListDrawable.addState(new int[]{}, drawable);
            return stateListDrawable;
        }
    }

    /**
     * Builds a ColorStateList in the same way, from "#RRGGBB" or "#AARRGGBB" colours.
     */
    public class StateListColorBuilder {
        private List<int[]> states = new ArrayList<>();
        private List<Integer> colors = new ArrayList<>();

        private StateListColorBuilder add(int state, String colour) {
            states.add(new int[]{state});
            colors.add(Color.parseColor(colour));
            return this;
        }

        public StateListColorBuilder selected(String colour) {
            return add(android.R.attr.state_selected, colour);
        }

        public StateListColorBuilder focused(String colour) {
            return add(android.R.attr.state_focused, colour);
        }

        public StateListColorBuilder pressed(String colour) {
            return add(android.R.attr.state_pressed, colour);
        }

        public ColorStateList inverse(String colour) {
            states.add(new int[]{});
            colors.add(Color.parseColor(colour));
            int[] colorArray = new int[colors.size()];
            for (int i = 0; i < colorArray.length; i++) {
                colorArray[i] = colors.get(i);
            }
            return new ColorStateList(states.toArray(new int[states.size()][]), colorArray);
        }
    }

    /**
     * Builds the progress drawable of a SeekBar: a background colour and a progress colour
     * clipped to the progress.
     */
    public class LayerDrawableBuilder {
        private int backgroundColor = Color.TRANSPARENT;
        private int progressColor = Color.TRANSPARENT;

        public LayerDrawableBuilder backgroundProgressColor(String colour) {
            backgroundColor = Color.parseColor(colour);
            return this;
        }

        public LayerDrawableBuilder progressColor(String colour) {
            progressColor = Color.parseColor(colour);
            return this;
        }

        public Drawable getLayer() {
            LayerDrawable layer = new LayerDrawable(new Drawable[]{
                    new ColorDrawable(backgroundColor),
                    new ClipDrawable(new ColorDrawable(progressColor), Gravity.START, ClipDrawable.HORIZONTAL)});
            layer.setId(0, android.R.id.background);
            layer.setId(1, android.R.id.progress);
            return layer;
        }
    }
}
