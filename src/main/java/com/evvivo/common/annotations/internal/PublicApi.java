package com.evvivo.common.annotations.internal;

/**
 * Marks the public API of the SDK.
 */
public @interface PublicApi {
}
