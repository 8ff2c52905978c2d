package com.evvivo.common.tracking;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Where a target lies in the camera frame.
 */
@PublicApi
public class Rectangle {
}
