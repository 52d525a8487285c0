package com.sensetime.liveness.motion;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the SenseTime liveness SDK's screen, which no registry serves. It reads the extras
 * that LiveCheckModule sets, then checks the SDK's licence file as the SDK does before it opens the
 * camera. No licence file ships, so it finishes with the SDK's licence-missing result, 4; a licence
 * file that is there can't be checked by a stand-in and gives the licence-error result, 8.
 */
public class MotionLivenessActivity extends Activity {
    // 检测结果图片的目录，以分隔符结尾
    public static final String RESULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/liveness/";
    private static final String LICENSE_FILE_NAME = "SenseID_Motion_Liveness.lic";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MotionLiveness", "difficulty " + getIntent().getIntExtra("extra_difficulty", 0)
                + " voice " + getIntent().getBooleanExtra("extra_voice", false)
                + " sequences " + Arrays.toString(getIntent().getIntArrayExtra("extra_sequences")));
        int result = 8;
        try {
            getAssets().open(LICENSE_FILE_NAME).close();
        } catch (IOException e) {
            result = 4;
        }
        setResult(result);
        finish();
    }
}
