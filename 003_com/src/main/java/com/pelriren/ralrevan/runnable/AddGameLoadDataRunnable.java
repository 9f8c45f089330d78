package com.pelriren.ralrevan.runnable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import com.cutils.utils.CUtils;
import com.pelriren.ralrevan.Interface.IGameItemBtClick;
import com.pelriren.ralrevan.activity.BaseActivity;
import com.pelriren.ralrevan.adapter.AddGameListAdapter;
import com.pelriren.ralrevan.adapter.GameItem;
import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigsManager;
import com.prirario.utils.GameConfigProperties;
import com.prirario.utils.LanguageEnvironment;
import com.prirario.utils.QuiryAppInfoUtils;
import com.prirario.utils.VariableData;

import java.util.Vector;

/**
 * 添加游戏列表
 */
public class AddGameLoadDataRunnable implements IGameItemBtClick,Runnable{
    private BaseActivity baseActivity;
    Vector<GameItem> gameItemdata;
    private AddGameListAdapter addGameListAdapter = new AddGameListAdapter();
    private Vector<ResolveInfo> applicationInfos ;
    public AddGameLoadDataRunnable(BaseActivity baseActivity){
        this.baseActivity = baseActivity;
        gameItemdata = new Vector<>();
        this.baseActivity.setListViewAdapter(addGameListAdapter);
    }

    /**
     * 加载已安装的游戏
     */
    @Override
    public  void run() {
        // Returns at once if release() already ran before this thread started.
        if (baseActivity == null) return;
        int gameItemcount;int i = 0;
        Vector<GameItem> gameItemdata1 = new Vector<>();
        Context context;
        // This shares a lock with release(), which nulls baseActivity and applicationInfos, so
        // they cannot be cleared while being read here.
        synchronized (this) {
            if (baseActivity == null) return;
            context = this.baseActivity.getApplicationContext();
            this.applicationInfos = QuiryAppInfoUtils.queryUserAppInfo(context, true);
            // The adapter holds the same gameItemdata Vector, so items appended below appear after
            // notifyDataSetChanged.
            addGameListAdapter.setApplicationInfos(gameItemdata, context);
            addGameListAdapter.setIGameItemBtClick(this);
            SystemClock.sleep(200);
            gameItemcount = this.applicationInfos.size();
        }

        String country = LanguageEnvironment.getCountry();
        String language = LanguageEnvironment.getLanguage();
        OfficialConfigsManager officialConfigsManager = new OfficialConfigsManager();
        Vector<GameConfigProperties> gcps  = officialConfigsManager.getOfficialConfigsInfo(context,country,language,false);
        boolean isadd;
        // The lock is taken per item, so release() can run between items. Once baseActivity is
        // null the loop stops before touching the cleared applicationInfos.
        for (; i < gameItemcount; i++) {
            synchronized (this) {
                if (baseActivity != null) {
                    ResolveInfo resolveInfo = this.applicationInfos.get(i);
                    GameItem gamebyteEntity = new GameItem();
                    gamebyteEntity.icon = QuiryAppInfoUtils.getIconDrawable(resolveInfo, context);
                    gamebyteEntity.gamename = QuiryAppInfoUtils.getAppName(resolveInfo, context);
                    if( VariableData.useGameInfo.contains(resolveInfo.activityInfo.packageName)) {
                        gamebyteEntity.isSlected = true;
                    }
                    gamebyteEntity.pkn = resolveInfo.activityInfo.packageName;
                    isadd = false;
                    System.out.println("gcp.packagename:"+gcps.size());
                    if(gcps.size() != 0) {
                        for (GameConfigProperties gcp : gcps) {
                            // Appending "." lets a config entry ending in a dot match a whole name
                            // segment. For example, "com.x.game" becomes "com.x.game." and matches
                            // the entry "com.x.game.".
                            if((gamebyteEntity.pkn+".").contains(gcp.packagename)){
                                System.out.println("gcp.packagename:"+gcp.packagename);
                                gameItemdata.add(gamebyteEntity);
                                isadd = true;
                                break;
                            }
                        }
                    }
                    // Apps with no official config are kept aside and never enter gameItemdata
                    // here.
                    if(isadd == false){
                        gameItemdata1.add(gamebyteEntity);
                    }

                }else break;
            }
        }
        gcps.clear();

        // Apps with an official config are listed first and all other apps after them.
        gameItemdata.addAll(gameItemdata1);
        synchronized (this) {
            if (baseActivity != null) {
                baseActivity.notifyDataSetChanged(addGameListAdapter);
                baseActivity.LoadDataFinish();
            }
        }
    }
    @Override
    public void onGameItemBtClick(int nPosition) {

        Intent intent = new Intent();
        // nPosition indexes gameItemdata. If no installed app matches, the result intent carries
        // no "ResolveInfo" extra.
        GameItem gameItem = this.gameItemdata.get(nPosition);

        for(ResolveInfo resolveInfo : applicationInfos){
            if(CUtils.strcmp(resolveInfo.activityInfo.packageName,gameItem.pkn)){
                intent.putExtra("ResolveInfo", resolveInfo);
                break;
            }
        }
        // Result code 6666 with the chosen ResolveInfo is what the calling activity receives.
        this.baseActivity.setResult(6666,intent);
        this.baseActivity.finish();
    }

    public void release(){
        synchronized (this) {
            this.baseActivity = null;
            if (applicationInfos != null) {
                applicationInfos.clear();
                applicationInfos = null;
            }
            addGameListAdapter.release();
            addGameListAdapter.notifyDataSetChanged();
            addGameListAdapter = null;
        }
    }
}
