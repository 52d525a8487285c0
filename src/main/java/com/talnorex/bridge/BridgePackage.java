package com.talnorex.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.megvii.livenesslib.RecognitionModule;
import com.sensetime.liveness.motion.LiveCheckModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Function:注册给RN的原生模块 <br/>
 */
public class BridgePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new BAlert(reactContext));
        modules.add(new CallNative(reactContext));
        modules.add(new CallbackRN(reactContext));
        modules.add(new DownloadApkAndroid(reactContext));
        modules.add(new RecognitionModule(reactContext));
        modules.add(new LiveCheckModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
