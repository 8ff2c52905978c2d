package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Static helpers for connectivity, screen metrics, JSON parsing, asset image lookup and resources.
 */
public class Utils {
    private static String TAG = "Utils";

    /**
     * Is the app connected to Internet?
     *
     * @param context the context
     * @return true if the app is connected
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. A connection still
        // in progress counts as online.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Return the screen width in pixels
     *
     * @param context the context
     * @return the screen width in pixels
     */
    public static int getWindowsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Return the screen height in pixels
     *
     * @param context the context
     * @return the screen height in pixels
     */
    public static int getWindowsHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Return the screen density (number of pixels by dp)
     *
     * @param context the context
     * @return density (pixel by dp)
     */
    public static float getDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // This is pixels per dp: 1.0 at 160 dpi, 2.0 at 320 dpi.
        return displayMetrics.density;
    }

    /**
     * Parse a JSON file located in the assets folder in a specific object
     *
     * @param jsonUrl the json file name and path
     * @param vClass the parse object class structure
     * @param assetManager the asset manager to use to find the json file
     * @return the parsed object (instance of vClass)
     */
    public static Object parseJson(String jsonUrl, Class vClass, SMAAssetManager assetManager) {
        InputStream inputStream = assetManager.getInputStream(jsonUrl);
        Object res = null;
        ObjectMapper mapper = new ObjectMapper();
        // Extra JSON fields are ignored, and a lone value may fill a list field. Any parse or I/O
        // failure returns null, so callers must check the result.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        try {
            res = mapper.readValue(inputStream, vClass);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }

    public static Object parseJsonString(String json, Class vClass) {
        // This is a default mapper, so unknown properties fail the parse and null is returned.
        // That differs from parseJson.
        ObjectMapper mapper = new ObjectMapper();
        Object res = null;
        try {
            res = mapper.readValue(json, vClass);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Convert the content of a InputStream in a String
     *
     * @param is the InputStream
     * @return the corresponding String
     */
    public static String getStringFromInputStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;

        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            // readLine drops line terminators, so lines are joined without separators: "a\nb"
            // becomes "ab". Bytes are decoded with the platform default charset.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    /**
     * Get an image file from the app assets folder to display it depending on a specific display mode
     *
     * @param imgPath the image name and path
     * @param displayMode the display mode
     * @return the image name to display
     */
    public static String getImageNameToLoad(String imgPath, int displayMode, SMAAssetManager assetManager) {
        // An existing exact path always wins over size variants.
        if(exists(imgPath, assetManager)) {
            return imgPath;
        }

        String extension, imageName;

        // Only lowercase ".jpg" and ".png" are treated as an extension. Otherwise ".jpg" is
        // appended to the whole path, so "hall.PNG" in mode 0 tries "hall.PNG_S.jpg".
        if(imgPath.endsWith(".jpg") || imgPath.endsWith(".png")) {
            extension = imgPath.substring(imgPath.length()-4, imgPath.length());
            imageName = imgPath.substring(0, imgPath.length()-4);
        }
        else {
            extension = ".jpg";
            imageName = imgPath;
        }

        String res;
        // Fallback chains: S then M; M then L then S; L then XL then M then S; XL then L then M
        // then S. Each check tests the current candidate, so the first existing one sticks. The
        // last candidate is returned even if missing, so the result is never null.
        switch (displayMode) {
            case 0 : { // S
                res = imageName + "_S" + extension;
                if(!exists(res, assetManager)) {
                    // In mode 0, M is returned without checking that it exists.
                    res = imageName + "_M" + extension;
                }
                break;
            }
            case 1 : { // M
                res = imageName + "_M" + extension;
                if(!exists(res, assetManager)) {
                    res = imageName + "_L" + extension;
                }
                if(!exists(res, assetManager)) {
                    res = imageName + "_S" + extension;
                }
                break;
            }
            case 2 : { // L
                res = imageName + "_L" + extension;
                // Try to load XL or M or S
                if(!exists(res, assetManager)) {
                    res = imageName + "_XL" + extension;
                }
                if(!exists(res, assetManager)) {
                    res = imageName + "_M" + extension;
                }
                if(!exists(res, assetManager)) {
                    res = imageName + "_S" + extension;
                }
                break;
            }
            case 3 : { // XL
                res = imageName + "_XL" + extension;
                // Try to load L or M or S
                if(!exists(res, assetManager)) {
                    res = imageName + "_L" + extension;
                }
                if(!exists(res, assetManager)) {
                    res = imageName + "_M" + extension;
                }
                if(!exists(res, assetManager)) {
                    res = imageName + "_S" + extension;
                }
                break;
            }
            default : {
                res = imageName + extension;
                break;
            }
        }

        return res;

    }

    /**
     * Whether a file exists: the stream opened to find out is closed again.
     */
    public static boolean exists(String path, SMAAssetManager assetManager) {
        InputStream inputStream = assetManager.getInputStream(path);
        if (inputStream == null) {
            return false;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Return en Icon state list for menu views
     *
     * @param imgUrlNormal the normal state URL (if contains "#", loads an ColorDrawable)
     * @param activeColor the active state color, used only if imgUrlNormal contains "#"
     * @return a state list drawable
     */
    public static StateListDrawable getIconStateList(String imgUrlNormal, String activeColor, SMAAssetManager assetManager) {
        Drawable normal, active;

        // A value containing "#" is parsed as a color such as "#FF0000". activeColor is only read
        // in this branch, and both must be valid color strings or parseColor throws.
        if(imgUrlNormal.contains("#")) {
            normal = new ColorDrawable(Color.parseColor(imgUrlNormal));
            active = new ColorDrawable(Color.parseColor(activeColor));
        }
        else {
            normal = assetManager.getDrawable(imgUrlNormal);
            String imgPathSelected = imgUrlNormal;
            if (imgUrlNormal.endsWith(".png") || imgUrlNormal.endsWith(".jpg")) {
                // Example: "icon.png" becomes "icon_selected.png". Other extensions keep the same
                // path.
                imgPathSelected = imgUrlNormal.substring(0, imgUrlNormal.length() - 4) + "_selected" + imgUrlNormal.substring(imgUrlNormal.length() - 4);
            }
            if (exists(imgPathSelected, assetManager)) {
                active = assetManager.getDrawable(imgPathSelected);
            } else {
                active = assetManager.getDrawable(imgUrlNormal).alpha(200);
            }
        }

        return assetManager.getStateListDrawable().pressed(active).focused(active).selected(active).inverse(normal);
    }

    /**
     * Return a string from the string resources.
     *
     * @param context the context
     * @param resourceName the resource string name
     * @return the string value, or null if the resource is not found
     */
    public static String getString(Context context, String resourceName) {
        Resources resources = context.getResources();
        try {
            // getIdentifier returns 0 when no such resource exists. getString(0) then throws
            // NotFoundException, which maps to null.
            int rId = resources.getIdentifier(resourceName, "string", context.getPackageName());
            return resources.getString(rId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Convert distance in DP to distance in PX
     *
     * @param context the context
     * @param dp the value in DP
     * @return the value in PX
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The result is dp times density, truncated: 10dp at density 1.5 gives 15, and 3.5dp gives
        // 5.25, which becomes 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

}
