/*
 * Builds the home list of saved game apps, launches one when tapped, and keeps the saved name list
 * and the displayed items in step. AppState.pendingNames holds package names oldest first and is
 * persisted through GameListStore. homeItems shows them newest first because each item is inserted
 * at index 0, so item position p maps to name index size - p - 1. run must come first: it matches
 * each saved name against the given ResolveInfo list, adds an item per match, and removes and
 * saves away names with no match so both lists line up.
 */
package app.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelriren.ralrevan.Interface.IGameItemBtClick;
import com.pelriren.ralrevan.Interface.IWriteCfgStateEvent;
import com.pelriren.ralrevan.activity.BaseActivity;
import com.pelriren.ralrevan.adapter.GameItem;
import com.pelriren.ralrevan.adapter.PermissionGameListAdapter;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;

import app.gameconfig.AppQuery;
import app.gameconfig.AppState;
import app.gameconfig.GameListStore;
import app.gameconfig.StringList;
import app.overlay.FloatKeyboardManager;
import app.overlay.FloatMenuManager;
import app.overlay.FloatToast;
import app.util.Logger;

import java.util.Vector;

/**
 * 首页加载数据线程
 */
public class HomeLoadRunnable implements Runnable, IGameItemBtClick, IWriteCfgStateEvent {
    private final  String                     logTag       = "HomeLoadDataRunnable";
    private        Vector<GameItem>           homeItems    = new Vector<>();
    private        PermissionGameListAdapter  homeAdapter  = new PermissionGameListAdapter();
    private        Vector<ResolveInfo>        resolveInfos;
    private        BaseActivity               activity;

    /**
     * Prepends an item and returns true only when the package name equals the given name;
     * otherwise nothing changes.
     */
    private boolean addItem(ResolveInfo resolveInfo, String name, Context context) {
        boolean n = false;
        if (TextUtils.equals(name, resolveInfo.activityInfo.packageName)) {
            GameItem gameItem = new GameItem();
            gameItem.icon = AppQuery.getAppIcon(resolveInfo, context);
            gameItem.name = AppQuery.getAppLabel(resolveInfo, context);
            this.homeItems.add(0, gameItem);
            n = true;
        }
        return n;
    }


    @Override
    public void onGameItemBtClick(int postition) {
        RalreVan app = (RalreVan) this.activity.getApplication();
        // Launching is refused with a toast while the step index equals PHASE_INDEX_MT_MODE and
        // the service reports adbNetworkPortOpen as false.
        if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE && !app.getBlueToothService().adbNetworkPortOpen) {
            FloatToast.makeText(app, R.string.mode_is_not_active, Toast.LENGTH_SHORT).show();
            return;
        }

        // 列表项是倒序插入的，位置需要换算成名称列表的索引
        String name = (AppState.pendingNames.get(AppState.pendingNames.size() - (postition) - 1));
        // findResolveInfo returns null when no entry's package name equals this name.
        ResolveInfo resolveInfo = findResolveInfo(name);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(name, resolveInfo.activityInfo.name));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both fields are set under one lock on AppState.class, so code holding that lock reads
        // them as a pair.
        synchronized (AppState.class) {
            AppState.packageRoot = name;
            AppState.packageSuffix = AppQuery.getAppLabel(resolveInfo, app);
        }

        FloatMenuManager.setSuppressed(false);
        FloatKeyboardManager.setSuspended(false);

        // If starting the activity throws, the app is taken out of both lists at the tapped
        // position, an app_deleted message is shown and the stored package fields are cleared.
        try {
            activity.startActivity(intent);
            Logger.debug(logTag, "success");
        } catch (Exception e) {
            Logger.debug(logTag, "failure");
            e.printStackTrace();
            homeItems.remove(postition);
            AppState.pendingNames.remove(name);
            this.activity.notifyDataSetChanged(homeAdapter);
            this.activity.exception(R.string.app_deleted);
            AppState.packageRoot = "";
            AppState.packageSuffix = "";
        }
    }

    public HomeLoadRunnable(BaseActivity activity, Vector<ResolveInfo> listResolveInfo) {
        this.activity = activity;
        this.resolveInfos = listResolveInfo;
    }

    private ResolveInfo findResolveInfo(String packageName){
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                return resolveInfo;
            }
        }
        return null;
    }


    /**
     * Empty: write-state events are ignored here.
     */
    @Override
    public void WriteConfigState(boolean success, String msg) {

    }

    /**
     * 添加app
     */
    public synchronized void addApp(ResolveInfo resolveInfo) {
        Context context = this.activity.getApplicationContext();

        // The name goes to the end of pendingNames and the item to the front of homeItems, which
        // keeps the reversed mapping: with names [a, b], adding c gives names [a, b, c] and items
        // [c, b, a].
        AppState.pendingNames.add(resolveInfo.activityInfo.packageName);
        GameListStore.saveGameList(context, AppState.pendingNames);
        addItem(resolveInfo, resolveInfo.activityInfo.packageName, context);
        this.activity.notifyDataSetChanged(homeAdapter);
    }

    /**
     * 删除指定索引数据
     */
    public synchronized void removeItem(int index) {
        homeItems.remove(index);
        activity.notifyDataSetChanged(homeAdapter);
        // With three names, item index 0 maps to 3 - 0 - 1 = 2, the last name.
        String name = AppState.pendingNames.get(AppState.pendingNames.size() - (index) - 1);

        AppState.pendingNames.remove(name);
        GameListStore.saveGameList(activity.getApplicationContext(), AppState.pendingNames);
    }

    /***
     * 设置置顶游戏
     */
    public synchronized void moveToTop(int index) {
        GameItem gameItem = homeItems.get(index);
        homeItems.remove(gameItem);
        homeItems.add(0, gameItem);
        this.activity.notifyDataSetChanged(homeAdapter);
        // Moving the name to the end of pendingNames matches moving its item to index 0: names [a,
        // b, c] with index 2 picks a, giving names [b, c, a] and items [a, c, b].
        String name = AppState.pendingNames.get(AppState.pendingNames.size() - index - 1);
        AppState.pendingNames.remove(name);
        AppState.pendingNames.add(name);
        GameListStore.saveGameList(activity.getApplicationContext(), AppState.pendingNames);
    }

    @Override
    public synchronized void run() {
        Context context = this.activity.getApplicationContext();
        homeAdapter.setData(homeItems, this.activity);
        homeAdapter.setOnGameItemBtClick(this);
        // Collects saved names that match no given ResolveInfo.
        StringList<String> strings = new StringList<>();

        for (String packageName : AppState.pendingNames) {
            boolean added = false;
            for (ResolveInfo resolveInfo : resolveInfos) {
                added = addItem(resolveInfo, packageName, context);
                if (added) {
                    break;
                }
            }
            if (!added) {
                strings.add(packageName);
            }
        }

        // Removing unmatched names before saving keeps pendingNames the exact reverse of
        // homeItems.
        AppState.pendingNames.removeAll(strings);
        GameListStore.saveGameList(context, AppState.pendingNames);
        // The adapter is attached only after homeItems is filled.
        activity.setListViewAdapter(homeAdapter);
        return;
    }
}
