/*
 * Module that pushes native events to JS. The context is kept in a static field so the static
 * callbackCountDownTimer can emit without a module reference. That method must run only after the
 * module has been constructed, or mContext is null. getConstants exposes the event name so JS
 * listens on the same string.
 */
package com.talnorex.bridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Function:RN的事件通知类-以事件的方式通知RN <br/>
 */
public class CallbackRN extends ReactContextBaseJavaModule {
    protected static final String onCountDownTimer = "onCountDownTimer";

    /**
     * Static shared context, set in the constructor and set again in initialize().
     */
    static ReactApplicationContext mContext;

    public CallbackRN(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "CallbackRN";
    }

    @Override
    public void initialize() {
        super.initialize();
        mContext = getReactApplicationContext();
    }

    @Override
    public Map<String, Object> getConstants() {
        //event常量放在这里
        HashMap<String, Object> map = new HashMap<>();
        map.put(onCountDownTimer,onCountDownTimer);
        return map;
    }

    public static void callbackCountDownTimer() {
        // Emits onCountDownTimer with a fixed text payload.
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(onCountDownTimer, "计时时间到了");
    }
}
