package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics SDK set-up (com.umeng.umsdk:common, which no registry here
 * serves): init only logs; nothing is sent off the machine.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init: channel = " + channel + ", deviceType = " + deviceType);
    }
}
