package com.megvii.livenesslib;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.facepp.demo.DetectionData;

import java.io.IOException;

/**
 * 后台线程: 每隔 INTERVAL_TIME 用前置摄像头取一帧人脸交给主线程比对，消息4停止并释放摄像头
 */
public class BackgroundHandler extends Handler implements Camera.PreviewCallback {
    private final Activity mActivity;
    private final Handler mMainHandler;
    private Camera mCamera;

    public BackgroundHandler(Activity activity, Looper looper, Handler mainHandler) {
        super(looper);
        mActivity = activity;
        mMainHandler = mainHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case RecognitionModule.HANDLER_DETECT:
                if (mCamera == null) {
                    mCamera = openCamera(false);
                }
                mCamera.setOneShotPreviewCallback(this);
                sendEmptyMessageDelayed(RecognitionModule.HANDLER_DETECT, RecognitionModule.INTERVAL_TIME);
                break;
            case 4:
                removeMessages(RecognitionModule.HANDLER_DETECT);
                if (mCamera != null) {
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }
                break;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        DetectionData detectionData = new DetectionData();
        detectionData.bitmapStr = Base64.encodeToString(
                FaceAPI.faceDetect(mActivity, data, size.width, size.height), Base64.NO_WRAP);
        mMainHandler.obtainMessage(RecognitionModule.HANDLER_DETECT, detectionData).sendToTarget();
    }

    /**
     * 打开后置或前置摄像头并开始预览，没有该朝向的摄像头时用第一个
     */
    public static Camera openCamera(boolean back) {
        int facing = back ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        Camera camera = Camera.open(id);
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
        return camera;
    }
}
