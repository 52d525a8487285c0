package com.networkbench.agent.impl.instrumentation;

import android.content.Context;

import com.networkbench.agent.impl.c.b.c;

/**
 * Stand-in for the Tingyun APM agent's application hooks. In a shipped app the agent's build
 * plugin inserts these calls into the Application and the launcher Activity; here
 * MainApplication and MainActivity make them, and they drive the start-up timer c.
 */
public class NBSAppInstrumentation {
    // when the app last went to the background, 0 before that
    public static volatile long applicationInBackgroundTime;
    public static volatile boolean isNotifyApplicationInForeground;

    public static void attachBaseContextBegin(Context base) {
        c.a().a(base);
    }

    public static void attachBaseContextEnd() {
        c.a().c();
    }

    public static void applicationCreateBegin() {
        c.a().d();
    }

    public static void applicationCreateEnd() {
        c.a().e();
    }

    public static void activityCreateBegin(String activityName) {
        c.a().a(activityName);
    }

    public static void activityRestartBegin(String activityName) {
        isNotifyApplicationInForeground = true;
        c.a().b(activityName);
    }

    public static void activityStartBegin() {
        c.a().f();
    }

    public static void activityStartEnd() {
        c.a().g();
    }

    public static void activityResumeBegin() {
        c.a().j();
    }

    /** The activity's first frame: the launch is ready, and its record is made. */
    public static void activityFirstFrame() {
        c.a().i();
        c.a().h();
        c.a().k();
    }

    public static void applicationInBackground() {
        applicationInBackgroundTime = System.currentTimeMillis();
    }
}
