/*
 * Robolectric tests of the Recognition module. They cover the camera permission and licence screen
 * on start2, the capture screen's result events, local face cropping, and image checks against the
 * Face++ server that FaceppCloud runs on a free local port for each test. They also cover cycling
 * API key pairs and the security check that watches the camera and logs out. Promise results are
 * caught by PromiseImpl callbacks that append to a list, a rejection as the text rejected.
 */
package com.talnorex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facepp.demo.FaceppAuth;
import com.facepp.demo.FaceppCloud;
import com.facepp.demo.LoadingActivity;
import com.facepp.demo.OpenglActivity;
import com.facepp.demo.bean.FaceActionInfo;
import com.facepp.demo.util.Util;
import com.megvii.livenesslib.CacheService;
import com.megvii.livenesslib.FaceAPI;
import com.megvii.livenesslib.LogoutDialog;
import com.megvii.livenesslib.RecognitionModule;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognitionTest {
    private Application app;
    private MainActivity activity;
    private JsContext js;
    private RecognitionModule recognition;
    private HttpServer server;
    /**
     * One 640x480 NV21 frame: 307200 luma bytes, then 153600 interleaved chroma bytes, 460800 in
     * all.
     */
    private final byte[] frame = new byte[640 * 480 * 3 / 2];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        js = new JsContext();
        activity = js.activity;
        recognition = js.module("Recognition");
        server = FaceppCloud.start(0);
        // Port 0 lets the system choose a port; pointing BASE_URL at it routes the module's Face++
        // requests to the local server.
        Util.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (int i = 0; i < frame.length; i++) {
            // Luma is a horizontal ramp, x/3 for column x (0 at the left edge, 213 at x=639).
            // Chroma is 128, the neutral value, so the frame is grey.
            frame[i] = (byte) (i < 640 * 480 ? i % 640 / 3 : 128);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static Object field(Object owner, String name) throws Exception {
        // Finds only fields declared on the owner's exact class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private String jpeg(byte[] nv21) {
        // Expected image strings come from the same FaceAPI.faceDetect call and NO_WRAP Base64, so
        // they must equal the module's output exactly.
        return Base64.encodeToString(FaceAPI.faceDetect(activity, nv21, 640, 480), Base64.NO_WRAP);
    }

    private void deliverResult(Activity screen) {
        js.onActivityResult(activity, RecognitionModule.REQUEST_FACE_DETECT,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void start2AsksForTheCameraThenTheLicenceScreenEndsInCancel() {
        recognition.start2(1);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Even without the grant, an activity is started for result under request code 10. Reading
        // it also clears it, so the next read sees the launch from start2(2).
        assertEquals(10, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The value of isScreenGuide before toggle() decides the expected camera: after toggling,
        // start2 must pass its opposite as isBackCamera.
        boolean backCamera = Util.isScreenGuide;
        recognition.toggle();
        recognition.start2(2);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoadingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(!backCamera, ((FaceActionInfo) started.intent.getSerializableExtra("FaceAction")).isBackCamera);

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, started.intent).setup().get();
        // LoadingActivity refuses authorisation and finishes in onCreate without setResult. The
        // result code is therefore the default RESULT_CANCELED, which must come out as status
        // cancel.
        assertTrue(loading.isFinishing());
        assertFalse(FaceppAuth.isAuthSuccess);
        deliverResult(loading);
        assertEquals("{\"status\":\"cancel\"}", js.last(RecognitionModule.EVENT_LISTENER_FACE_DETECT));
    }

    @Test
    public void captureScreenResultsGiveTheirJson() throws Exception {
        Intent intent = new Intent(app, OpenglActivity.class).putExtra("FaceAction", new FaceActionInfo());
        OpenglActivity capture = Robolectric.buildActivity(OpenglActivity.class, intent).setup().get();
        // One preview frame makes the screen finish with 111 and the cropped image. The intent has
        // no confidence or face_area, and the expected JSON shows each as the text null.
        shadowOf((Camera) field(capture, "mCamera")).invokePreviewCallback(frame);
        deliverResult(capture);
        String image = jpeg(frame);
        assertEquals("{\"confidence\":\"null\",\"face_area\":\"null\",\"image\":\"" + image + "\",\"status\":\"success\"}",
                js.last(RecognitionModule.EVENT_LISTENER_FACE_DETECT));

        capture = Robolectric.buildActivity(OpenglActivity.class, intent).setup().get();
        // Advancing the fake clock by TIMEOUT runs the delayed picture, so the screen finishes
        // with 112 and a file_path inside CacheService.folder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OpenglActivity.TIMEOUT));
        deliverResult(capture);
        String path = shadowOf(capture).getResultIntent().getStringExtra("file_path");
        assertEquals(CacheService.folder, new java.io.File(path).getParentFile());
        assertEquals("{\"confidence\":\"null\",\"face_area\":\"null\",\"file_path\":\"" + path + "\",\"status\":\"timeout\"}",
                js.last(RecognitionModule.EVENT_LISTENER_FACE_DETECT));
    }

    @Test
    public void faceDetectResolvesTheFrameAsJpeg() {
        List<Object> resolved = new ArrayList<>();
        // Width and height are given as 0, with the raw frame as image. Both callbacks append, so
        // a rejection would put "rejected" first and fail the decode below.
        recognition.faceDetect(JavaOnlyMap.of("image", Base64.encodeToString(frame, Base64.NO_WRAP), "width", 0, "height", 0),
                new PromiseImpl(args -> resolved.add(args[0]), args -> resolved.add("rejected")));
        // Read straight after the call, so the promise must already be settled when faceDetect
        // returns.
        byte[] jpeg = Base64.decode((String) resolved.get(0), Base64.NO_WRAP);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // no face in this frame, so the whole 640x480 frame comes back
        assertEquals(640, decoded.getWidth());
        assertEquals(480, decoded.getHeight());
    }

    @Test
    public void isValidImageResolvesOneTwoOrThree() throws Exception {
        List<Object> resolved = new ArrayList<>();
        // The first and third entries are the frame's JPEG, the middle one a fixed Base64 string.
        // The third request is sent after the server is stopped, so it cannot connect. The
        // expected resolutions are 1, 2 and 3 in that order.
        String[] images = {jpeg(frame), "bm90IGFuIGltYWdl", jpeg(frame)};
        for (int i = 0; i < images.length; i++) {
            if (i == 2) {
                server.stop(0);
            }
            recognition.isValidImage(JavaOnlyMap.of("image", images[i]),
                    new PromiseImpl(args -> resolved.add(args[0]), args -> resolved.add("rejected")));
            int count = i + 1;
            // count copies i + 1 for the lambda. Waiting for each answer before the next request
            // keeps resolved in request order.
            BridgeTest.waitFor(() -> resolved.size() == count);
        }
        assertEquals(java.util.Arrays.asList(1, 2, 3), resolved);
    }

    @Test
    public void toggleFppAccountCyclesSixKeyPairs() {
        int index = FaceppAuth.faceppAcountIndex;
        recognition.toggleFppAccount();
        // Keys cycle modulo 6; for example, from index 5 one toggle gives key and secret 0. Six
        // more toggles come full circle to the same pair.
        assertEquals("YOUR_API_KEY_" + (index + 1) % 6, Util.API_KEY);
        assertEquals("YOUR_API_SECRET_" + (index + 1) % 6, Util.API_SECRET);
        for (int i = 0; i < 6; i++) {
            recognition.toggleFppAccount();
        }
        assertEquals("YOUR_API_KEY_" + (index + 1) % 6, Util.API_KEY);
    }

    @Test
    public void securityCheckRestartsOnAMatchAndLogsOutAtTheEnd() throws Exception {
        // Timeline on the fake clock: there is no logout dialog after 4 s, and it is shown by 6 s.
        // A matching frame hides it and restarts the countdown, and it is shown again 19 s later
        // without a logout. After 2 s more, logout is emitted, the handler thread is cleared and
        // the camera is released.
        recognition.startSecurityCheck(JavaOnlyMap.of("image", jpeg(frame), "interval", 1300, "timeout", 20000));
        Object background = field(recognition, "mHandlerBackground");
        // The camera is opened on the background handler, so the test polls until that handler's
        // mCamera is set.
        BridgeTest.waitFor(() -> {
            try {
                return field(background, "mCamera") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Camera camera = (Camera) field(background, "mCamera");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(ShadowDialog.getLatestDialog() instanceof LogoutDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LogoutDialog dialog = (LogoutDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // the same face: Face++ compare matches and the countdown starts again
        shadowOf(camera).invokePreviewCallback(frame);
        // The compare request goes to the HTTP server in real time, so the test polls for the
        // dialog to close instead of advancing the fake clock.
        BridgeTest.waitFor(() -> !dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(dialog.isShowing());
        assertNull(js.last(RecognitionModule.EVENT_LISTENER_LOGOUT));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("logout", js.last(RecognitionModule.EVENT_LISTENER_LOGOUT));
        assertFalse(dialog.isShowing());
        assertNull(field(recognition, "mHandlerThread"));
        assertTrue(shadowOf(camera).isReleased());
    }
}
