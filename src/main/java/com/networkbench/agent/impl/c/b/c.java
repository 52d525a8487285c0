package com.networkbench.agent.impl.c.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.networkbench.agent.impl.NBSAgent;
import com.networkbench.agent.impl.harvest.HarvestData;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.o.j;
import com.networkbench.agent.impl.o.s;

/**
 * Lazily created singleton that records app launch timestamps (ms) and turns them into one
 * start-up record per launch.
 */
public class c {

    private static final com.networkbench.agent.impl.g.c log = com.networkbench.agent.impl.g.d.a();

    public static boolean uiEnabled = true;

    private static c instance;

    // start of the measured launch (attachBaseContext)
    public long launchStartTime;

    // attachBaseContext time
    public long attachBaseContextTime;

    // attachBaseContext end time
    public long attachBaseContextEndTime;

    // Application#onCreate time
    public long appCreateTime;

    // Application#onCreate end time
    public long appCreateEndTime;

    // Activity#onCreate time
    public long activityCreateTime;

    // Activity#onRestart time
    public long activityRestartTime;

    // Activity#onStart time
    public long activityStartTime;

    // Activity#onStart end time
    public long activityStartEndTime;

    // Activity#onResume time
    public long activityResumeTime;

    // time the activity became ready
    public long activityReadyTime;

    // current activity name
    public String activityName;

    // time the start data was recorded
    public long recordTime;

    // last lifecycle event
    public static g.b lastEvent = g.b.OTHER;

    // current run type value
    public int runType;

    Context context;

    /**
     * Double-checked locking, so only one instance is created.
     */
    public static c a() {
        if (instance == null) {
            synchronized (c.class) {
                if (instance == null) {
                    instance = new c();
                }
            }
        }

        return instance;
    }

    private c() {
    }

    // first frame time
    public long firstFrameTime;


    /**
     * Clears the launch timestamps so the next launch starts from zero; lastEvent goes back to
     * OTHER.
     */
    public void b() {
        launchStartTime = 0;
        attachBaseContextEndTime = 0;
        appCreateEndTime = 0;
        appCreateTime = 0;
        activityReadyTime = 0;
        activityCreateTime = 0;
        activityRestartTime = 0;
        firstFrameTime = 0;
        activityResumeTime = 0;
        activityStartTime = 0;
        activityStartEndTime = 0;
        lastEvent = g.b.OTHER;

    }

    /**
     * Only acts when no launch is being timed (launchStartTime == 0) and the app has been in the
     * background. A long enough absence starts a hot run; a short one marks BACKGROUND_SWITCH,
     * which a(e) then skips.
     */
    public void a(g.b event) {
        if (launchStartTime != 0 || NBSAppInstrumentation.applicationInBackgroundTime == 0) {
            return;
        }

        if (isHotStart()) {
            startHotRun();
            if (event == g.b.ActivityRestart) {
                d.a(g.b.ActivityRestart, activityRestartTime, activityName + "#onRestart", context);
                lastEvent = g.b.ActivityRestart;
            } else if (event == g.b.ActivityCreate) {
                d.a(g.b.ActivityCreate, activityCreateTime, activityName + "#onCreate", context);
                lastEvent = g.b.ActivityCreate;
            }

        } else {
            j.i.set(j.a.BACKGROUND_SWITCH.a());
            runType = j.a.BACKGROUND_SWITCH.a();

        }

    }

    /**
     * instance is this singleton, so attachBaseContextTime is stamped on the same object.
     */
    private void startHotRun() {

        e.b_4.clear();

        j.i.set(j.a.HOT_RUN.a());
        runType = j.a.HOT_RUN.a();
        instance.attachBaseContextTime = System.currentTimeMillis();
    }


    // true when the app stayed in background at least the hot start threshold (seconds)
    private boolean isHotStart() {
        // 获取当前时间
        long hotStartThreshold = System.currentTimeMillis();
        if (NBSAgent.getImpl() != null && NBSAgent.getImpl().q() != null) {// 如果己经初始化了 取服务器配置
            hotStartThreshold = NBSAgent.getImpl().q().C();
        } else if (context != null) {//这里的ApplicationContext 还没有初始化  只能自己去取了
            SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName(context.getPackageName()), Context.MODE_PRIVATE);
            hotStartThreshold = sharedPreferences.getLong("hotStartThreshold", 180);
        }

        // When neither the agent config nor a context is available, hotStartThreshold is still the
        // current time in ms. Multiplied by 1000, no real background time reaches it, so the
        // result is false.
        return (System.currentTimeMillis() - NBSAppInstrumentation.applicationInBackgroundTime) >= (hotStartThreshold * 1000);
    }

    /**
     * Any exception while reading the preferences gives false, which makes the launch a cold run.
     */
    private boolean isFirstRun() {
        boolean flag = false;
        try {

            if (context != null) {

                com.networkbench.agent.impl.g.f.h("begin get:" + System.currentTimeMillis());
                SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName(context.getPackageName()), Context.MODE_PRIVATE);
                uiEnabled = sharedPreferences.getBoolean("uiEnabled", true);
                if (sharedPreferences.getInt("sdkEnabled", 1) == 0) {
                    uiEnabled = false;
                }

                flag = s.a(false, sharedPreferences, context);
            }

            com.networkbench.agent.impl.g.f.h("end get:" + System.currentTimeMillis());
        } catch (Exception e) {
            flag = false;
        }

        return flag;


    }

    private j.a launchRunType() {
        return isFirstRun() ? j.a.FIRST_RUN : j.a.COLD_RUN;
    }

    /**
     * The preference file name read by both isHotStart() and isFirstRun().
     */
    private String preferencesName(String packageName) {
        return "com.networkbench.agent.impl.v2_" + packageName;
    }

    /**
     * recordTime must be stamped before totalDuration(), firstFrameDuration() and
     * activityCreateDuration(), which all measure up to it. Launches of 20 s or more are dropped.
     */
    public void a(e trace) {
        if (runType == j.a.BACKGROUND_SWITCH.a() || runType == j.a.RUNNING.a()) {
            return;
        }
        recordTime = System.currentTimeMillis();
        if (totalDuration() < 20000) {

            a data = new a(runType
                    , totalDuration()
                    , attachBaseContextDuration()
                    , appCreateDuration()
                    , activityCreateDuration()
                    , firstFrameDuration()
                    , trace
                    , context);
            HarvestData.getAppStartDatas().a(data);

        }
    }

    /**
     * Hot runs get -1 here and in attachBaseContextDuration(), because no Application phases are
     * timed. Example: attachBaseContextEndTime = 1200, appCreateEndTime = 1500 gives 300.
     */
    private long appCreateDuration() {
        return runType == j.a.HOT_RUN.a() ? -1 : appCreateEndTime - attachBaseContextEndTime;
    }

    private long attachBaseContextDuration() {
        return runType == j.a.HOT_RUN.a() ? -1 : attachBaseContextEndTime - launchStartTime;
    }

    /**
     * Falls back to the first-frame time when no activity onCreate was recorded.
     */
    private long firstFrameDuration() {
        if (activityCreateTime == 0) {
            return recordTime - firstFrameTime;
        }
        return recordTime - activityReadyTime;
    }

    /**
     * Without both activity create and ready times, this measures from restart to first frame.
     */
    private long activityCreateDuration() {

        if (activityCreateTime != 0 && activityReadyTime != 0) {
            if (appCreateEndTime == 0 && activityCreateTime != 0) {
                return activityReadyTime - activityCreateTime;
            }
            return activityReadyTime - appCreateEndTime;
        }

        return firstFrameTime - activityRestartTime;
    }

    /**
     * Total launch time. It is measured from attachBaseContext for a cold start, otherwise from
     * activity onCreate or onRestart. Example: launchStartTime = 1000, recordTime = 3500 gives
     * 2500.
     */
    private long totalDuration() {
        long duration = -1;


        if (launchStartTime == 0) {
            if (activityCreateTime == 0) {
                duration = recordTime - activityRestartTime;
            } else {
                duration = recordTime - activityCreateTime;
            }

        } else {
            duration = recordTime - launchStartTime;
        }
        return duration;
    }


    /**
     * context must be set before launchRunType(), because isFirstRun() reads the preferences
     * through it.
     */
    public void a(Context context) {
        j.g().a(context);
        this.context = context;
        attachBaseContextTime = System.currentTimeMillis();
        launchStartTime = attachBaseContextTime;
        j.i.set(launchRunType().a());
        runType = j.i.get();
        d.a(g.b.AttachBaseContext, attachBaseContextTime, context.getApplicationInfo().className + "#attachBaseContext", this.context);
        lastEvent = g.b.AttachBaseContext;
    }

    public void c() {
        attachBaseContextEndTime = System.currentTimeMillis();
        d.e();


    }

    public void d() {
        appCreateTime = System.currentTimeMillis();
        d.a(g.b.AppCreate, context.getApplicationInfo().className + "#onCreate", null);
        lastEvent = g.b.AppCreate;
    }

    public void e() {
        appCreateEndTime = System.currentTimeMillis();
        d.e();

    }

    public void a(String activityName) {
        if (activityCreateTime == 0) {
            lastEvent = g.b.ActivityCreate;
            activityCreateTime = System.currentTimeMillis();
            this.activityName = activityName;
            a(g.b.ActivityCreate);
            d.a(g.b.ActivityCreate, activityName + "#onCreate", null);
        }
    }

    public void f() {
        if (activityStartTime == 0) {
            lastEvent = g.b.ActivityStart;
            d.a(lastEvent, activityName + "#onStart", null);
            activityStartTime = System.currentTimeMillis();
        }
    }

    public void g() {
        if (activityStartEndTime == 0) {
            d.e();
            activityStartEndTime = System.currentTimeMillis();
        }
    }

    /**
     * activityReadyTime stays 0 unless an activity onCreate was recorded, which sends
     * firstFrameDuration() and activityCreateDuration() to their first-frame branches.
     */
    public void h() {
        if (activityCreateTime == 0) {
            activityReadyTime = 0;
        } else {
            activityReadyTime = System.currentTimeMillis();
        }
    }

    /**
     * activityName and activityRestartTime are set before a(event) so the restart event carries
     * the current activity name and time.
     */
    public void b(String activityName) {
        if (activityRestartTime == 0) {
            this.activityName = activityName;
            activityRestartTime = System.currentTimeMillis();
            a(g.b.ActivityRestart);
            lastEvent = g.b.ActivityRestart;
        }
    }


    public void i() {
        if (firstFrameTime == 0) {
            firstFrameTime = System.currentTimeMillis();
            d.e();
        }

    }

    public void j() {
        this.activityResumeTime = System.currentTimeMillis();

        lastEvent = g.b.ActivityResume;
        d.a(g.b.ActivityResume, this.activityName + "#onResume", null);

    }

    /**
     * The finally block always marks RUNNING and clears the timestamps, even for a non-main
     * process or after an error. So only one record is made per launch.
     */
    public void k() {
        try {
            d.e();

            if (!s.b(contextOrDefault(context))) {
                com.networkbench.agent.impl.g.f.h("not main process ....clear data .");
                return;
            }
            a(d.b());
        } catch (Exception e) {
            log.a("error:", e);
        } finally {
            NBSAppInstrumentation.isNotifyApplicationInForeground = false;
            j.i.set(j.a.RUNNING.a());
            instance.b();
        }
    }

    private Context contextOrDefault(Context context) {
        if (context == null) {
            return j.g().t();

        }
        return context;
    }
}
