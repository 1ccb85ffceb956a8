// Stand-in for the native game library (the host that loads this Java code): it is not rebuilt.
// Every shadow in this folder records the native call that reaches it here, in one shared list,
// and prints one line, so that a run or a test can read what the game would have received.
package host;

import java.util.ArrayList;
import java.util.List;

public class NativeCalls {

    public static class Call {
        public final String owner;
        public final String method;
        public final Object[] args;

        Call(String owner, String method, Object[] args) {
            this.owner = owner;
            this.method = method;
            this.args = args;
        }

        public Object arg(int index) {
            return args[index];
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(owner).append('.').append(method).append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                Object a = args[i];
                sb.append(a instanceof byte[] ? "byte[" + ((byte[]) a).length + "]" : a);
            }
            return sb.append(')').toString();
        }
    }

    private static final List<Call> calls = new ArrayList<>();
    /** The mixer's runNative runs without end; its calls are counted here, not listed. */
    public static volatile int mixerCalls;

    public static void record(Class<?> owner, String method, Object... args) {
        Call call = new Call(owner.getSimpleName(), method, args);
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
        System.out.println("native> " + call);
    }

    public static List<Call> all() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The calls of that name so far. */
    public static List<Call> named(String method) {
        List<Call> found = new ArrayList<>();
        for (Call call : all()) {
            if (call.method.equals(method)) found.add(call);
        }
        return found;
    }

    /** The first call of that name, waiting for a background thread up to timeoutMs; null when none came. */
    public static Call await(String method, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (calls) {
            while (true) {
                for (Call call : calls) {
                    if (call.method.equals(method)) return call;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                calls.wait(left);
            }
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
        mixerCalls = 0;
    }

}
