package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// STAND-IN for the C++ engine (libgamecore and its libraries), which is not here: the shadows beside this file
// receive the engine's native calls under Robolectric, and each call is kept here as "name(arg, arg, ...)".
public final class Engine {
    private static final List<String> calls = new ArrayList<String>();

    static void record(String name, Object... args) {
        String args_ = Arrays.deepToString(args);
        synchronized (calls) {
            calls.add(name + "(" + args_.substring(1, args_.length() - 1) + ")");
        }
    }

    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    public static List<String> calls(String name) {
        List<String> named = new ArrayList<String>();
        for (String call : calls()) {
            if (call.startsWith(name + "(")) named.add(call);
        }
        return named;
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }
}
