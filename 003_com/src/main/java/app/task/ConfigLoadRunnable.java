/*
 * Loads the configuration list shown in a list view, either from the official source or from local
 * storage depending on flag, and writes a chosen configuration through the matching writer. Call
 * setFlag, then run: run drops any previous list, picks an OfficialConfigManager or
 * LocalConfigManager as configWriter and fills the shared ConfigListAdapter. deleteConfig and
 * writeConfig then use that writer and list. The selected position lives in the adapter, with -1
 * meaning none.
 */
package app.task;

import android.content.Context;

import com.pelriren.ralrevan.Interface.IAdapter;
import com.pelriren.ralrevan.adapter.ConfigListAdapter;
import com.pelriren.geekgamerbluetoothnative.utils.LocalConfigManager;
import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigManager;
import com.umeng.analytics.MobclickAgent;

import app.config.callback.ConfigStateListener;
import app.config.callback.ConfigWriter;
import app.gameconfig.AppState;
import app.gameconfig.ConfigEntry;
import app.gameconfig.LocaleUtils;
import app.util.Logger;

import java.util.HashMap;
import java.util.Vector;

public class ConfigLoadRunnable implements Runnable {
    private Context context = null;
    private Vector<ConfigEntry> configs = null;
    private IAdapter view = null;
    private ConfigWriter configWriter = null;
    /**
     * 1 selects the official list on the next run; any other value selects local configs.
     */
    public int flag = 1;
    private ConfigListAdapter listAdapter = new ConfigListAdapter();

    public ConfigLoadRunnable(Context context, IAdapter view) {
        this.context = context;
        this.view = view;
        this.view.setListViewAdapter(this.listAdapter);
    }

    /**
     * Stores the position in the adapter and redraws; writeConfig reads it later.
     */
    public void setSelectedIndex(int index) {
        this.listAdapter.selectedPosition = index;
        this.view.notifyDataSetChanged(this.listAdapter);
    }

    /**
     * 删除配置
     */
    public void deleteConfig(int index) {
        // Needs run to have finished first, since configs and configWriter are only set there; the
        // entry is handed to the writer chosen by that run before it is dropped from the list.
        ConfigEntry config = this.configs.get(index);
        configWriter.loadConfig(config, this.context);
        this.configs.remove(config);


        // The selection is cleared because removing an entry shifts the positions after it.
        this.listAdapter.selectedPosition = -1;
        this.view.notifyDataSetChanged(this.listAdapter);
    }


    @Override
    public void run() {

        // Drops any previous list and its selection before reloading.
        if (this.configs != null) {
            this.listAdapter.selectedPosition = -1;
            this.configs.clear();
            this.configs = null;
        }
        this.view.notifyDataSetChanged(this.listAdapter);

        boolean iauthors = false;

        // The writer chosen here is the one deleteConfig and writeConfig use afterwards.
        if (this.flag == 1) {
            configWriter = new OfficialConfigManager();
            String locale = LocaleUtils.getCountry();
            String lang = LocaleUtils.getLanguage();
            this.configs = OfficialConfigManager.loadGameList(this.context, locale, lang, true);
        } else {
            LocalConfigManager localConfigManager = new LocalConfigManager();
            configWriter = localConfigManager;
            this.configs = localConfigManager.listCurrentConfigs(this.context);
            // Only the local list is passed to the adapter with this flag set to true.
            iauthors = true;
        }
        this.listAdapter.setData(this.configs, this.context, iauthors);
        this.view.notifyDataSetChanged(this.listAdapter);
    }

    public void setFlag(int flag) {
        Logger.debug("SlctCfgLDRunable", "setFlag: flag = " + flag);
        this.flag = flag;
    }


    /**
     * 写入配置(默认选择直接写入当前有效配置)
     */
    public void writeConfig(ConfigStateListener configStateListener) {
        ConfigEntry config = null;
        Logger.debug("SlctCfgLDRunable", "writeConfig: slect index = " + listAdapter.selectedPosition);
        if (this.configs == null) {
            return;
        }
        // With nothing selected, the first non-null entry marked isUsing is written; if none is
        // marked, nothing is written and the listener is not called.
        if (this.listAdapter.selectedPosition == -1) {
            for (ConfigEntry st : this.configs) {
                if (st != null && st.isUsing) {
                    config = st;
                    break;
                }
            }
            if (config == null) {
                return;
            }
        } else {
            config = this.listAdapter.getItem(this.listAdapter.selectedPosition);
        }

        if (!AppState.analyticsDisabled) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(AppState.modelName + "_UseConfig",
                    config.configId <= 1073741823 ? 1 : 0);
            MobclickAgent.onEventObject(this.context, "Android", hashMap);
        }

        if (config != null) {
            Logger.debug("SlctCfgLDRunable", "writeConfig: configid = " + config.configId);
            configWriter.saveConfig(config, this.context, configStateListener, 1);
        } else {
            // Reached when the adapter returns no entry for the selected position; the listener
            // gets a failure with an empty file name.
            configStateListener.WriteConfigState(false, "");
        }
    }
}
