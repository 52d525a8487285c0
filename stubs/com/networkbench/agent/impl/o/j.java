package com.networkbench.agent.impl.o;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Tingyun APM agent's run-type state: how the app is running now (i, one of a's
 * values) and the application context (g().t()).
 */
public class j {
    public static final AtomicInteger i = new AtomicInteger(a.COLD_RUN.a());
    private static final j instance = new j();
    private Context context;

    public enum a {
        FIRST_RUN, COLD_RUN, HOT_RUN, BACKGROUND_SWITCH, RUNNING;

        public int a() {
            return ordinal();
        }
    }

    public static j g() {
        return instance;
    }

    public void a(Context context) {
        this.context = context;
    }

    public Context t() {
        return context;
    }
}
