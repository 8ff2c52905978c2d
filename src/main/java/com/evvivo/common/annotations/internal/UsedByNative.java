package com.evvivo.common.annotations.internal;

/**
 * Marks types and methods that native code reaches by name.
 */
public @interface UsedByNative {
}
