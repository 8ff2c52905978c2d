/*
 * Mutable pair of public x and y fields, null until assigned.
 */
package com.evvivo.common.util;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public class Vector2<T> {
    @PublicApi
    public T x;
    @PublicApi
    public T y;
}
