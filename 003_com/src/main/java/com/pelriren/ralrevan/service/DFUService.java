/*
 * Runs firmware updates through the Nordic DFU library's base service, and points the update
 * notification at the class of the activity stored in notificationActivity.
 */
package com.pelriren.ralrevan.service;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DFUService  extends DfuBaseService {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

   public static Activity notificationActivity;

    @Override
    protected boolean isDebug() {
        return true;
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // The stored activity must be set before an update starts, because its runtime class is
        // read here.
        return (Class<? extends Activity>) notificationActivity.getClass();
    }
}
