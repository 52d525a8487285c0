package com.talnorex.utils;

import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Function:把定时开关机时间交给主板的电源控制 <br/>
 */
public class DeviceUtil {
    public static final String ACTION_POWER_OFF = "android.intent.action.setpoweroff";
    public static final String ACTION_POWER_ON = "android.intent.action.setpoweron";
    // {年, 月, 日, 时, 分}
    public static final String EXTRA_TIME = "time";

    public static void callSetPoweroff(Context context, String day, String time) {
        sendPowerTime(context, ACTION_POWER_OFF, day, time);
    }

    public static void callSetPoweron(Context context) {
        String day = SharePreferencesUtil.getString("poweronday", DateUtil.getNewData(1));
        String time = SharePreferencesUtil.getString("powerontime", "07:00");
        sendPowerTime(context, ACTION_POWER_ON, day, time);
    }

    private static void sendPowerTime(Context context, String action, String day, String time) {
        Calendar moment = Calendar.getInstance();
        try {
            moment.setTime(new SimpleDateFormat(DateUtil.DAY_FORMAT + " HH:mm", Locale.US).parse(day + " " + time));
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_TIME, new int[]{moment.get(Calendar.YEAR), moment.get(Calendar.MONTH) + 1,
                moment.get(Calendar.DAY_OF_MONTH), moment.get(Calendar.HOUR_OF_DAY), moment.get(Calendar.MINUTE)});
        context.sendBroadcast(intent);
    }
}
