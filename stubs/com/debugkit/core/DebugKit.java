// Stand-in of DebugKit (com.debugkit.core) for this build, which no reachable registry serves: holds
// whether the app runs in debug mode.
package com.debugkit.core;

public final class DebugKit {
    private static volatile boolean debug;

    private DebugKit() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
