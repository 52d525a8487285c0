package com.talnorex;

import android.os.CountDownTimer;

import com.facebook.react.ReactActivity;
import com.talnorex.bridge.CallbackRN;

public class MainActivity extends ReactActivity {
    private static CountDownTimer sCountDownTimer;

    /**
     * Returns the name of the main component registered from JavaScript.
     */
    @Override
    protected String getMainComponentName() {
        return "talnorex";
    }

    /**
     * 倒计时结束时通知RN，新的计时替换正在进行的计时
     */
    public static void initCountTimer(int seconds) {
        if (sCountDownTimer != null) {
            sCountDownTimer.cancel();
        }
        sCountDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                CallbackRN.callbackCountDownTimer();
            }
        };
        sCountDownTimer.start();
    }
}
