/*
 * Builds the list of launchable apps for a BaseActivity on a worker thread and returns the tapped
 * app to the caller. run queries the apps and makes a GameItem for each one. Apps whose package
 * matches the remote game config go into items at once, and the rest are appended after the loop,
 * before the activity is asked to refresh. release may run from another thread, so activity,
 * appList and the adapter are used under the object's lock, and run checks activity at each step.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.pelriren.ralrevan.Interface.IGameItemBtClick;
import com.pelriren.ralrevan.activity.BaseActivity;
import com.pelriren.ralrevan.adapter.GameItem;
import com.pelriren.ralrevan.adapter.GameListAdapter;
import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigManager;

import app.gameconfig.AppQuery;
import app.gameconfig.AppState;
import app.gameconfig.ConfigEntry;
import app.gameconfig.LocaleUtils;

import java.util.Vector;

public class GameListLoader implements IGameItemBtClick, Runnable {
    private BaseActivity activity;
    private Vector<ResolveInfo> appList;
    /**
     * Adapter handed to the activity in the constructor; run gives it the same items vector, so
     * filling items fills the list.
     */
    private GameListAdapter adapter = new GameListAdapter();
    Vector<GameItem> items;


    public GameListLoader(BaseActivity activity) {
        this.activity = activity;

        items = new Vector<>();
        this.activity.setListViewAdapter(adapter);
    }

    /**
     * Clears activity and appList in one locked block, so a run iteration that still sees a
     * non-null activity also sees appList.
     */
    public void release() {
        synchronized (this) {
            activity = null;
            if (appList != null) {
                appList.clear();
                appList = null;
            }

            adapter.release();
            adapter.notifyDataSetChanged();
            adapter = null;
        }
    }

    /**
     * Finds the ResolveInfo whose package name equals the tapped item's description and returns it
     * with result code 6666. If nothing matches, the intent carries no extra; the activity
     * finishes either way.
     */
    @Override
    public void onGameItemBtClick(int position) {
        Intent mIntent = new Intent();

        GameItem tempGC = items.get(position);
        for (ResolveInfo info : appList) {
            if (TextUtils.equals(info.activityInfo.packageName, tempGC.description)) {
                mIntent.putExtra("ResolveInfo", info);
                break;
            }
        }

        activity.setResult(6666, mIntent);
        activity.finish();
    }

    @Override
    public void run() {
        // Quick exit without the lock; the check is repeated inside it because release may run in
        // between.
        if (activity == null) {
            return;
        }

        Vector<GameItem> memory = new Vector<>();
        Context context;
        int cnt;
        synchronized (this) {
            if (activity == null) {
                return;
            }
            context = activity.getApplicationContext();

            // The app list is loaded and cnt is read under the lock, so the loop bound stays fixed
            // even if release clears appList later.
            appList = AppQuery.getLaunchableApps(context, true);
            adapter.setData(items, context);
            adapter.setOnGameItemBtClick(this);
            // This pause holds the lock, so a release call waits for it.
            android.os.SystemClock.sleep(200);

            cnt = appList.size();
        }

        // 遍历手机上的应用程序
        Vector<ConfigEntry> configList = OfficialConfigManager.loadGameList(context, LocaleUtils.getCountry(), LocaleUtils.getLanguage(), false);

        // Each app is handled under the lock, and the loop stops at the first check that finds the
        // activity released.
        for (int i = 0; i < cnt; i++) {
            synchronized (this) {
                if (activity == null) {
                    break;
                }

                ResolveInfo pInfos = appList.get(i); // 获取一个应用程序的信息

                GameItem tempGC = new GameItem();

                tempGC.icon = AppQuery.getAppIcon(pInfos, context);
                tempGC.name = AppQuery.getAppLabel(pInfos, context);

                // Apps already named in AppState.pendingNames are marked as added.
                if (AppState.pendingNames.contains(pInfos.activityInfo.packageName)) {
                    tempGC.added = true;
                }

                tempGC.description = pInfos.activityInfo.packageName;
                boolean isRecorded = false;

                // 远程配置列表过滤优化
                if (configList.size() != 0) {
                    // Matches when the package name plus a trailing dot contains the config
                    // entry's package: for package p.q, "p.q." matches entries p.q and p.q. but
                    // not p.qr.
                    for (ConfigEntry item : configList) {
                        if ((tempGC.description + ".").contains(item.packageName)) {
                            items.add(tempGC);
                            isRecorded = true;
                            break;
                        }
                    }

                    if (!isRecorded) {
                        memory.add(tempGC);
                    }
                } else {
                    // With no config entries, every app goes to memory, so the list keeps the
                    // query order.
                    memory.add(tempGC);
                }
            }
        }
        configList.clear();
        // Appends the unmatched apps after all matched ones; this step runs without the lock.
        for (GameItem tempGC : memory) {
            items.add(tempGC);
        }

        synchronized (this) {
            // The activity is notified only if it was not released in the meantime.
            if (activity != null) {
                activity.notifyDataSetChanged(adapter);
                activity.LoadDataFinish();
            }
        }
    }
}
