package com.pelriren.ralrevan.runnable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.Toast;

import com.cutils.utils.CUtils;
import com.pelriren.ralrevan.FloatView.FloatViewKeyBoradManager;
import com.pelriren.ralrevan.FloatView.FloatViewMenuManager;
import com.pelriren.ralrevan.FloatView.MyToast;
import com.pelriren.ralrevan.Interface.IGameItemBtClick;
import com.pelriren.ralrevan.Interface.IWriteConfigStateEvent;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.activity.BaseActivity;
import com.pelriren.ralrevan.adapter.GameItem;
import com.pelriren.ralrevan.adapter.HomeListAdapter;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;
import com.prirario.utils.ControlUseGameData;
import com.prirario.utils.MyVector;
import com.prirario.utils.QuiryAppInfoUtils;
import com.prirario.utils.VariableData;

import java.util.Vector;

/**
 * Home list of the user's chosen games. gameItemdata is held in reverse order of
 * VariableData.useGameInfo, so list position p maps to useGameInfo[size-p-1]. For example, [A,B,C]
 * displays as C,B,A, and position 0 maps to index 2, which is C.
 */
public class HomeLoadDataRunnable implements Runnable, IGameItemBtClick, IWriteConfigStateEvent {
    private BaseActivity baseActivity;
    private HomeListAdapter homeListAdapter = new HomeListAdapter();
    private Vector<GameItem> gameItemdata = new Vector<>();
    private Vector<ResolveInfo> appInfos;
    public HomeLoadDataRunnable(BaseActivity baseActivity, Vector<ResolveInfo> appInfos){
        this.baseActivity = baseActivity;
        this.appInfos = appInfos;
    }
    @Override
    public synchronized void run() {
        Context context = baseActivity.getApplicationContext();
        homeListAdapter.setApplicationInfos(gameItemdata, context);
        homeListAdapter.setIGameItemBtClick(this);
        boolean isfind = false;
        MyVector<String> deletepkn = new MyVector<>();
        for(String pkn : VariableData.useGameInfo){
            isfind = false;
            for(ResolveInfo resolveInfo : appInfos){
                // AppFilter also builds the list item, inserting it at index 0. That insertion
                // produces the reversed order.
                isfind = AppFilter(resolveInfo,pkn,context);
                if(isfind == true)break;
            }
            if(isfind == false){
                deletepkn.add(pkn);
            }
        }
        // Removal waits until after the loop, so useGameInfo is not modified while it is being
        // iterated.
        VariableData.useGameInfo.removeAll(deletepkn);
        ControlUseGameData.writeUseGameInfo(context,VariableData.useGameInfo);
        baseActivity.setListViewAdapter(this.homeListAdapter);
    }

    /**
     * 筛选已安装的游戏
     */
    private  boolean AppFilter(ResolveInfo resolveInfo,String packagename,Context context) {

        if(CUtils.strcmp(packagename,resolveInfo.activityInfo.packageName)){
            GameItem gamebyteEntity = new GameItem();
            gamebyteEntity.icon = QuiryAppInfoUtils.getIconDrawable(resolveInfo, context);
            gamebyteEntity.gamename = QuiryAppInfoUtils.getAppName(resolveInfo, context);
            gameItemdata.add(0,gamebyteEntity);
            return true;
        }
        return false;
    }
    @Override
    public synchronized void onGameItemBtClick(int nPosition) {
        RalreVan application = ((RalreVan)baseActivity.getApplication());
        //判断按键映射模式
        if(VariableData.DEVICE_MODE == JavaParserBLEData.BT_MAPPING_MODE){
            if(application.getBtmservice().adbNetworkPortOpen == false){
                MyToast.makeText(application,R.string.mode_is_not_active,Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // This converts the list position to a useGameInfo index using the reversed mapping.
        String pkn = VariableData.useGameInfo.get(VariableData.useGameInfo.size()-nPosition-1);
        // The match is by exact package name, and the first entry in appInfos with pkn wins.
        ResolveInfo resolveInfo = findResolveInfobypkg(pkn);
        Intent i = new Intent();
        ComponentName componentName = new ComponentName(pkn, resolveInfo.activityInfo.name);
        i.setComponent(componentName);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Package and app name are set under one lock so readers locking VariableData.class see a
        // matching pair.
        synchronized (VariableData.class) {
            VariableData.USE_PACKAGENAME = pkn;
            VariableData.AppName = QuiryAppInfoUtils.getAppName(resolveInfo,application);
        }
        // Floating views are cleared of their exit flag before the game starts.
        FloatViewMenuManager.setExit(false);
        FloatViewKeyBoradManager.setExit(false);
        try {
            this.baseActivity.startActivity(i);
            Log.w("boot fragment", "success");
        } catch (Exception e) {
            Log.w("boot fragment","failure");
            e.printStackTrace();
            this.gameItemdata.remove(nPosition);
            VariableData.useGameInfo.remove(pkn);
            baseActivity.notifyDataSetChanged(this.homeListAdapter);
            baseActivity.exception(R.string.app_deleted);
            VariableData.USE_PACKAGENAME = "";
            VariableData.AppName = "";
        }
    }
    private ResolveInfo findResolveInfobypkg(String pkn){

        for(ResolveInfo resolveInfo:appInfos){
            if(CUtils.strcmp(pkn,resolveInfo.activityInfo.packageName)){
                return  resolveInfo;
            }
        }
        return null;
    }
    /**
     * New packages go to the end of useGameInfo and to the front of the list, which keeps the
     * reversed mapping.
     */
    public synchronized void addData(ResolveInfo resolveInfo) {
        Context context = baseActivity.getApplicationContext();
        VariableData.useGameInfo.add(resolveInfo.activityInfo.packageName);
        ControlUseGameData.writeUseGameInfo(context,VariableData.useGameInfo);
        AppFilter(resolveInfo, resolveInfo.activityInfo.packageName,context);
        baseActivity.notifyDataSetChanged(this.homeListAdapter);
    }
    /**
     * Moves an item to the front of the list and its package to the end of useGameInfo. pkn is
     * read after the list change but before useGameInfo changes, so its index is still valid.
     */
    public synchronized void toTop(int nPosition){
        GameItem homeItem = this.gameItemdata.get(nPosition);
        this.gameItemdata.remove(homeItem);
        this.gameItemdata.add(0,homeItem);
        baseActivity.notifyDataSetChanged(this.homeListAdapter);
        String pkn = VariableData.useGameInfo.get(VariableData.useGameInfo.size()-nPosition-1);
        VariableData.useGameInfo.remove(pkn);
        VariableData.useGameInfo.add(pkn);
        Context context = baseActivity.getApplicationContext();
        ControlUseGameData.writeUseGameInfo(context,VariableData.useGameInfo);
    }
    public synchronized void deleteItem(int nPosition) {
        this.gameItemdata.remove(nPosition);
        baseActivity.notifyDataSetChanged(this.homeListAdapter);
        // pkn is read before useGameInfo is modified, so the reversed index still points at the
        // deleted item.
        String pkn = VariableData.useGameInfo.get(VariableData.useGameInfo.size()-nPosition-1);

        VariableData.useGameInfo.remove(pkn);
        Context context = baseActivity.getApplicationContext();
        ControlUseGameData.writeUseGameInfo(context,VariableData.useGameInfo);
    }
    public synchronized void release(){
        baseActivity = null;
        appInfos.clear();
        appInfos = null;
        // This nulls the shared static list, so other code must not use VariableData.useGameInfo
        // until it is reassigned.
        VariableData.useGameInfo.clear();
        VariableData.useGameInfo = null;
        gameItemdata.clear();
        gameItemdata = null;
        homeListAdapter.release();
        homeListAdapter = null;
    }
    @Override
    public void WriteConfigState(boolean STATE, String FirewareVersion) {

    }
}
