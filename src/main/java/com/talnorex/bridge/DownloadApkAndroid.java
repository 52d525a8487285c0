/*
 * React Native module that passes a force flag and an APK URL from JS, together with the current
 * activity, to DownLoadAndInstall.start, which downloads and installs the package.
 */
package com.talnorex.bridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.talnorex.utils.DownLoadAndInstall;

public class DownloadApkAndroid extends ReactContextBaseJavaModule {

    public DownloadApkAndroid(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DownloadApkAndroid";
    }


    @ReactMethod
    public void downloadAndInstall(Boolean isFouce, String url) {
        System.out.println("sadfasdfasdf" + url + isFouce);
        // isFouce is passed on unchanged as the boxed Boolean received from JS.
        DownLoadAndInstall.start(isFouce, url, getCurrentActivity());
    }

}
