package com.evvivo.common.annotations.internal;

/**
 * Marks callback methods that native code calls by name.
 */
public @interface CalledByNative {
}
