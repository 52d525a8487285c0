package com.networkbench.agent.impl.g;

import android.util.Log;

/**
 * Stand-in for the Tingyun APM agent's debug log.
 */
public class f {
    public static void h(String message) {
        Log.d("NBSAgent", message);
    }
}
