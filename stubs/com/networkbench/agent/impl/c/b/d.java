package com.networkbench.agent.impl.c.b;

import android.content.Context;

/**
 * Stand-in for the Tingyun APM agent's start-up trace segment: the a(...) forms begin one, e() ends
 * the last one still open, b() hands the segments on as a trace.
 */
public class d {
    public final g.b event;
    public final String name;
    public final long start;
    public long end;

    private d(g.b event, String name, long start) {
        this.event = event;
        this.name = name;
        this.start = start;
    }

    public static void a(g.b event, long start, String name, Context context) {
        e.b_4.add(new d(event, name, start));
    }

    public static void a(g.b event, String name, Context context) {
        a(event, System.currentTimeMillis(), name, context);
    }

    public static void e() {
        synchronized (e.b_4) {
            for (int i = e.b_4.size() - 1; i >= 0; i--) {
                if (e.b_4.get(i).end == 0) {
                    e.b_4.get(i).end = System.currentTimeMillis();
                    return;
                }
            }
        }
    }

    public static e b() {
        return new e();
    }
}
