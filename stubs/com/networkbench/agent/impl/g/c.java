package com.networkbench.agent.impl.g;

import android.util.Log;

/**
 * Stand-in for the Tingyun APM agent's logger.
 */
public class c {
    public void a(String message, Throwable throwable) {
        Log.e("NBSAgent", message, throwable);
    }
}
