/*
 * Stand-in for android.support.v13.app.ActivityCompat (support-v13, which no registry serves):
 * only checkSelfPermission, done by the support-v4 ContextCompat.
 */
package android.support.v13.app;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
