/*
 * React Native module "CallNative" that stores power-schedule and screen settings in shared
 * preferences and converts a token. Power-off is passed straight to DeviceUtil, while power-on
 * values are only saved. getEncryptToken replies through the onTokenEncode device event rather
 * than a callback, so JS must subscribe to that event before calling it.
 */
package com.talnorex.bridge;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.talnorex.MainActivity;
import com.talnorex.utils.Base64Utils;
import com.talnorex.utils.DateUtil;
import com.talnorex.utils.DeviceUtil;
import com.talnorex.utils.RSAUtils;
import com.talnorex.utils.SharePreferencesUtil;

/**
 * Function:RN的事件通知类 <br/>
 */

public class CallNative extends ReactContextBaseJavaModule {
    /**
     * Name of the device event that carries getEncryptToken's result to JS.
     */
    public static final String EVENT_LISTENER_NAME = "onTokenEncode";
    /**
     * Base64 RSA keys passed to RSAUtils. The public key opens the incoming token and the private
     * key seals the outgoing one.
     */
    private static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCWtiR3Wlc7XoSLueIlbxMMp/gCM7z3k6PUonN/EpfM7a2yCVeOeyQimkZ+Fm8vZxsWy/tN2uxNTLcn89RpYQZAlcuw0FIK/0xcg7xFbgn5SLWxw0LhhJ+ht8F50DByTgmL3xTnFDn3xlRZ5FHDpTx3bQlnWvFMzqyr2KfHbACoTwIDAQAB";
    private static String privateKey = "YOUR_RSA_PRIVATE_KEY";

    ReactApplicationContext mContext;

    public CallNative(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @Override
    public String getName() {
        return "CallNative";
    }


    @ReactMethod
    public void callSetPoweroff(String day, String time) {
        DeviceUtil.callSetPoweroff(mContext, day, time);
    }

    @ReactMethod
    public void callSetPoweron(String day, String time){

        String poweronday = "";
        String powerontime = "";

        // A missing day falls back to DateUtil.getNewData(1) and a missing time to "07:00". Both
        // are saved as strings and overwrite earlier values.
        if(!TextUtils.isEmpty(day)){
            poweronday = day;
        }else {
            poweronday = DateUtil.getNewData(1);
        }
        if(!TextUtils.isEmpty(time)){
            powerontime = time;
        }else {
            powerontime = "07:00";
        }

        SharePreferencesUtil.saveString("poweronday",poweronday);
        SharePreferencesUtil.saveString("powerontime",powerontime);
    }

    @ReactMethod
    public void callConfigScreenType(int screenType, int secondInFuture){
        // The receivers read screenType with a default of 3. Only the stored values 1 and 2 turn
        // on their power-on and relaunch behavior.
        SharePreferencesUtil.saveInt("screenType",screenType);

        // Zero or negative seconds store the screen type without starting a timer.
        if(secondInFuture>0){
            MainActivity.initCountTimer(secondInFuture);
        }
    }

    @ReactMethod
    public void callSetIsPhoneLogin(boolean isPhoneLogin){
        SharePreferencesUtil.saveBoolean("isPhoneLogin",isPhoneLogin);
    }

    // 接收rn端传递过来的消息
    @ReactMethod
    public void getEncryptToken(ReadableMap options) {
        // Any decode or crypto failure is only printed. No event is emitted, so JS never gets a
        // reply.
        try {
            // A null map or a missing "token" key makes the call do nothing.
            if (options != null && options.hasKey("token")) {
                String token = options.getString("token");
                // The token is Base64-decoded, decrypted with the public key, encrypted with the
                // private key and Base64-encoded again before it is emitted.
                byte[] decodedData = RSAUtils.decryptByPublicKey(Base64Utils.decode(token), publicKey);
                byte[] encodedData = RSAUtils.encryptByPrivateKey(decodedData, privateKey);
                String encodeToken = Base64Utils.encode(encodedData);
                if (mContext != null) {
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_LISTENER_NAME, encodeToken);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
