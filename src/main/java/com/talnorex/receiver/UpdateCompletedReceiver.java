package com.talnorex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnorex.MainActivity;
import com.talnorex.utils.SharePreferencesUtil;

/**
 * After a package replacement, relaunches MainActivity when the replaced package is com.talnorex
 * and the stored screen type is 1 or 2.
 */
public class UpdateCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int screenType = SharePreferencesUtil.getInt("screenType",3);
        // For a package broadcast, the scheme-specific part of the data URI is the package name,
        // so only this app's own updates match.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)
                && "com.talnorex".equals(intent.getData().getSchemeSpecificPart())&&(screenType == 1|screenType ==2)) {

            Intent i = new Intent(context, MainActivity.class);
            // NEW_TASK is required because the receiver starts an activity from a non-activity
            // context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
