package se.cyreno.common;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import se.cyreno.common.SystemText.Color;

/**
 * The engine's GL view. Its renderer creates, resizes and updates the engine's surface, and
 * touches, pause, resume and back reach the engine on the GL thread.
 */
public class GLESView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private final MainActivity activity;
    private final Color clearColor;
    /**
     * The handle SurfaceJNI.create returned; only read and written on the GL thread.
     */
    private long instance = 0;

    public GLESView(MainActivity activity, Color clearColor, int glesVersion) {
        super(activity);
        this.activity = activity;
        // A null clear colour means black.
        this.clearColor = clearColor != null ? clearColor : new Color(0, 0, 0, 1);
        setEGLContextClientVersion(glesVersion);
        setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        // A re-created GL context creates a new surface: the old one is handed back first.
        if (instance != 0) SurfaceJNI.destroy(instance);
        instance = SurfaceJNI.create((long)(clearColor.r * 255), (int)(clearColor.g * 255), (int)(clearColor.b * 255));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        SurfaceJNI.resize(instance, width, height, activity.scale);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        SurfaceJNI.update(instance);
    }

    /**
     * The pointer id, position and time (in seconds) are read here, because the event is recycled
     * before the GL thread runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final double time = event.getEventTime() / 1000.0;
        final int action = event.getActionMasked();
        for (int i = 0; i < event.getPointerCount(); i++) {
            final long pointer = event.getPointerId(i);
            final float x = event.getX(i);
            final float y = event.getY(i);
            // A cancel ends every pointer.
            boolean changed = i == event.getActionIndex() || action == MotionEvent.ACTION_CANCEL;
            if (action == MotionEvent.ACTION_MOVE) {
                queueEvent(() -> SurfaceJNI.touchMoved(instance, pointer, x, y, time));
            } else if (changed && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {
                queueEvent(() -> SurfaceJNI.touchDown(instance, pointer, x, y, time));
            } else if (changed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL)) {
                queueEvent(() -> SurfaceJNI.touchUp(instance, pointer, x, y, time));
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        queueEvent(() -> SurfaceJNI.resignActive(instance));
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        queueEvent(() -> SurfaceJNI.resumeActive(instance));
    }

    public void onBackPressed() {
        queueEvent(() -> SurfaceJNI.backPressed(instance));
    }
}
