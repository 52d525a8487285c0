/*
 * React Native module "BAlert" that shows a custom confirmation dialog on the current activity and
 * reports which button was pressed. showDialog builds a non-cancelable AlertDialog, hides the
 * navigation bar, shows the dialog, then resizes its window and replaces its content with an
 * inflated layout. Each button tap cancels the dialog and calls successCallback with the button's
 * index. errorCallback is never invoked.
 */
package com.talnorex.bridge;

import android.app.AlertDialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.talnorex.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BAlert extends ReactContextBaseJavaModule {

    /**
     * Screen width in pixels, read once when the module is built. For example, a 1080-pixel-wide
     * display gives a dialog 360 pixels wide.
     */
    private int mWidth = 0;

    public BAlert(ReactApplicationContext reactContext) {
        super(reactContext);
        mWidth = reactContext.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public String getName() {
        return "BAlert";
    }

    @ReactMethod
    public void showDialog(
            String title,
            String message,
            String button1Text,
            String button2Text,
            final Callback successCallback,
            final Callback errorCallback) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        // With cancelable false, the Back key and outside taps do not close the dialog, so only a
        // button can dismiss it.
        builder.setCancelable(false); // 禁用后退键

        final AlertDialog dialog = builder.create(); //弹窗dialog

        // 隐藏底部虚拟按键begin
        Window win = dialog.getWindow();

        WindowManager.LayoutParams lp = win.getAttributes();

        // On API 12–18 only the hide-navigation flag is set, on the decor view. From API 19 on,
        // immersive sticky is added through the window attributes, so the bar hides again after a
        // swipe. Below API 12 nothing is changed.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            lp.systemUiVisibility = uiOptions;
            win.setAttributes(lp);
        }

        // 隐藏底部虚拟按键end
        dialog.show();

        // Gravity, size and content are set after show(), so they replace what the dialog sets up
        // when shown. lp is the same object edited above, so the system UI flags are applied again
        // here.
        lp.gravity = Gravity.CENTER;
        lp.width = mWidth / 3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setBackgroundDrawableResource(R.drawable.dialog_bg);

        // The layout is inflated with a null parent, so its root layout params are dropped and the
        // window width set above sizes the dialog.
        View layout = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.dialog, null);
        dialog.setContentView(layout);

        TextView buttonOk = layout.findViewById(R.id.ok);
        buttonOk.setText(button1Text);
        buttonOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        dialog.cancel();
                        // Index 0 means the first button was pressed.
                        successCallback.invoke(0);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
        TextView buttonCancel = layout.findViewById(R.id.cancel);
        // A null or empty second label gives a single-button dialog. The first button takes the
        // full-width background, and the second button and the divider are removed.
        if (!TextUtils.isEmpty(button2Text)) {
            buttonCancel.setText(button2Text);
            buttonCancel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            dialog.cancel();
                            // The second button also reports through successCallback, with index
                            // 1, not through errorCallback.
                            successCallback.invoke(1);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
        } else {
            buttonOk.setBackgroundResource(R.drawable.dialog_button);
            buttonCancel.setVisibility(View.GONE);
            layout.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        // Title and message are filled in last, on the layout that is already attached, so they
        // appear in the dialog that is showing.
        TextView titleView = layout.findViewById(R.id.title);
        titleView.setText(title);
        TextView msgView = layout.findViewById(R.id.msg);
        msgView.setText(message);
    }
}
