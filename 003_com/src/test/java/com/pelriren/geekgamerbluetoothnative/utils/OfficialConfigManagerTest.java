package com.pelriren.geekgamerbluetoothnative.utils;

import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelriren.ralrevan.Interface.IAdapter;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.FloatViewManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.gameconfig.AppState;
import app.gameconfig.ConfigEntry;
import app.gameconfig.DldCfgUtils;
import app.gameconfig.SlotConfig;
import app.task.ConfigLoadRunnable;
import standin.Phone;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The official lists follow the phone's country and language (folders <country>/<language>), on
 * the server and on the phone: the fetch, the config list and the macro list all read the Chinese
 * list on a phone set to zh-CN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OfficialConfigManagerTest {

    @Test
    public void listsFollowThePhonesCountryAndLanguage() throws Exception {
        StandIns.start();
        AppState.deviceType = 0;
        AppState.packageRoot = "com.tencent.ig";
        DldCfgUtils.downloadConfig(Phone.app());
        assertTrue(new File(Phone.app().getFilesDir(), "android_official_config_v2/VersionControl/CN/zh/gamelist.json").exists());

        List<BaseAdapter> adapters = new ArrayList<>();
        new ConfigLoadRunnable(Phone.app(), new IAdapter() {
            public void setListViewAdapter(BaseAdapter adapter) {
                adapters.add(adapter);
            }

            public void notifyDataSetChanged(BaseAdapter adapter) {
            }

            public void LoadDataFinish() {
            }
        }).run();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapters.get(0).getCount(); i++) {
            names.add(((ConfigEntry) adapters.get(0).getItem(i)).configName);
        }
        assertEquals("[经典, 狙击]", names.toString());

        AppState.selectedGame = (ConfigEntry) adapters.get(0).getItem(0);
        FloatViewManagerService overlays = Robolectric.buildService(FloatViewManagerService.class).create().get();
        overlays.getEditManager().showMacroPanel(new SlotConfig());
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup group = null;
        for (View window : Phone.windows()) {
            group = group != null ? group : window.findViewById(R.id.rg);
        }
        assertEquals("换弹蹲下", ((RadioButton) group.getChildAt(0)).getText().toString());
    }
}
