package com.evvivo.common.util;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Build information of the SDK.
 */
@PublicApi
public final class SDKBuildInformation {
}
