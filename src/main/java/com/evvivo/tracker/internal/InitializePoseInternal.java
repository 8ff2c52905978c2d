package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.ExportedApi;

/**
 * The pose an instant tracker would start tracking from, created by native code.
 */
@ExportedApi
public class InitializePoseInternal extends BaseTargetInternal {
}
