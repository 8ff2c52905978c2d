package com.evvivo.common.services.internal;

import com.evvivo.common.TrackingService;

/**
 * Creates the services the engine asks for by name.
 */
public interface ServiceFactory {

    /**
     * @return the service named serviceName, or null for a name the factory doesn't know
     */
    TrackingService createService(String serviceName);
}
