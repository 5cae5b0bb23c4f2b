/*
 * Declares static native entry points for a drawing surface: create returns a long handle that
 * every other call takes as instance, and the rest cover update, resize with size and scale,
 * resign and resume, back press, and touch down, move and up.
 */
package se.cyreno.common;

public class SurfaceJNI {
    public static native void update(long instance);
    public static native void destroy(long instance);
    public static native void resize(long instance, float width, float height, float scale);
    public static native void resignActive(long instance);
    public static native void resumeActive(long instance);
    public static native long create(long red, int green, int blue);
    public static native void backPressed(long instance);

    public static native void touchDown(long instance, long index, float x, float y, double timestamp);
    public static native void touchMoved(long instance, long index, float x, float y, double timestamp);
    public static native void touchUp(long instance, long index, float x, float y, double timestamp);
}
