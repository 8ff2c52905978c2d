/*
 * Receives each recognition result of a CloudRecognitionService, or an error code and message.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface CloudRecognitionServiceListener {

    @PublicApi
    void onResponse(CloudRecognitionServiceResponse response);

    @PublicApi
    void onError(int errorCode, String errorMessage);
}
