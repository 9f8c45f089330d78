/*
 * Loads a list of game configs into a single SelectConfigAdapter and lets the screen select, write
 * or delete one of them. Each run() empties the old list and resets the selection, then fills the
 * adapter from the official list (flag 1) or from the local configs of the running app (any other
 * flag). Both refreshes go through the IAdapter. writeConfig and delete use the list and the
 * config manager that the last run() created, so run() must have finished before either of them is
 * called.
 */
package com.pelriren.ralrevan.runnable;

import android.content.Context;

import com.pelriren.ralrevan.Interface.IAdapter;
import com.pelriren.ralrevan.adapter.SelectConfigAdapter;
import com.pelriren.geekgamerbluetoothnative.Interface.IConfigCommunication;
import com.pelriren.geekgamerbluetoothnative.Interface.IWriteConfigEvent;
import com.pelriren.geekgamerbluetoothnative.utils.LocalConfigsManager;
import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigsManager;
import com.umeng.analytics.MobclickAgent;
import com.prirario.utils.GameConfigProperties;
import com.prirario.utils.LanguageEnvironment;
import com.prirario.utils.VariableData;

import java.util.HashMap;
import java.util.Vector;

public class SelectConfigLoadDataRunnable implements Runnable{

    private Context mContext;
    private IAdapter mAdapter;
    private Vector<GameConfigProperties> data = null;
    private IConfigCommunication iConfigCommunication = null;
    /**
     * Read once at the start of each run(): 1 selects the official configs, any other value
     * selects the local ones.
     */
    public  int  flag = 1;
    private SelectConfigAdapter mSelectConfigAdapter = new SelectConfigAdapter();

    public SelectConfigLoadDataRunnable(Context context, IAdapter mAdapter) {
        this.mContext = context;
        this.mAdapter = mAdapter;
        // The adapter is attached only here, and every later reload reuses this same instance
        // through setData.
        mAdapter.setListViewAdapter(mSelectConfigAdapter);
    }

    @Override
    public void run() {
        // On a reload, the selection is set back to -1 and the old list is emptied, so the notify
        // that follows shows an empty view until the new data is set.
        if (data != null){
            mSelectConfigAdapter.useselectindex = -1;
            data.clear();
            data = null;
        }
        mAdapter.notifyDataSetChanged(mSelectConfigAdapter);
        boolean isLocal = false;
        if (flag == 1){
            iConfigCommunication = new OfficialConfigsManager();
            String country = LanguageEnvironment.getCountry();
            String language = LanguageEnvironment.getLanguage();
            data =  ((OfficialConfigsManager) iConfigCommunication).getOfficialConfigsInfo(mContext,country,language,true);
        }else {

            iConfigCommunication = new LocalConfigsManager();
            data =  ((LocalConfigsManager) iConfigCommunication).getRuningAppLocalConfigsInfo(mContext);
            isLocal = true;
        }
        // isLocal is true only for the local branch, so the adapter can tell the two sources
        // apart.
        mSelectConfigAdapter.setData(data,mContext,isLocal);
        mAdapter.notifyDataSetChanged(mSelectConfigAdapter);
    }

    /**
     * 写入配置
     *
     * @param iWriteConfigEvent
     */
    public void writeConfig(IWriteConfigEvent iWriteConfigEvent) {
        GameConfigProperties mGameConfigProperties = mSelectConfigAdapter.getItem(mSelectConfigAdapter.useselectindex);


        HashMap maps = new HashMap();
        // A null item means nothing usable is selected. It skips the analytics event and reports
        // failure with an empty message.
        if (mGameConfigProperties != null) {
            // The event value is 0 when configid is above 1073741823 and 1 otherwise. For example,
            // configid 1073741824 gives 0 and configid 5 gives 1.
            maps.put(VariableData.ModelName + "_UseConfig",(mGameConfigProperties.configid > 1073741823)? 0:1);
            MobclickAgent.onEventObject(mContext, "Android", maps);
        }


        if (mGameConfigProperties != null) {
            iConfigCommunication.writeConfig(mGameConfigProperties, mContext, iWriteConfigEvent,1);
        } else {
            iWriteConfigEvent.WriteConfigState(false,"");
        }
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Stores the index without checking it against the list, then refreshes the view.
     */
    public void changeusing(int useindex) {
        mSelectConfigAdapter.useselectindex = useindex;
        mAdapter.notifyDataSetChanged(mSelectConfigAdapter);
    }

    /**
     * Deletes through the manager for the current source, then drops the entry from the in-memory
     * list and clears the selection. useindex must lie inside the list that run() loaded.
     */
    public void delete(int useindex){
        GameConfigProperties mGameConfigProperties = data.get(useindex);
        iConfigCommunication.delete(mGameConfigProperties, mContext);
        data.remove(mGameConfigProperties);
        mSelectConfigAdapter.useselectindex = -1;
        mAdapter.notifyDataSetChanged(mSelectConfigAdapter);
    }
}
