package com.megvii.livenesslib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import java.io.ByteArrayOutputStream;

public class FaceAPI {

    /**
     * 把相机的NV21帧转成JPEG，裁出找到的第一张人脸；找不到人脸时返回整帧
     */
    public static byte[] faceDetect(Activity activity, byte[] nv21, int width, int height) {
        Bitmap frame = Bitmap.createBitmap(toArgb(nv21, width, height), width, height, Bitmap.Config.ARGB_8888);
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        Bitmap face = frame;
        if (new FaceDetector(width, height, 1).findFaces(frame.copy(Bitmap.Config.RGB_565, false), faces) > 0) {
            PointF mid = new PointF();
            faces[0].getMidPoint(mid);
            int half = (int) (faces[0].eyesDistance() * 1.5f);
            int left = Math.max(0, (int) mid.x - half);
            int top = Math.max(0, (int) mid.y - half);
            face = Bitmap.createBitmap(frame, left, top, Math.min(width - left, 2 * half), Math.min(height - top, 2 * half));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int[] toArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                argb[y * width + x] = 0xff000000 | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        return argb;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }
}
