/*
 * Lists installed apps by querying launcher activities from PackageManager, either all non-system
 * ones or only those whose package is in a given set, and loads an entry's icon and label. Results
 * are ResolveInfo objects in the order PackageManager returns them, so an app with more than one
 * launcher activity appears once per activity.
 */
package com.prirario.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.cutils.utils.CUtils;

import java.util.List;
import java.util.Vector;

public class QuiryAppInfoUtils {
    //查询当前的App信息
    //排除当前App----不指定包名，一次性查询所有userApp
    public static Vector<ResolveInfo> queryUserAppInfo(Context context, boolean isExceptCurrentApp) {
        //1.获取PackageManager
        PackageManager pm = context.getPackageManager();

        //2.查询所有安装到手机中的应用
        //2.1创建想要查询应用的Intent
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appInfoList = pm.queryIntentActivities(intent, 0);
        Vector<ResolveInfo> list = new Vector<ResolveInfo>();
        for (ResolveInfo info : appInfoList) {

            // The app's own package is skipped only when isExceptCurrentApp is true and
            // CUtils.strcmp returns true.
            if (isExceptCurrentApp && CUtils.strcmp(info.activityInfo.packageName, context.getPackageName())) {
                continue;
            }

            //排除系统应用
            try {
                // If the package lookup fails, the entry is still kept, since only a confirmed
                // FLAG_SYSTEM bit causes a skip.
                PackageInfo packageInfo = pm.getPackageInfo(info.activityInfo.packageName, 0);

                // FLAG_SYSTEM is a single bit, so a nonzero AND marks a system app, updated system
                // apps included.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    // 系统应用
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            list.add(info);
        }
        // Clearing the query result leaves the returned Vector intact, since it holds its own
        // references.
        appInfoList.clear();
        return list;
    }

    public static Drawable getIconDrawable(ResolveInfo info, Context c) {
        PackageManager pm = c.getPackageManager();
        // ResolveInfo falls back to the application's icon, and likewise its label, when the
        // activity has none of its own.
        return info.loadIcon(pm);
    }

    public static String getAppName(ResolveInfo info, Context c) {
        PackageManager pm = c.getPackageManager();
        return info.loadLabel(pm).toString();
    }

    public static Vector<ResolveInfo> getAppInfoListbyPackageName(Context c, Vector<String> packageNames) {
        Vector<ResolveInfo> appInfoArray = new Vector<ResolveInfo>();
        PackageManager pm = c.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo r : list) {
            // Matching uses Vector.contains, which compares package names with equals; an empty
            // packageNames gives an empty result.
            if (packageNames.contains(r.activityInfo.packageName)) {
                appInfoArray.add(r);
            }
        }
        list.clear();
        return appInfoArray;
    }


}
