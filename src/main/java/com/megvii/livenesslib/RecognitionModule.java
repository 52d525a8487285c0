/*
 * Exposes a React Native module named "Recognition" that opens a camera face-tracking activity and
 * reports its result to JS as onAvatarDetected events, checks single images locally or through a
 * remote detect call, and runs a repeating security check. During a check, mHandler receives
 * HANDLER_DETECT messages carrying DetectionData, and each frame is compared remotely with the
 * reference face. A match restarts a countdown timer; otherwise the countdown keeps running. When
 * the countdown ends, or a logout is forced from the dialog, stopSecurityCheck tears down the
 * timer, dialog, handlers and thread, and onLogout is emitted. State shared between calls lives in
 * mState and in static fields, so setSecurityStatus only acts after startSecurityCheck has set the
 * defending state.
 */
package com.megvii.livenesslib;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facepp.demo.DetectResponse;
import com.facepp.demo.DetectionData;
import com.facepp.demo.FaceResponse;
import com.facepp.demo.FaceppAuth;
import com.facepp.demo.LoadingActivity;
import com.facepp.demo.OpenglActivity;
import com.facepp.demo.bean.FaceActionInfo;
import com.facepp.demo.util.Util;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Response;

public class RecognitionModule extends ReactContextBaseJavaModule {

    public static final float FACE_CONFIDENCE_MIN = 0.99999f;
    public static final float FACE_CONFIDENCE = 0.999999f;
    public static final float FACE_SECURITY_CONFIDENCE = 0.999f;

    private ReactApplicationContext mReactContext;
    /**
     * Request code passed to startActivityForResult in enterFpp and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_FACE_DETECT = 1;
    /**
     * Values of Message.what on mHandler; HANDLER_LOGOUT can arrive through the LogoutDialog,
     * which is given mHandler.
     */
    public static final int HANDLER_DETECT = 1;
    public static final int HANDLER_LOGOUT = 2;
    public static final String EVENT_LISTENER_FACE_DETECT = "onAvatarDetected";
    public static final String EVENT_LISTENER_LOGOUT = "onLogout";
    /**
     * Exported through getConstants; start2 maps them to STATE_REGISTER and STATE_LOGIN.
     */
    private static final int RECOGNITION_FACE_DETECT = 1;
    private static final int RECOGNITION_LIVE_DETECT = 2;

    private static final int STATE_LOGIN = 2;
    private static final int STATE_REGISTER = 3;
    private static final int STATE_DEFENDING = 4;
    private static final int STATE_LOGOUT = 5;

    /**
     * Written on the JS bridge thread and read inside UI-thread timer ticks and network callbacks,
     * hence volatile.
     */
    private volatile int mState;

    /**
     * Static, so the dialog and the countdown outlive this instance and are shared by every
     * instance; initLeaveTimeCounter creates a timer only when none exists.
     */
    private static LogoutDialog mLogoutDialog;

    private static CountDownTimer mLeaveCountDownTimer;

    /**
     * Countdown length in milliseconds (default 30 s); startSecurityCheck's timeout option
     * replaces it for all later checks.
     */
    private static int SECURITY_CHECK_TIMEOUT = 30 * 1000;
    public static long INTERVAL_TIME = 1300;

    /**
     * mHandlerBackground runs on mHandlerThread's looper, while mHandler is bound to the looper of
     * the thread that first calls initHandler.
     */
    private BackgroundHandler mHandlerBackground;
    private Handler mHandler;

    private HandlerThread mHandlerThread;


    /**
     * Only results for REQUEST_FACE_DETECT are handled; each one is sent to JS as an
     * onAvatarDetected event carrying a JSON string.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            Log.i("c00james activityResult", "result Code " + resultCode);
            if (requestCode == REQUEST_FACE_DETECT) {
                // 111: success, 112: timeout, 113: cancel
                switch (resultCode) {
                    case 111:
                        // Fields are copied as strings (confidence too) straight from the result
                        // intent's extras.
                        String image = data.getStringExtra("image");

                        String json = "{\"confidence\":\"" + data.getStringExtra("confidence") +
                                "\",\"face_area\":\"" + data.getStringExtra("face_area") +
                                "\",\"image\":\"" + image +
                                "\",\"status\":\"success\"}";
                        sendEvent(EVENT_LISTENER_FACE_DETECT, json);


                        break;
                    // A timeout reports file_path instead of the image data.
                    case 112:
                        String json2 = "{\"confidence\":\"" + data.getStringExtra("confidence") +
                                "\",\"face_area\":\"" + data.getStringExtra("face_area") +
                                "\",\"file_path\":\"" + data.getStringExtra("file_path") +
                                "\",\"status\":\"timeout\"}";
                        sendEvent(EVENT_LISTENER_FACE_DETECT, json2);
                        break;
                    case 113:
                        sendEvent(EVENT_LISTENER_FACE_DETECT, "{\"status\":\"cancel\"}");

                        break;
                    // The 113 branch and this default branch never read data, so they also work
                    // when the activity returns no intent, as with a plain back press.
                    default:
                        sendEvent(EVENT_LISTENER_FACE_DETECT, "{\"status\":\"cancel\"}");
                        break;
                }

            }
        }
    };

    public RecognitionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Registered once here so every activity result reaches mActivityEventListener.
        reactContext.addActivityEventListener(mActivityEventListener);
        CacheService.init(mReactContext);
    }

    @Override
    public String getName() {
        return "Recognition";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // JS reads the codes 1 and 2 from here to pass to start2.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("RECOGNITION_LIVE_DETECT", RECOGNITION_LIVE_DETECT);
        constants.put("RECOGNITION_FACE_DETECT", RECOGNITION_FACE_DETECT);
        return constants;
    }

    @ReactMethod
    public void start(int type) {

        requestCameraPerm();
    }

    @ReactMethod
    public void start2(int type) {
        // Any other type leaves mState as it was but still opens the camera.
        switch (type) {
            case RECOGNITION_FACE_DETECT:
                mState = STATE_REGISTER;
                break;
            case RECOGNITION_LIVE_DETECT:
                mState = STATE_LOGIN;
                break;
        }
        requestCameraPerm();
    }

    @ReactMethod
    public void setSecurityStatus(int isSecurity) {
        Log.i("c00james", "setSecurityStatus" + isSecurity);
        if (mState == STATE_DEFENDING) {
            if (isSecurity == 1) {
                Log.i("c00james", "setSecurityStatus cancel");
                if (mLeaveCountDownTimer != null) {
                    mLeaveCountDownTimer.cancel();
                    mLeaveCountDownTimer = null;
                }
            }

            initLeaveTimeCounter();
        }
    }

    @ReactMethod
    public void toggleFppAccount() {
        // Advances the shared index and chooses one of six key/secret pairs by index % 6; for
        // example, index 5 becomes 6, and 6 % 6 = 0 selects pair 0. Past Integer.MAX_VALUE the
        // index turns negative, no case matches, and the keys stay unchanged.
        FaceppAuth.faceppAcountIndex++;
        switch (FaceppAuth.faceppAcountIndex % 6) {
            case 0:
                Util.API_KEY = "YOUR_API_KEY_0";
                Util.API_SECRET = "YOUR_API_SECRET_0";
                break;
            case 1:
                Util.API_KEY = "YOUR_API_KEY_1";
                Util.API_SECRET = "YOUR_API_SECRET_1";
                break;
            case 2:
                Util.API_KEY = "YOUR_API_KEY_2";
                Util.API_SECRET = "YOUR_API_SECRET_2";
                break;
            case 3:
                Util.API_KEY = "YOUR_API_KEY_3";
                Util.API_SECRET = "YOUR_API_SECRET_3";
                break;
            case 4:
                Util.API_KEY = "YOUR_API_KEY_4";
                Util.API_SECRET = "YOUR_API_SECRET_4";
                break;
            case 5:
                Util.API_KEY = "YOUR_API_KEY_5";
                Util.API_SECRET = "YOUR_API_SECRET_5";
                break;
        }
    }

    @ReactMethod
    public void faceDetect(ReadableMap options, Promise promise) {
      Log.i("c00james", "faceDetect");
        if (options == null) {
            promise.reject("no face");
            return;
        }

        if (options.hasKey("image")) {
            String image = options.getString("image");
            int width = options.getInt("width");
            int height = options.getInt("height");

            byte[] imageBytes = Base64.decode(image, Base64.NO_WRAP);
            Activity currentActivity = getCurrentActivity();

            // A width or height of 0 counts as unspecified and falls back to 640x480.
            if (width == 0)
                width = 640;
            if (height == 0)
                height = 480;
            byte[] cropByte = FaceAPI.faceDetect(currentActivity, imageBytes, width, height);

            promise.resolve(Base64.encodeToString(cropByte, Base64.NO_WRAP));
        } else {
          promise.reject("no face");
        }
    }

    @ReactMethod
    public void isValidImage(ReadableMap options, final Promise promise) {
        Log.i("c00james", "isValidImage");
        if (options == null || !options.hasKey("image")) {
            promise.reject("no image");
            return;
        }

        Call<DetectResponse> call = HttpClient.getFaceAPI().detect(Util.API_KEY, Util.API_SECRET, options.getString("image"));
        call.enqueue(new retrofit2.Callback<DetectResponse>() {
            @Override
            public void onResponse(Call<DetectResponse> call, Response<DetectResponse> response) {
                if (response.body() != null && response.body().isOnlyOneFace()) {
                    promise.resolve(1);
                } else {
                    promise.resolve(2);
                }
            }

            @Override
            public void onFailure(Call<DetectResponse> call, Throwable t) {
                promise.resolve(3);
            }
        });

    }

    @ReactMethod
    public void toggle() {
        // Takes effect on the next launch, where enterFpp uses this flag as isBackCamera.
        Util.isScreenGuide = !Util.isScreenGuide;
    }

    @ReactMethod
    public void startSecurityCheck(ReadableMap options) {
        Log.i("c00james", "startSecurityCheck background");
        if (options == null || !options.hasKey("image")) {
            Toast.makeText(mReactContext, "\u53c2\u6570\u4e0d\u6b63\u786e", Toast.LENGTH_LONG).show();
            return;
        }

        if (options.hasKey("interval")) {
            INTERVAL_TIME = options.getInt("interval");
        }
        if (options.hasKey("timeout")) {
            SECURITY_CHECK_TIMEOUT = options.getInt("timeout");
        }
        FaceppAuth.CurrentFace = options.getString("image");
        mState = STATE_DEFENDING;
        this.initHandler();
        this.initLeaveTimeCounter();
        // A check that is still running releases its camera and thread first.
        if (mHandlerBackground != null) {
            mHandlerBackground.sendMessage(mHandlerBackground.obtainMessage(4, "url"));
        }
        // Blocks until any earlier background thread has finished before a new one starts, so only
        // one is left running.
        handlerThreadQuit();
        mHandlerThread = new HandlerThread("H");
        mHandlerThread.start();
        // The background handler gets the activity, the new thread's looper, and mHandler to post
        // results back to.
        mHandlerBackground = new BackgroundHandler(getCurrentActivity(), mHandlerThread.getLooper(), mHandler);
        // This first HANDLER_DETECT message starts the background work.
        Message message = mHandlerBackground.obtainMessage(
                HANDLER_DETECT, "url");
        mHandlerBackground.sendMessage(message);

    }

    void initHandler() {
        // Creates mHandler only once; it is reused until stopSecurityCheck sets it to null.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Log.i("c00james", "mHandler handleMessage");
                    switch (msg.what) {
                        case HANDLER_DETECT:
                            Log.i("c00james", "mHandler handleMessage");
                            // Each detection result triggers a remote comparison with the
                            // reference face.
                            handleDetectionData((DetectionData) msg.obj);
                            break;
                        case HANDLER_LOGOUT:
                            Log.i("c00james", "mHandler logout");
                            if (mLeaveCountDownTimer != null) {
                                // Forced logout: finish the countdown immediately
                                mLeaveCountDownTimer.onFinish();

                            }
                            break;
                    }
                }
            };
        }
    }


    private void handleDetectionData(DetectionData obj) {
        // A match calls setSecurityStatus(1), which restarts the countdown. A mismatch, an empty
        // body or a failed request calls setSecurityStatus(2), which lets the countdown run on.
        Call<FaceResponse> call = HttpClient.getFaceAPI().compareImagePerson(Util.API_KEY, Util.API_SECRET, FaceppAuth.CurrentFace, obj.bitmapStr);
        call.enqueue(new retrofit2.Callback<FaceResponse>() {
            @Override
            public void onResponse(Call<FaceResponse> call, Response<FaceResponse> response) {
                if (response.body() != null && response.body().isSamePerson()) {
                    setSecurityStatus(1);
                } else {
                    setSecurityStatus(2);
                }
            }

            @Override
            public void onFailure(Call<FaceResponse> call, Throwable t) {
                setSecurityStatus(2);
            }
        });
    }

    @ReactMethod
    public void stopSecurityCheck() {
        // Cancelling the timer first stops further ticks from reopening the dialog while teardown
        // runs.
        if (mLeaveCountDownTimer != null) {
            mLeaveCountDownTimer.cancel();
            mLeaveCountDownTimer = null;
        }
        // The dialog is a view, so it is hidden on the UI thread.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLogoutDialog != null) {
                    mLogoutDialog.hide();
                    mLogoutDialog = null;
                }

            }
        });
        FaceppAuth.CurrentFace = "";
        // Comparisons still in flight that finish later see a state other than defending, so their
        // setSecurityStatus calls do nothing.
        mState = STATE_LOGOUT;

        Log.i("c00james", "stopSecurityCheck");

        if (mHandlerBackground != null) {
            // The running background handler is sent what 4, the same message startSecurityCheck
            // sends before replacing it, before the reference to it is dropped.
            Message message = mHandlerBackground.obtainMessage(
                    4, "url");
            mHandlerBackground.sendMessage(message);
            mHandlerBackground = null;
            // Dropping mHandler makes the next initHandler create a fresh one.
            mHandler = null;
        }
        handlerThreadQuit();

    }

    void initLeaveTimeCounter() {
        // Does nothing while a timer exists, so repeated calls never stack countdowns; ticks
        // arrive once per second over SECURITY_CHECK_TIMEOUT ms.
        if (mLeaveCountDownTimer == null) {
            mLeaveCountDownTimer = new CountDownTimer(SECURITY_CHECK_TIMEOUT, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("c00james", "onTick" + (int) millisUntilFinished / 1000);
                            // The dialog shows only in the last 15 whole seconds: 15800 ms left
                            // gives 15 < 16, so "15" is shown; 16200 ms gives 16, so the dialog is
                            // hidden.
                            if ((int) millisUntilFinished / 1000 < 16 && mState == STATE_DEFENDING) {
                                if (mLogoutDialog == null) {
                                    // Created once and kept in the static field, with mHandler so
                                    // it can post HANDLER_LOGOUT.
                                    mLogoutDialog = new LogoutDialog(getCurrentActivity(), mHandler);
                                }

                                mLogoutDialog.updateNumber((int) millisUntilFinished / 1000);
                                mLogoutDialog.show();
                            } else {
                                if (mLogoutDialog != null) {
                                    mLogoutDialog.hide();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {

                    // Reached when the countdown runs out, or directly from the HANDLER_LOGOUT
                    // case.
                    logout();

                }
            };

            mLeaveCountDownTimer.start();
        }
    }


    private void logout() {
        // Tears everything down first, then tells JS with an onLogout event whose payload is
        // "logout".
        stopSecurityCheck();
        sendEvent(EVENT_LISTENER_LOGOUT, "logout");
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void handlerThreadQuit() {
        if (mHandlerThread != null) {
            // quitSafely still delivers messages that are already due before the looper stops, and
            // join blocks the caller until the thread exits. If join is interrupted, the error is
            // logged and the reference is dropped anyway.
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mHandlerThread = null;
        }
    }

    private void sendEvent(String eventName, @Nullable Object params) {
        Log.i("c00james send Event", "params" + params);
        // With no context the event is dropped; otherwise it goes through RCTDeviceEventEmitter,
        // so JS subscribes by event name.
        if (mReactContext != null) {
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    private void requestCameraPerm() {
        // On API 23 and above without CAMERA permission, this only asks for it (request code 10)
        // and returns; the camera opens on a later start call once permission is granted. Below
        // API 23 it launches directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this.getReactApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this.getCurrentActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        10
                );
            } else {
                enterFpp();
            }
        } else {
            enterFpp();
        }
    }

    private void enterFpp() {
        // The tracking options are 106 landmark points and the Robust track model, with the camera
        // side taken from Util.isScreenGuide.
        FaceActionInfo mFaceActionInfo = new FaceActionInfo();
        mFaceActionInfo.is3DPose = false;
        mFaceActionInfo.isdebug = false;
        mFaceActionInfo.isROIDetect = false;
        mFaceActionInfo.is106Points = true;
        mFaceActionInfo.isBackCamera = Util.isScreenGuide;
        mFaceActionInfo.isFaceProperty = false;
        mFaceActionInfo.isOneFaceTrackig = false;
        mFaceActionInfo.isFaceCompare = false;
        mFaceActionInfo.trackModel = "Robust";

        Class<?> activity;
        // Without a successful auth, LoadingActivity is launched instead of OpenglActivity.
        if (FaceppAuth.isAuthSuccess) {
            activity = OpenglActivity.class;
        } else {
            activity = LoadingActivity.class;
        }
        Intent intent = new Intent(mReactContext, activity);
        intent.putExtra("FaceAction", mFaceActionInfo);
        // Launched for result with REQUEST_FACE_DETECT, so mActivityEventListener turns the
        // outcome into an onAvatarDetected event.
        getCurrentActivity().startActivityForResult(intent, REQUEST_FACE_DETECT);

    }


}
