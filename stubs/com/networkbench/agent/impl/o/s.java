package com.networkbench.agent.impl.o;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

/**
 * Stand-in for the Tingyun APM agent's process and install checks.
 */
public class s {
    private static final String LAUNCHED = "launched";

    /** True on the first launch of this install; unless peek, the launch is recorded. */
    public static boolean a(boolean peek, SharedPreferences preferences, Context context) {
        boolean first = !preferences.getBoolean(LAUNCHED, false);
        if (first && !peek) {
            preferences.edit().putBoolean(LAUNCHED, true).apply();
        }
        return first;
    }

    /** True in the app's main process, whose name is the package name. */
    public static boolean b(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == Process.myPid()) {
                return context.getPackageName().equals(process.processName);
            }
        }
        return false;
    }
}
