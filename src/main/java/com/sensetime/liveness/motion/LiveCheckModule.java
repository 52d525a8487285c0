/*
 * React Native module that runs a motion liveness check and reports the captured image back to
 * JavaScript. start() picks two distinct random actions, or startWithOneAction() uses action 0.
 * checkPermissions() then either opens MotionLivenessActivity with request code 0 or asks for
 * camera and storage permissions. The listener registered in the constructor receives that
 * activity's result. On success it base64-encodes the first jpg found in the result directory and
 * emits it with its width and height as "onLivenessDetected". On any other result code it shows a
 * toast and emits an empty payload.
 */
package com.sensetime.liveness.motion;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

@NBSInstrumented
public class LiveCheckModule extends ReactContextBaseJavaModule {


    // 原生组件通知JS的事件
    public static final String EVENT_LISTENER_NAME = "onLivenessDetected";

    // 作用域的Activity
    private ReactApplicationContext mReactContext;

    public LiveCheckModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // mActivityEventListener is a field initializer, so it already exists when the constructor
        // body runs; registering it here is what routes startActivityForResult results to
        // onActivityResult below.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by the name "LiveCheck".
        return "LiveCheck";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // No constants are exported; the empty map is returned as is.
        Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    @ReactMethod
    public void start() {
        int[] sequences = getSequences();
        checkPermissions(sequences);
    }

    /**
     * Returns two different action indexes in 0..3, e.g. first draw 2, second draws repeat until
     * not 2, say 0, giving {2, 0}.
     */
    public int[] getSequences() {
        int sequences[] = new int[2];
        final int STEP_TOTAL_SIZE = 4;
        Random ran = new Random();
        sequences[0] = ran.nextInt(STEP_TOTAL_SIZE);
        sequences[1] = sequences[0];
        // Starting sequences[1] equal to sequences[0] forces at least one redraw, and redrawing
        // continues until the two differ.
        while (sequences[0] == sequences[1]) {
            sequences[1] = ran.nextInt(STEP_TOTAL_SIZE);
        }

        return sequences;
    }

    @ReactMethod
    public void startWithOneAction() {
        int[] sequences = new int[]{0};
        checkPermissions(sequences);
    }

    @ReactMethod
    public void stop() {
        // Only shows toasts, first "--stop---" then the short class name of the top activity of
        // the most recent task; nothing is stopped or finished here.
        Toast.makeText(mReactContext, "--stop---", Toast.LENGTH_LONG).show();
        ActivityManager am = (ActivityManager) mReactContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);

        String runningActivity = list.get(0).topActivity.getShortClassName();
        Toast.makeText(mReactContext, runningActivity, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null when the result directory does not exist or cannot be listed, otherwise a
     * possibly empty list of full paths.
     */
    private List<String> getImages() {
        File file = new File(MotionLivenessActivity.RESULT_PATH);
        List<String> imageList = null;
        if (file.exists()) {
            String[] files = file.list();
            if (files == null) {
                return null;
            }

            imageList = new ArrayList<>();

            for (String fileName : files) {
                int pos = fileName.lastIndexOf('.');
                // pos <= 0 skips names with no dot and names that start with their only dot, such
                // as ".jpg".
                if (pos <= 0) {
                    continue;
                }

                String ext = fileName.substring(pos + 1);
                // The extension match is case-sensitive, so "a.JPG" is not picked up; the path is
                // formed by plain concatenation, so RESULT_PATH must end with a separator.
                if (ext.equals("jpg")) {
                    imageList.add(MotionLivenessActivity.RESULT_PATH + fileName);
                }
            }
        }
        return imageList;
    }

    /**
     * Unknown codes show nothing. Codes 8, 17 and 18 share the license message.
     */
    private void showErrorMessage(int resultCode) {
        switch (resultCode) {
            case 9: {
                // 超时
                Toast.makeText(mReactContext, R.string.txt_error_timeout, Toast.LENGTH_SHORT).show();
            }
            break;

            case 2: {
                //Activity部分权限被用户禁止
                Toast.makeText(mReactContext, R.string.txt_error_permission, Toast.LENGTH_SHORT).show();
            }
            break;

            case 3: {
                //摄像头开启失败
                Toast.makeText(mReactContext, R.string.txt_error_camera, Toast.LENGTH_SHORT).show();
            }
            break;

            case 12: {
                //API_KEY和API_SECRET不正确
                Toast.makeText(mReactContext, R.string.error_api_key_secret, Toast.LENGTH_SHORT).show();
            }
            break;

            case 5: {
                Toast.makeText(mReactContext, R.string.txt_error_state, Toast.LENGTH_SHORT).show();
            }
            break;

            case 22: {
                //参数错误
                Toast.makeText(mReactContext, R.string.invalid_arguments, Toast.LENGTH_SHORT).show();
            }
            break;

            case 8:
            case 17:
            case 18: {
                Toast.makeText(mReactContext, R.string.txt_error_license, Toast.LENGTH_SHORT).show();
            }
            break;

            case 10: {
                //模型初始化失败
                Toast.makeText(mReactContext, R.string.txt_error_model, Toast.LENGTH_SHORT).show();
            }
            break;

            case 11: {
                //无法找到模型文件
                Toast.makeText(mReactContext, R.string.txt_error_model_not_found, Toast.LENGTH_SHORT).show();
            }
            break;

            case 14: {
                Toast.makeText(mReactContext, R.string.error_server, Toast.LENGTH_SHORT).show();
            }
            break;

            case 23: {
                Toast.makeText(mReactContext, R.string.txt_error_action_fail, Toast.LENGTH_SHORT).show();
            }
            break;

            case 16: {
                Toast.makeText(mReactContext, R.string.txt_error_action_over, Toast.LENGTH_SHORT).show();
            }
            break;

            case 19: {
                Toast.makeText(mReactContext, R.string.txt_error_face_cover_detecting, Toast.LENGTH_SHORT).show();
            }
            break;

            case 20: {
                Toast.makeText(mReactContext, R.string.txt_error_server_timeout, Toast.LENGTH_SHORT).show();
            }
            break;

            case 4: {
                //License文件缺失或不正确
                Toast.makeText(mReactContext, R.string.txt_error_license_not_found, Toast.LENGTH_SHORT).show();
            }
            break;

            case 6: {
                //license过期
                Toast.makeText(mReactContext, R.string.txt_error_license_expire, Toast.LENGTH_SHORT).show();
            }
            break;

            case 7: {
                //package name for check is not equal actual pack name
                Toast.makeText(mReactContext, R.string.txt_error_license_package_name, Toast.LENGTH_SHORT).show();
            }
            break;

            // Activity.RESULT_CANCELED is 0, so a user cancel shows the canceled message.
            case Activity.RESULT_CANCELED: {
                Toast.makeText(mReactContext, R.string.txt_error_canceled, Toast.LENGTH_SHORT).show();
            }
            break;

            default:

                break;
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the activity is opened directly.
     */
    private void checkPermissions(int[] sequences) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissions = null;
            if (ContextCompat.checkSelfPermission(this.getReactApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissions = new ArrayList<>();
                mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this.getReactApplicationContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (null == mPermissions) {
                    mPermissions = new ArrayList<>();
                }
                mPermissions.add(Manifest.permission.CAMERA);
            }

            // mPermissions stays null only when both permissions are already granted.
            if (null == mPermissions) {
                openLiveCheckActivity(sequences);
            } else {
                // This branch requests both permissions with request code 10, even if only one was
                // missing, and does not open the liveness activity itself.
                ActivityCompat.requestPermissions(this.getCurrentActivity(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }
        } else {
            openLiveCheckActivity(sequences);
        }
    }

    private void openLiveCheckActivity(int[] sequences) {

        Intent intent = new Intent(mReactContext, MotionLivenessActivity.class);
        // These extras are read by MotionLivenessActivity; the sequences array decides which
        // actions it asks for.
        intent.putExtra("extra_difficulty", 4);
        intent.putExtra("extra_voice", true);
        intent.putExtra("extra_sequences", sequences);
        // Request code 0 is the only one onActivityResult handles.
        this.getCurrentActivity().startActivityForResult(intent, 0);
    }

    // 事件通知JS
    private void sendEvent(String eventName, String imagePath) {
        String sendDataInfo;
        // An empty path yields images "" with width and height 0, the same shape as a real result
        // so JS can parse both alike.
        if (imagePath.equals("")) {
            sendDataInfo = "{\"images\":\"\",\"width\":0,\"height\":0}";
        } else {
            byte[] data = readImage2Byte(imagePath);
            int[] size = getImageWidthHeight(imagePath);
            // NO_WRAP keeps the base64 text free of line breaks, and base64 has no quote
            // characters, so it can be placed inside the JSON string without escaping.
            String encodedImageData = Base64.encodeToString(data, Base64.NO_WRAP);
            sendDataInfo = "{\"images\":\"" + encodedImageData + "\",\"width\":" + size[0] + ",\"height\":" + size[1] + "}";
        }

        if (mReactContext != null) {
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, sendDataInfo);
        }
    }

    // 事件监听器
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, final Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            // Results for other request codes, including the permission request code 10, are
            // ignored here.
            if (requestCode == 0) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Only the first jpg listed is sent. File.list() gives no fixed order.
                        // Without one, the empty result is sent.
                        List<String> photos = getImages();
                        data.getByteArrayExtra("imageData");
                        String photo = photos == null || photos.isEmpty() ? "" : photos.get(0);
                        Log.e("checkliveness========", photo);
                        sendEvent(EVENT_LISTENER_NAME, photo);
                        break;
                    // Every non-OK code, cancel included, shows its toast (or nothing for unknown
                    // codes) and still emits an empty result so the JS side always gets a reply.
                    default:
                        showErrorMessage(resultCode);
                        sendEvent(EVENT_LISTENER_NAME, "");
                        break;
                }
            }
        }
    };

    /**
     * 读取图片数据
     *
     * @param inPath 图片路径
     * @return 二进制图片数据
     */
    private byte[] readImage2Byte(String inPath) {
        // Reads the whole file into memory in 1024-byte chunks and returns null if any IOException
        // occurs.
        FileInputStream fin;
        ByteArrayOutputStream bout;
        BufferedInputStream bin;
        byte[] content = null;
        try {
            fin = new FileInputStream(inPath);
            bin = new BufferedInputStream(fin);
            bout = new ByteArrayOutputStream(1024);
            byte[] temp = new byte[1024];
            int size = 0;
            while ((size = bin.read(temp)) != -1) {
                bout.write(temp, 0, size);
            }

            // Closing the buffered stream also closes the underlying FileInputStream.
            bin.close();
            content = bout.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 读取图片宽高
     *
     * @param inPath 图片路径
     * @return 图片宽高
     */
    private int[] getImageWidthHeight(String inPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes the decode fill only outWidth and outHeight without allocating
        // pixel memory.
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(inPath, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
