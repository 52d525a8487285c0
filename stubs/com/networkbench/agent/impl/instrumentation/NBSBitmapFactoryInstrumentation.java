package com.networkbench.agent.impl.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * Stand-in for the Tingyun APM agent's BitmapFactory tracing: it decodes through BitmapFactory and
 * logs how long the decoding took.
 */
public class NBSBitmapFactoryInstrumentation {

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        long start = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        Log.d("NBSBitmapFactory", "decodeFile " + pathName + " took " + (System.currentTimeMillis() - start) + " ms");
        return bitmap;
    }
}
