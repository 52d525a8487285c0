/*
 * Robolectric tests of the LiveCheck module taken from the app's package. They cover how start()
 * and startWithOneAction() launch the motion-liveness screen, how that screen's results become the
 * JSON event sent to JS, and stop()'s toast. setUp builds a new JsContext for every test, so the
 * activity, modules and recorded events start empty.
 */
package com.talnorex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.sensetime.liveness.motion.LiveCheckModule;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Native graphics mode lets Bitmap.compress write a real JPEG, whose bytes and size the result
 * test checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveCheckTest {
    private Application app;
    private MainActivity activity;
    private JsContext js;
    private LiveCheckModule liveCheck;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        js = new JsContext();
        activity = js.activity;
        liveCheck = js.module("LiveCheck");
    }

    /**
     * Takes the next activity started for result, checks that it is the liveness screen under
     * request code 0, and returns its action sequence. With nothing started, started is null and
     * this throws.
     */
    private int[] startedSequences() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MotionLivenessActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);
        return started.intent.getIntArrayExtra("extra_sequences");
    }

    @Test
    public void startAsksForPermissionsThenOpensTheLivenessScreen() {
        liveCheck.start();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Drains whatever the first start() launched, so the next startedSequences() reads only
        // the launch made after the grant.
        shadowOf(activity).getNextStartedActivityForResult();

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        liveCheck.start();
        int[] sequences = startedSequences();
        // The test fixes only the number of actions and that they differ, not their values.
        assertEquals(2, sequences.length);
        assertNotEquals(sequences[0], sequences[1]);
        liveCheck.startWithOneAction();
        assertArrayEquals(new int[]{0}, startedSequences());
    }

    @Test
    public void missingLicenceGivesItsToastAndAnEmptyResult() {
        Intent intent = new Intent(app, MotionLivenessActivity.class).putExtra("extra_sequences", new int[]{0});
        // The screen finishes during setup. Its result code and intent are then passed on under
        // request code 0, the code start() uses.
        Activity screen = Robolectric.buildActivity(MotionLivenessActivity.class, intent).setup().get();
        js.onActivityResult(activity, 0, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(app.getString(com.sensetime.liveness.motion.R.string.txt_error_license_not_found),
                ShadowToast.getTextOfLatestToast());
        assertEquals("{\"images\":\"\",\"width\":0,\"height\":0}", js.last(LiveCheckModule.EVENT_LISTENER_NAME));
    }

    @Test
    public void resultOkSendsTheJpgWithItsSizeOrAnEmptyResult() throws Exception {
        // RESULT_OK before any file exists in RESULT_PATH still gives the empty result: no images,
        // width and height 0.
        js.onActivityResult(activity, 0, Activity.RESULT_OK, new Intent());
        assertEquals("{\"images\":\"\",\"width\":0,\"height\":0}", js.last(LiveCheckModule.EVENT_LISTENER_NAME));

        File folder = new File(MotionLivenessActivity.RESULT_PATH);
        folder.mkdirs();
        File jpg = new File(folder, "face.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A 40x30 JPEG, so the expected event carries that size and the file's bytes in
            // unwrapped Base64.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A one-byte .png sits beside it; the expected images string holds only the jpg's bytes,
        // so the png must be passed over.
        Files.write(new File(folder, "face.png").toPath(), new byte[]{1});
        js.onActivityResult(activity, 0, Activity.RESULT_OK, new Intent());
        assertEquals("{\"images\":\"" + Base64.encodeToString(Files.readAllBytes(jpg.toPath()), Base64.NO_WRAP)
                + "\",\"width\":40,\"height\":30}", js.last(LiveCheckModule.EVENT_LISTENER_NAME));
    }

    @Test
    public void stopToastsTheTopActivity() {
        // The task list is set so MainActivity is on top. ComponentName shortens a class inside
        // the package to ".MainActivity", the expected toast.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        liveCheck.stop();
        assertEquals(".MainActivity", ShadowToast.getTextOfLatestToast());
    }
}
