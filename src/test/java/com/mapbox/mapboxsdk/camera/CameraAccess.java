package com.mapbox.mapboxsdk.camera;

/** Test helper: a stand-in camera position as "lat,lng @zoom". */
public final class CameraAccess
{
    public static String describe(CameraPosition camera)
    {
        return camera.target + " @" + camera.zoom;
    }
}
