package com.facepp.demo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.facepp.demo.bean.FaceActionInfo;
import com.megvii.livenesslib.BackgroundHandler;
import com.megvii.livenesslib.CacheService;
import com.megvii.livenesslib.FaceAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Face++ SDK's capture screen, which no registry serves; the app reaches it only
 * behind the licence. It opens the camera that FaceActionInfo.isBackCamera names and finishes with
 * 111 and the face cropped from the first frame (image, Base64); with no frame before TIMEOUT it
 * takes a picture into CacheService's folder and finishes with 112 and its file_path; back gives 113.
 */
public class OpenglActivity extends Activity implements Camera.PreviewCallback {
    public static final long TIMEOUT = 10000;
    private final Handler mHandler = new Handler();
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceActionInfo info = (FaceActionInfo) getIntent().getSerializableExtra("FaceAction");
        mCamera = BackgroundHandler.openCamera(info.isBackCamera);
        mCamera.setPreviewCallback(this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCamera.setPreviewCallback(null);
                mCamera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        File file = new File(CacheService.folder, "face_" + System.currentTimeMillis() + ".jpg");
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        finishWith(112, new Intent().putExtra("file_path", file.getAbsolutePath()));
                    }
                });
            }
        }, TIMEOUT);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] face = FaceAPI.faceDetect(this, data, size.width, size.height);
        finishWith(111, new Intent().putExtra("image", Base64.encodeToString(face, Base64.NO_WRAP)));
    }

    @Override
    public void onBackPressed() {
        finishWith(113, null);
    }

    private void finishWith(int resultCode, Intent data) {
        mHandler.removeCallbacksAndMessages(null);
        mCamera.setPreviewCallback(null);
        mCamera.release();
        setResult(resultCode, data);
        finish();
    }
}
