package com.talnorex;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.talnorex.bridge.BridgePackage;
import com.talnorex.utils.SharePreferencesUtil;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new BridgePackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    protected void attachBaseContext(Context base) {
        NBSAppInstrumentation.attachBaseContextBegin(base);
        super.attachBaseContext(base);
        NBSAppInstrumentation.attachBaseContextEnd();
    }

    @Override
    public void onCreate() {
        NBSAppInstrumentation.applicationCreateBegin();
        super.onCreate();
        SharePreferencesUtil.init(this);
        initSoLoader();
        NBSAppInstrumentation.applicationCreateEnd();
    }

    protected void initSoLoader() {
        SoLoader.init(this, /* native exopackage */ false);
    }
}
