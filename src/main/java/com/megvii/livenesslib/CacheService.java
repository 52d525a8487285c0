package com.megvii.livenesslib;

import android.content.Context;

import java.io.File;

/**
 * 拍照界面保存帧图片的目录
 */
public class CacheService {
    public static File folder;

    public static void init(Context context) {
        folder = new File(context.getCacheDir(), "face");
        folder.mkdirs();
    }
}
