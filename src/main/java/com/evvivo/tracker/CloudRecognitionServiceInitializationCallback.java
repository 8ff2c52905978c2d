/*
 * Reports whether a cloud recognition service initialised, or an error code and message.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface CloudRecognitionServiceInitializationCallback {

    @PublicApi
    void onInitialized();

    @PublicApi
    void onError(int errorCode, String errorMessage);
}
