package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Recognises and tracks the object targets of a target collection.
 */
@PublicApi
public interface ObjectTracker {
}
