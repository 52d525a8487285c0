package com.networkbench.agent.impl.instrumentation;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Tingyun APM agent's click tracing, which no registry serves: it times each
 * click from onClickEventEnter to onClickEventExit and logs it.
 */
public class NBSEventTraceEngine {
    private static long sEnterTime;
    private static String sTarget;

    public static void onClickEventEnter(View view, Object listener) {
        sTarget = view + " " + listener.getClass().getName();
        sEnterTime = System.currentTimeMillis();
    }

    public static void onClickEventExit() {
        Log.d("NBSEventTraceEngine", sTarget + " took " + (System.currentTimeMillis() - sEnterTime) + " ms");
    }
}
