/*
 * Tests the start-up records the app adds to the list that HarvestData.getAppStartDatas() returns.
 * There is one record per launch, typed first, cold or hot; a return soon after leaving adds none,
 * and neither does a launch that takes 20 s or more. Counts are relative to the list size when the
 * test instance is made, so records left by earlier launches don't matter.
 */
package com.talnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.networkbench.agent.impl.c.b.d;
import com.networkbench.agent.impl.harvest.HarvestData;
import com.networkbench.agent.impl.o.j;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupTimerTest {
    private final HarvestData.AppStartDatas records = HarvestData.getAppStartDatas();
    private final int before = records.size();

    /** The app starts again as in a new process, and takes the given time before its activity. */
    private ActivityController<MainActivity> relaunch(int secondsBeforeActivity) {
        // Attaches a new TestApplication to the existing base context and calls onCreate. It then
        // idles the fake clock before MainActivity is built and set up.
        TestApplication app = new TestApplication();
        app.attachBaseContext(((Application) RuntimeEnvironment.getApplication()).getBaseContext());
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsBeforeActivity));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void leaveAndComeBack(ActivityController<MainActivity> controller, int seconds) {
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachLaunchLeavesOneRecordOfItsRunType() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(before + 1, records.size());
        assertEquals(j.a.FIRST_RUN.a(), records.get(before).runType);

        ActivityController<MainActivity> controller = relaunch(0);
        assertEquals(before + 2, records.size());
        assertEquals(j.a.COLD_RUN.a(), records.get(before + 1).runType);
        for (d segment : records.get(before + 1).trace.segments) {
            // segment.name is the assertion message, so a failure names the segment whose end
            // stayed 0.
            assertNotEquals(segment.name, 0, segment.end);
        }

        leaveAndComeBack(controller, 10);
        assertEquals(before + 2, records.size());
        // 10 s away adds no record but 181 s adds a HOT_RUN one, so the hot-run gap lies between
        // them.
        leaveAndComeBack(controller, 181);
        assertEquals(before + 3, records.size());
        assertEquals(j.a.HOT_RUN.a(), records.get(before + 2).runType);
        // A hot run has no attachBaseContext phase, so that duration is -1.
        assertEquals(-1, records.get(before + 2).attachBaseContext);
        assertNotEquals(0, records.get(before + 2).trace.segments.get(0).start);

        // back through a new activity
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(before + 4, records.size());
        assertEquals(j.a.HOT_RUN.a(), records.get(before + 3).runType);
        assertNotEquals(0, records.get(before + 3).trace.segments.get(0).start);
    }

    @Test
    public void launchOfTwentySecondsIsDropped() {
        relaunch(19);
        // 19 s before the activity still adds a record; 20 s adds none.
        assertEquals(before + 1, records.size());
        relaunch(20);
        assertEquals(before + 1, records.size());
    }
}
