package com.talnorex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.sun.net.httpserver.HttpServer;
import com.talnorex.bridge.BAlert;
import com.talnorex.bridge.CallNative;
import com.talnorex.bridge.DownloadApkAndroid;
import com.talnorex.receiver.UpdateCompletedReceiver;
import com.talnorex.utils.DateUtil;
import com.talnorex.utils.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Application app;
    private MainActivity activity;
    private JsContext js;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        js = new JsContext();
        activity = js.activity;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private int[] lastPowerTime(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last == null ? null : last.getIntArrayExtra(DeviceUtil.EXTRA_TIME);
    }

    @Test
    public void showDialogCallsBackWithTheButtonsIndex() {
        BAlert alert = js.module("BAlert");
        List<Object> clicked = new ArrayList<>();
        alert.showDialog("Title", "Message", "OK", "Cancel", args -> clicked.add(args[0]), args -> clicked.add("error"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        alert.showDialog("Title", "Message", "OK", "", args -> clicked.add(args[0]), args -> clicked.add("error"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.divider).getVisibility());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(java.util.Arrays.asList(1, 0), clicked);
    }

    @Test
    public void powerTimesReachTheBoardAndSettingsAreSaved() {
        CallNative callNative = js.module("CallNative");
        callNative.callSetPoweroff("2026-12-20", "22:30");
        assertArrayEquals(new int[]{2026, 12, 20, 22, 30}, lastPowerTime(DeviceUtil.ACTION_POWER_OFF));

        callNative.callSetPoweron("", null);
        callNative.callSetIsPhoneLogin(true);
        SharedPreferences preferences = app.getSharedPreferences("talnorex", 0);
        assertEquals(DateUtil.getNewData(1), preferences.getString("poweronday", null));
        assertEquals("07:00", preferences.getString("powerontime", null));
        assertTrue(preferences.getBoolean("isPhoneLogin", false));

        callNative.callSetPoweron("2026-12-21", "06:45");
        callNative.callConfigScreenType(3, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastPowerTime(DeviceUtil.ACTION_POWER_ON));
        callNative.callConfigScreenType(2, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{2026, 12, 21, 6, 45}, lastPowerTime(DeviceUtil.ACTION_POWER_ON));
    }

    @Test
    public void screenTypeCountdownEndsInOnCountDownTimer() {
        CallNative callNative = js.module("CallNative");
        callNative.callConfigScreenType(1, 5);
        assertEquals(1, app.getSharedPreferences("talnorex", 0).getInt("screenType", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(js.last("onCountDownTimer"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("\u8ba1\u65f6\u65f6\u95f4\u5230\u4e86", js.last("onCountDownTimer"));
    }

    @Test
    public void encryptTokenIsReEncryptedWithThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        for (String name : new String[]{"publicKey", "privateKey"}) {
            Field field = CallNative.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, Base64.encodeToString((name.equals("publicKey") ? pair.getPublic() : pair.getPrivate()).getEncoded(), Base64.NO_WRAP));
        }
        // longer than one RSA block, so both sides work in blocks
        byte[] token = new byte[300];
        for (int i = 0; i < token.length; i++) {
            token[i] = (byte) i;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        java.io.ByteArrayOutputStream sent = new java.io.ByteArrayOutputStream();
        for (int offset = 0; offset < token.length; offset += 117) {
            sent.write(cipher.doFinal(token, offset, Math.min(117, token.length - offset)));
        }
        CallNative callNative = js.module("CallNative");
        callNative.getEncryptToken(new JavaOnlyMap());
        assertNull(js.last(CallNative.EVENT_LISTENER_NAME));

        callNative.getEncryptToken(JavaOnlyMap.of("token", Base64.encodeToString(sent.toByteArray(), Base64.DEFAULT)));
        byte[] encoded = Base64.decode((String) js.last(CallNative.EVENT_LISTENER_NAME), Base64.DEFAULT);
        cipher.init(Cipher.DECRYPT_MODE, pair.getPublic());
        java.io.ByteArrayOutputStream back = new java.io.ByteArrayOutputStream();
        for (int offset = 0; offset < encoded.length; offset += 128) {
            back.write(cipher.doFinal(encoded, offset, 128));
        }
        assertArrayEquals(token, back.toByteArray());
    }

    @Test
    public void downloadAndInstallOpensTheInstallerOnTheApk() throws Exception {
        byte[] apk = "not really an apk".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            DownloadApkAndroid download = js.module("DownloadApkAndroid");
            download.downloadAndInstall(true, base + "/app.apk");
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertFalse(shadowOf(progress).isCancelable());
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.talnorex.fileprovider/apk/update.apk", install.getData().toString());
            assertArrayEquals(apk, Files.readAllBytes(new java.io.File(app.getCacheDir(), "update.apk").toPath()));
            assertFalse(progress.isShowing());

            download.downloadAndInstall(false, base + "/missing.apk");
            waitFor(() -> "\u4e0b\u8f7d\u5931\u8d25".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void packageReplacedStartsMainActivityOnlyForScreenTypes1And2() {
        CallNative callNative = js.module("CallNative");
        // Robolectric's manifest receivers match by action alone, so a broadcast with data names its receiver
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.talnorex"))
                .setClassName(app, UpdateCompletedReceiver.class.getName());
        callNative.callConfigScreenType(3, 0);
        app.sendBroadcast(replaced);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        callNative.callConfigScreenType(1, 0);
        app.sendBroadcast(replaced);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
