package com.pelriren.ralrevan.utils;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelriren.ralrevan.application.RalreVan;
import com.umeng.analytics.MobclickAgent;

import app.gameconfig.AppQuery;
import app.gameconfig.AppState;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ForegroundAppDetector {
    private RalreVan app;
    private UsageStatsManager usageStatsManager;

    public ForegroundAppDetector(RalreVan app) {
        this.app = app;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            usageStatsManager = (UsageStatsManager) (app.getSystemService(Context.USAGE_STATS_SERVICE));
        }
    }

    /**
     * Detect which app is running in the foreground and record it
     * if it is one of the launchable apps
     * @param delayMillisecond millisecond to wait
     */
    public void detectForegroundApp(int delayMillisecond) {
        ResolveInfo app = null;
        Vector<ResolveInfo> listApps = AppQuery.getLaunchableApps(this.app, true);
        String name_app = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (delayMillisecond > 0)
                SystemClock.sleep(delayMillisecond);
            long endTime = System.currentTimeMillis();
            long beginTime = endTime - 5000;
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvents.getNextEvent(event)) {
                int eventType = event.getEventType();
                if (eventType == UsageEvents.Event.ACTIVITY_RESUMED)
                    name_app = event.getPackageName();
            }
        } else {
            ActivityManager am = (ActivityManager) this.app.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(20);
            name_app = runningTaskInfos.get(0).topActivity.getPackageName();
        }
        if (!name_app.equals("")) {
            for (int i = 0; i < listApps.size(); i++) {
                ResolveInfo xapp = listApps.get(i);
                if (TextUtils.equals(name_app, xapp.activityInfo.packageName)) {
                    app = xapp;
                    break;
                }
            }
        }

        synchronized (AppState.class) {
            if (app == null) return;
            AppState.packageRoot = name_app;
            AppState.packageSuffix = AppQuery.getAppLabel(app, this.app);

            if (!AppState.analyticsDisabled)
                new Thread() {
                    public void run() {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put(AppState.modelName + "_usergame", AppState.packageSuffix);
                        MobclickAgent.onEventObject(ForegroundAppDetector.this.app, "Android", map);
                    }
                }.start();

        }
    }
}
