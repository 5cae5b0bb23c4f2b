/*
 * Tests how MainActivity is bound to the native engine under Robolectric. Start-up creates the
 * engine and lays out the GL view and text input, lifecycle events reach registered listeners and
 * the surface, and teardown destroys the same handle. Further tests cover asynchronous engine
 * creation, deletion of unneeded expansion files, and touches and back presses arriving on the GL
 * thread. They also cover rotation without re-creation, a cancel with several pointers, and
 * hand-back of a replaced surface. Each test clears EngineLog first, so call counts start at zero.
 */
package se.cyreno.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import engine.Engine;
import engine.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void clearEngineLog() {
        EngineLog.clear();
    }

    @Test
    public void startCreatesTheEngineAndTheLifecycleReachesListenersAndTheEngine() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // create receives the activity itself as its first argument, and its nonzero result is
        // kept as native_app_instance.
        assertSame(activity, EngineLog.calls("ApplicationJNI.create").get(0).args[0]);
        assertNotEquals(0, activity.native_app_instance);
        // The main layout holds the GL view at index 0 and the text input's view at index 1.
        assertTrue(activity.getMainLayout().getChildAt(0) instanceof GLESView);
        assertSame(activity.getTextInput().getView(), activity.getMainLayout().getChildAt(1));

        List<String> events = new ArrayList<>();
        // The listener is added after setup, so the first start and resume go unrecorded and the
        // expected list begins with a pause.
        activity.addEventListener(new MainActivity.EventListener() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onPause() { events.add("pause"); }
            @Override public void onResume() { events.add("resume"); }
            @Override public void onStop() { events.add("stop"); }
            @Override public void onDestroy() { events.add("destroy"); }
        });
        controller.pause().resume();
        // The first resumeActive comes from setup and the second from this resume; waiting for
        // both makes sure the GL thread ran them before the activity goes on.
        Engine.await("SurfaceJNI.resumeActive", 2);
        Engine.await("SurfaceJNI.resignActive");
        // restart brings the listener an onStart, which is the single "start" between "stop" and
        // "resume" in the expected list.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        assertEquals(List.of("pause", "resume", "pause", "stop", "start", "resume", "pause", "stop", "destroy"), events);
        // destroy receives the very handle that create returned.
        assertEquals(activity.native_app_instance, EngineLog.calls("ApplicationJNI.destroy").get(0).args[0]);
    }

    /**
     * The flag is set in an instance initializer, which runs in the constructor and so before
     * onCreate.
     */
    public static class AsyncCreateActivity extends MainActivity {
        { asyncAppCreate = true; }
    }

    @Test
    public void asyncCreateHandsTheEngineHandleToTheActivity() {
        MainActivity activity = Robolectric.buildActivity(AsyncCreateActivity.class).setup().get();
        Engine.await("ApplicationJNI.create");
        // With asyncAppCreate the handle is stored on another thread after create is recorded, so
        // the test polls up to ten seconds for it to become nonzero.
        long deadline = System.currentTimeMillis() + 10000;
        while (activity.native_app_instance == 0 && System.currentTimeMillis() < deadline) Thread.yield();
        assertNotEquals(0, activity.native_app_instance);
    }

    @Test
    public void expansionFilesAreDeletedOnlyWhenTheGameDoesNotNeedThem() throws IOException {
        // An expansion file is placed under the game's package folder before any activity starts.
        File obb = new File(Environment.getExternalStorageDirectory() + MainActivity.EXP_PATH + "se.cyreno.baconescape", "main.3.obb");
        assertTrue(obb.getParentFile().mkdirs() && obb.createNewFile());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // expansionFilesRequired is set between build and setup so that onCreate sees it; the file
        // must survive this start.
        controller.get().expansionFilesRequired = true;
        controller.setup();
        assertTrue(obb.exists());
        // A second activity, with the flag left at its default, deletes the file it no longer
        // needs.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(obb.exists());
    }

    @Test
    public void touchesAndBackReachTheEngineOnTheGlThread() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View glView = activity.getMainLayout().getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // These are single-pointer events with pointer id 0. Their event times of 10, 20 and 30 ms
        // after now reach the engine divided by 1000, in seconds.
        glView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_DOWN, 30, 40, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 35, 45, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 36, 46, 0));
        activity.onBackPressed();

        EngineLog.Call down = Engine.await("SurfaceJNI.touchDown");
        // The arguments are the surface handle (expected to be 0 here), the pointer id, x, y and
        // the time in seconds.
        assertEquals(List.of(0L, 0L, 30f, 40f, (now + 10) / 1000.0), List.of(down.args));
        assertEquals(List.of(0L, 0L, 35f, 45f, (now + 20) / 1000.0), List.of(Engine.await("SurfaceJNI.touchMoved").args));
        assertEquals(List.of(0L, 0L, 36f, 46f, (now + 30) / 1000.0), List.of(Engine.await("SurfaceJNI.touchUp").args));
        assertTrue(down.thread.startsWith("GLThread"));
        assertTrue(Engine.await("SurfaceJNI.backPressed").thread.startsWith("GLThread"));

        BlockingQueue<String> thread = new ArrayBlockingQueue<>(1);
        // runOnGLThread runs the given work on the same GL thread that the queued touch and back
        // events use.
        activity.runOnGLThread(() -> thread.add(Thread.currentThread().getName()));
        assertTrue(thread.poll(10, TimeUnit.SECONDS).startsWith("GLThread"));
    }

    @Test
    public void aRotationKeepsTheActivityAndItsEngine() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change keeps the same activity, so the engine is neither created again
        // nor destroyed.
        controller.configurationChange(landscape);

        assertSame(activity, controller.get());
        assertEquals(1, EngineLog.calls("ApplicationJNI.create").size());
        assertEquals(0, EngineLog.calls("ApplicationJNI.destroy").size());
    }

    @Test
    public void aCancelEndsEveryPointer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View glView = activity.getMainLayout().getChildAt(0);
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 * i;
        }
        long now = SystemClock.uptimeMillis();
        glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // The second pointer goes down at index 1, which is encoded in the action's pointer-index
        // bits.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        glView.dispatchTouchEvent(MotionEvent.obtain(now, now, pointerDown, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // A cancel with both pointers down sends one touchUp for each, by index: id 0 first, then
        // id 1.
        glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));

        assertEquals(0L, Engine.await("SurfaceJNI.touchUp", 1).args[1]);
        assertEquals(1L, Engine.await("SurfaceJNI.touchUp", 2).args[1]);
    }

    @Test
    public void aNewSurfaceHandsBackTheOldOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GLESView glView = (GLESView) activity.getMainLayout().getChildAt(0);
        // onSurfaceCreated is called directly on the GL thread, as a re-created context would call
        // it. The back press queued between the two calls records the first surface's handle.
        activity.runOnGLThread(() -> glView.onSurfaceCreated(null, null));
        glView.onBackPressed();
        activity.runOnGLThread(() -> glView.onSurfaceCreated(null, null));
        Engine.flush(activity);

        Object first = Engine.await("SurfaceJNI.backPressed").args[0];
        assertNotEquals(0L, first);
        assertEquals(2, EngineLog.calls("SurfaceJNI.create").size());
        // The second creation destroys exactly the handle that the first one made, as shown by the
        // backPressed call.
        assertEquals(List.of(first), List.of(Engine.await("SurfaceJNI.destroy").args));
    }
}
