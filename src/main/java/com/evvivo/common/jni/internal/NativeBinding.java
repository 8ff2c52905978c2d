package com.evvivo.common.jni.internal;

/**
 * A Java object with a native counterpart.
 */
public interface NativeBinding {

    void createNative();

    void destroyNative();

    long getNativePtr();
}
