package com.megvii.livenesslib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talnorex.R;

/**
 * 安全检查倒计时的最后几秒提示，按钮立即退出
 */
public class LogoutDialog extends Dialog {
    private final TextView mNumber;

    public LogoutDialog(Activity activity, final Handler handler) {
        super(activity);
        setCancelable(false);
        setContentView(R.layout.dialog_logout);
        mNumber = findViewById(R.id.logout_number);
        findViewById(R.id.logout_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(RecognitionModule.HANDLER_LOGOUT);
            }
        });
    }

    public void updateNumber(int seconds) {
        mNumber.setText(getContext().getString(R.string.logout_number, seconds));
    }
}
