package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface ContinuousCloudRecognitionServiceInterruptionListener {

    /**
     * @param suggestedInterval the interval after which continuous recognition may go on
     */
    @PublicApi
    void onInterruption(int suggestedInterval);
}
