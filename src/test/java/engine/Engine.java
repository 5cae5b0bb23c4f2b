package engine;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import se.cyreno.common.MainActivity;

/**
 * Waits for the engine stand-in to receive calls that arrive on the GL thread, on a background
 * thread or through the main looper, which it idles meanwhile.
 */
public final class Engine {

    public static EngineLog.Call await(String name) {
        return await(name, 1);
    }

    /**
     * The count-th call under this name, once it has arrived; fails after ten seconds.
     */
    public static EngineLog.Call await(String name, int count) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            List<EngineLog.Call> calls = EngineLog.calls(name);
            if (calls.size() >= count) return calls.get(count - 1);
            if (System.currentTimeMillis() > deadline) throw new AssertionError("the engine never received " + name + " " + count + " times");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Idles the main looper, then waits until the GL thread has run everything queued so far.
     */
    public static void flush(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        try {
            if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("the GL thread is stuck");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
