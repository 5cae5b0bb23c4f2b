/*
 * Part of the stand-in for the game's native engine (engine.c beside this file), which is not in
 * this repository: it keeps and prints the calls that the stand-in receives.
 */
package engine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every call that the engine stand-in received from the Java layer, with its arguments and the
 * thread it came on. Each call is printed as it arrives and kept for a run or a test.
 */
public final class EngineLog {

    public static final class Call {
        public final String name;
        public final Object[] args;
        public final String thread;

        Call(String name, Object[] args, String thread) {
            this.name = name;
            this.args = args;
            this.thread = thread;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (i > 0) text.append(", ");
                if (arg instanceof Object[]) text.append(Arrays.deepToString((Object[]) arg));
                else if (arg instanceof byte[]) text.append("byte[").append(((byte[]) arg).length).append(']');
                else if (arg instanceof ByteBuffer) text.append("ByteBuffer[").append(((ByteBuffer) arg).capacity()).append(']');
                else text.append(arg);
            }
            return text.append(") on ").append(thread).toString();
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    /**
     * Called by engine.c for each call it receives.
     */
    static void record(String name, Object[] args) {
        Call call = new Call(name, args, Thread.currentThread().getName());
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println("engine: " + call);
    }

    /**
     * The calls received under this name, such as "SurfaceJNI.touchDown", oldest first.
     */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.name.equals(name)) found.add(call);
            }
        }
        return found;
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }
}
