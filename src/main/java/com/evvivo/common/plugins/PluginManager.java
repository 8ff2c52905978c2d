package com.evvivo.common.plugins;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Manages the plugins registered with the SDK.
 */
@PublicApi
public interface PluginManager {
}
