/*
 * Builds the list of apps a user can open from the home screen, and loads each app's label and
 * icon. getLaunchableApps asks the package manager for every activity that answers the MAIN action
 * with the LAUNCHER category. It can drop the caller's own package, and it drops each package
 * flagged as a system app. The ResolveInfo items it returns are the ones getAppLabel and
 * getAppIcon take.
 */
package app.gameconfig;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.List;
import java.util.Vector;

public class AppQuery {
    public static String getAppLabel(ResolveInfo info, Context context) {
        return info.loadLabel(context.getPackageManager()).toString();
    }

    public static Drawable getAppIcon(ResolveInfo info, Context context) {
        Drawable icon = info.loadIcon(context.getPackageManager());
        return icon;
    }

    public static Vector<ResolveInfo> getLaunchableApps(Context context, boolean excludeSelf) {
        PackageManager pkgMgr = context.getPackageManager();
        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        // The query returns one ResolveInfo per launcher activity, so a package with two launcher
        // activities appears twice in the result.
        List<ResolveInfo> allApps = pkgMgr.queryIntentActivities(launcherIntent, 0);
        Vector<ResolveInfo> result = new Vector<ResolveInfo>();
        for (ResolveInfo info : allApps) {
            // This check runs before the package lookup, so the app's own package never costs a
            // getPackageInfo call.
            if (excludeSelf && TextUtils.equals(info.activityInfo.packageName, context.getPackageName())) {
                continue;
            }
            try {
                PackageInfo packageInfo = pkgMgr.getPackageInfo(info.activityInfo.packageName, 0);
                int flags = packageInfo.applicationInfo.flags;
                // FLAG_SYSTEM is bit 0, so the masked value is either 1 or 0, and testing for a
                // positive value is the same as testing for non-zero.
                if ((flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package has gone since the query, the exception is logged and the entry
                // is still added below.
                e.printStackTrace();
            }

            result.add(info);
        }
        allApps.clear();
        return result;
    }
}
