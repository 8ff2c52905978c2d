/*
 * Stand-in for the Mapbox Android core library (com.mapbox.android.core.permissions): answers
 * through the platform's permission calls.
 */
package com.mapbox.android.core.permissions;

import java.util.List;

public interface PermissionsListener {

    void onExplanationNeeded(List<String> permissionsToExplain);

    void onPermissionResult(boolean granted);
}
