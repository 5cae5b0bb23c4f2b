package se.cyreno.common;

/**
 * Static native bindings of the engine's application. Every call except create takes the handle
 * that create returned as instance.
 */
public class ApplicationJNI {
    static {
        System.loadLibrary("engine");
    }

    public static native long create(MainActivity activity, ClassLoader classLoader, String[] args);
    public static native void destroy(long instance);
    public static native void onLocationPermissionResult(long instance, boolean granted);
    public static native void showLocationRationalePopup(long instance);
}
