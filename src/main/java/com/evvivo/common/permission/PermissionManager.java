package com.evvivo.common.permission;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * The SDK's handling of Android permissions.
 */
@PublicApi
public interface PermissionManager {
}
