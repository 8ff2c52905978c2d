package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * State of an {@link InstantTracker}. The engine names a state by its index in {@link #values()}
 * and is given a state by {@link #getValue()}.
 */
@PublicApi
public enum InstantTrackingState {
    ;

    private final int mValue;

    InstantTrackingState(int value) {
        mValue = value;
    }

    @PublicApi
    public int getValue() {
        return mValue;
    }
}
