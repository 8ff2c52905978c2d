package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.ExportedApi;

/**
 * The target an instant tracker tracks, created by native code.
 */
@ExportedApi
public class InstantTargetInternal extends BaseTargetInternal {
}
