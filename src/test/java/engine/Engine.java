package engine;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;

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
}
