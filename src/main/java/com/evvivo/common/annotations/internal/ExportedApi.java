package com.evvivo.common.annotations.internal;

/**
 * Marks members that native code reaches by name, so they must keep their names.
 */
public @interface ExportedApi {
}
