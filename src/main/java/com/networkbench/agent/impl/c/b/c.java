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

    private static final com.networkbench.agent.impl.g.c s_2 = com.networkbench.agent.impl.g.d.a();

    public static boolean a_4 = true;

    private static c t;

    // start of the measured launch (attachBaseContext)
    public long d_3;

    // attachBaseContext time
    public long c;

    // attachBaseContext end time
    public long e_3;

    // Application#onCreate time
    public long f_2;

    // Application#onCreate end time
    public long g_3;

    // Activity#onCreate time
    public long h;

    // Activity#onRestart time
    public long j_2;

    // Activity#onStart time
    public long l;

    // Activity#onStart end time
    public long m;

    // Activity#onResume time
    public long n;

    // time the activity became ready
    public long i;

    // current activity name
    public String r;

    // time the start data was recorded
    public long o;

    // last lifecycle event
    public static g.b q = g.b.OTHER;

    // current run type value
    public int p;

    Context b_4;

    /**
     * Double-checked locking, so only one instance is created.
     */
    public static c a() {
        if (t == null) {
            synchronized (c.class) {
                if (t == null) {
                    t = new c();
                }
            }
        }

        return t;
    }

    private c() {
    }

    // first frame time
    public long k;


    /**
     * Clears the launch timestamps so the next launch starts from zero; q goes back to OTHER.
     */
    public void b() {
        d_3 = 0;
        e_3 = 0;
        g_3 = 0;
        f_2 = 0;
        i = 0;
        h = 0;
        j_2 = 0;
        k = 0;
        n = 0;
        l = 0;
        m = 0;
        q = g.b.OTHER;

    }

    /**
     * Only acts when no launch is being timed (d_3 == 0) and the app has been in the background. A
     * long enough absence starts a hot run; a short one marks BACKGROUND_SWITCH, which a(e) then
     * skips.
     */
    public void a(g.b event) {
        if (d_3 != 0 || NBSAppInstrumentation.applicationInBackgroundTime == 0) {
            return;
        }

        if (m()) {
            l();
            if (event == g.b.ActivityRestart) {
                d.a(g.b.ActivityRestart, j_2, r + "#onRestart", b_4);
                q = g.b.ActivityRestart;
            } else if (event == g.b.ActivityCreate) {
                d.a(g.b.ActivityCreate, h, r + "#onCreate", b_4);
                q = g.b.ActivityCreate;
            }

        } else {
            j.i.set(j.a.BACKGROUND_SWITCH.a());
            p = j.a.BACKGROUND_SWITCH.a();

        }

    }

    /**
     * t is this singleton, so c is stamped on the same object.
     */
    private void l() {

        e.b_4.clear();

        j.i.set(j.a.HOT_RUN.a());
        p = j.a.HOT_RUN.a();
        t.c = System.currentTimeMillis();
    }


    // true when the app stayed in background at least the hot start threshold (seconds)
    private boolean m() {
        // 获取当前时间
        long nowTime = System.currentTimeMillis();
        if (NBSAgent.getImpl() != null && NBSAgent.getImpl().q() != null) {// 如果己经初始化了 取服务器配置
            nowTime = NBSAgent.getImpl().q().C();
        } else if (b_4 != null) {//这里的ApplicationContext 还没有初始化  只能自己去取了
            SharedPreferences sharedPreferences = b_4.getSharedPreferences(c(b_4.getPackageName()), Context.MODE_PRIVATE);
            nowTime = sharedPreferences.getLong("hotStartThreshold", 180);
        }

        // When neither the agent config nor a context is available, nowTime is still the current
        // time in ms. Multiplied by 1000, no real background time reaches it, so the result is
        // false.
        return (System.currentTimeMillis() - NBSAppInstrumentation.applicationInBackgroundTime) >= ((long) nowTime * 1000);
    }

    /**
     * Any exception while reading the preferences gives false, which makes the launch a cold run.
     */
    private boolean n() {
        boolean flag = false;
        try {

            if (b_4 != null) {

                com.networkbench.agent.impl.g.f.h("begin get:" + System.currentTimeMillis());
                SharedPreferences sharedPreferences = b_4.getSharedPreferences(c(b_4.getPackageName()), Context.MODE_PRIVATE);
                a_4 = sharedPreferences.getBoolean("uiEnabled", true);
                if (sharedPreferences.getInt("sdkEnabled", 1) == 0) {
                    a_4 = false;
                }

                flag = s.a(false, sharedPreferences, b_4);
            }

            com.networkbench.agent.impl.g.f.h("end get:" + System.currentTimeMillis());
        } catch (Exception e) {
            flag = false;
        }

        return flag;


    }

    private j.a o() {
        return n() ? j.a.FIRST_RUN : j.a.COLD_RUN;
    }

    /**
     * The preference file name read by both m() and n().
     */
    private String c(String packageName) {
        return "com.networkbench.agent.impl.v2_" + packageName;
    }

    /**
     * o must be stamped before t(), r() and s(), which all measure up to it. Launches of 20 s or
     * more are dropped.
     */
    public void a(e listener) {
        if (p == j.a.BACKGROUND_SWITCH.a() || p == j.a.RUNNING.a()) {
            return;
        }
        o = System.currentTimeMillis();
        if (t() < 20000) {

            a data = new a(p
                    , t()
                    , q()
                    , p()
                    , s()
                    , r()
                    , listener
                    , b_4);
            HarvestData.getAppStartDatas().a(data);

        }
    }

    /**
     * Hot runs get -1 here and in q(), because no Application phases are timed. Example: e_3 =
     * 1200, g_3 = 1500 gives 300.
     */
    private long p() {
        return p == j.a.HOT_RUN.a() ? -1 : g_3 - e_3;
    }

    private long q() {
        return p == j.a.HOT_RUN.a() ? -1 : e_3 - d_3;
    }

    /**
     * Falls back to the first-frame time k when no activity onCreate was recorded.
     */
    private long r() {
        if (h == 0) {
            return o - k;
        }
        return o - i;
    }

    /**
     * Without both activity create and ready times, this measures from restart to first frame.
     */
    private long s() {

        if (h != 0 && i != 0) {
            if (g_3 == 0 && h != 0) {
                return i - h;
            }
            return i - g_3;
        }

        return k - j_2;
    }

    /**
     * Total launch time. It is measured from attachBaseContext for a cold start, otherwise from
     * activity onCreate or onRestart. Example: d_3 = 1000, o = 3500 gives 2500.
     */
    private long t() {
        long duration = -1;


        if (d_3 == 0) {
            if (h == 0) {
                duration = o - j_2;
            } else {
                duration = o - h;
            }

        } else {
            duration = o - d_3;
        }
        return duration;
    }


    /**
     * b_4 must be set before o(), because n() reads the preferences through it.
     */
    public void a(Context context) {
        j.g().a(context);
        this.b_4 = context;
        c = System.currentTimeMillis();
        d_3 = c;
        j.i.set(o().a());
        p = j.i.get();
        d.a(g.b.AttachBaseContext, c, context.getApplicationInfo().className + "#attachBaseContext", this.b_4);
        q = g.b.AttachBaseContext;
    }

    public void c() {
        e_3 = System.currentTimeMillis();
        d.e();


    }

    public void d() {
        f_2 = System.currentTimeMillis();
        d.a(g.b.AppCreate, b_4.getApplicationInfo().className + "#onCreate", null);
        q = g.b.AppCreate;
    }

    public void e() {
        g_3 = System.currentTimeMillis();
        d.e();

    }

    public void a(String activityName) {
        if (h == 0) {
            q = g.b.ActivityCreate;
            h = System.currentTimeMillis();
            this.r = activityName;
            a(g.b.ActivityCreate);
            d.a(g.b.ActivityCreate, activityName + "#onCreate", null);
        }
    }

    public void f() {
        if (l == 0) {
            q = g.b.ActivityStart;
            d.a(q, r + "#onStart", null);
            l = System.currentTimeMillis();
        }
    }

    public void g() {
        if (m == 0) {
            d.e();
            m = System.currentTimeMillis();
        }
    }

    /**
     * i stays 0 unless an activity onCreate was recorded, which sends r() and s() to their
     * first-frame branches.
     */
    public void h() {
        if (h == 0) {
            i = 0;
        } else {
            i = System.currentTimeMillis();
        }
    }

    /**
     * r and j_2 are set before a(event) so the restart event carries the current activity name
     * and time.
     */
    public void b(String activityName) {
        if (j_2 == 0) {
            this.r = activityName;
            j_2 = System.currentTimeMillis();
            a(g.b.ActivityRestart);
            q = g.b.ActivityRestart;
        }
    }


    public void i() {
        if (k == 0) {
            k = System.currentTimeMillis();
            d.e();
        }

    }

    public void j() {
        this.n = System.currentTimeMillis();

        q = g.b.ActivityResume;
        d.a(g.b.ActivityResume, this.r + "#onResume", null);

    }

    /**
     * The finally block always marks RUNNING and clears the timestamps, even for a non-main
     * process or after an error. So only one record is made per launch.
     */
    public void k() {
        try {
            d.e();

            if (!s.b(b(b_4))) {
                com.networkbench.agent.impl.g.f.h("not main process ....clear data .");
                return;
            }
            a(d.b());
        } catch (Exception e) {
            s_2.a("error:", e);
        } finally {
            NBSAppInstrumentation.isNotifyApplicationInForeground = false;
            j.i.set(j.a.RUNNING.a());
            t.b();
        }
    }

    private Context b(Context context) {
        if (context == null) {
            return j.g().t();

        }
        return context;
    }
}
