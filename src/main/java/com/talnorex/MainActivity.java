package com.talnorex;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.facebook.react.ReactActivity;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBegin(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBegin(getClass().getName());
        super.onRestart();
    }

    @Override
    protected void onStart() {
        NBSAppInstrumentation.activityStartBegin();
        super.onStart();
        NBSAppInstrumentation.activityStartEnd();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBegin();
        super.onResume();
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                NBSAppInstrumentation.activityFirstFrame();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBSAppInstrumentation.applicationInBackground();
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
