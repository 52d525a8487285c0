package com.networkbench.agent.impl.c.b;

import android.content.Context;

/**
 * Stand-in for the Tingyun APM agent's start-up record: the run type (o.j.a), the five durations
 * in ms (-1 where a hot run has none) and the trace.
 */
public class a {
    public final int runType;
    public final long total;
    public final long attachBaseContext;
    public final long applicationCreate;
    public final long activityCreate;
    public final long firstFrame;
    public final e trace;
    public final Context context;

    public a(int runType, long total, long attachBaseContext, long applicationCreate, long activityCreate,
             long firstFrame, e trace, Context context) {
        this.runType = runType;
        this.total = total;
        this.attachBaseContext = attachBaseContext;
        this.applicationCreate = applicationCreate;
        this.activityCreate = activityCreate;
        this.firstFrame = firstFrame;
        this.trace = trace;
        this.context = context;
    }
}
