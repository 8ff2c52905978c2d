/*
 * Offers one-shot recognize and a start and stop pair for continuous recognition, with results
 * going to a CloudRecognitionServiceListener.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Recognises the camera image against a target collection on the server.
 */
@PublicApi
public interface CloudRecognitionService {

    @PublicApi
    String getClientToken();

    @PublicApi
    String getTargetCollectionId();

    @PublicApi
    boolean isInitialized();

    @PublicApi
    void recognize(CloudRecognitionServiceListener listener);

    /**
     * The interval is a double in milliseconds, while onInterruption suggests an int interval.
     */
    @PublicApi
    void startContinuousRecognition(double intervalInMilliseconds, ContinuousCloudRecognitionServiceInterruptionListener interruptionListener, CloudRecognitionServiceListener listener);

    @PublicApi
    void stopContinuousRecognition();
}
