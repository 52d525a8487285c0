package com.talnorex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnorex.utils.DeviceUtil;
import com.talnorex.utils.SharePreferencesUtil;

/**
 * On the shutdown broadcast, asks DeviceUtil to set power-on, but only when the stored screen type
 * is 1 or 2.
 */
public class RootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // If no value is stored, the default of 3 means nothing happens.
        int screenType = SharePreferencesUtil.getInt("screenType",3);
        // The non-short-circuit | on two booleans gives the same result as ||.
        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)&&(screenType == 1|screenType ==2)) {
            DeviceUtil.callSetPoweron(context);
        }
    }
}
