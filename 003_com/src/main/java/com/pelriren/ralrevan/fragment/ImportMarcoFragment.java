/*
 * Lists the official macro configurations as radio buttons and, on save, copies the chosen one's
 * actions into the current key's config. loadConfig stores the SlotConfig and builds the list from
 * OfficialConfigManager, preselecting the entry remembered in preferences or else
 * AppState.lastIndex. Checking an entry highlights it and shows its extraInfo. saveConfig reads
 * that entry's JSON file, replaces config.childKbtns with its define actions and then drops the
 * list, so loadConfig has to run again before the next save.
 */
package com.pelriren.ralrevan.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigManager;

import app.gameconfig.DeviceConstants;
import app.gameconfig.ConfigEntry;
import app.gameconfig.ConfigFile;
import app.gameconfig.SlotConfig;
import app.gameconfig.LocaleUtils;
import app.gameconfig.PrefsHelper;
import app.gameconfig.AppState;

import java.io.InputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportMarcoFragment extends RelativeLayout implements PageConfigurable {
    private RelativeLayout.LayoutParams
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    private View rootView;
    private Service host;

    private RadioGroup radioGroup;
    private TextView introView;
    private SlotConfig config;
    /**
     * Index i matches the id and child position of the i-th radio button; null after saveConfig.
     */
    private Vector<ConfigEntry> macroList;

    public ImportMarcoFragment(Context context) {
        this(context, null);
    }

    public ImportMarcoFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires a Service context; host is used for preferences, file paths and
        // creating the radio buttons.
        host = (Service) context;

        rootView = View.inflate(context, R.layout.fragment_import_marco, null);
        rootView.setLayoutParams(layoutParams);
        addView(rootView);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg);
        introView = (TextView) rootView.findViewById(R.id.tv_introduction);

        clearSelection();
    }

    private void clearSelection() {
        introView.setText(R.string.macro_no_select);
        radioGroup.clearCheck();
        // populateList only adds buttons, so removing them here keeps a later population from
        // adding a second copy of each entry.
        radioGroup.removeAllViews();
    }

    private void populateList() {
        if (AppState.selectedGame == null) return;

        // The key is built from the selected game's configId, e.g. configId 12 reads
        // "configid:12_marcoid"; -1 means none stored.
        int id = PrefsHelper.getInstance("ini", host).getInt("configid:" + AppState.selectedGame.configId + "_marcoid", -1);
        if (id == -1) {
            id = AppState.lastIndex;
        }
        OfficialConfigManager configManager = new OfficialConfigManager();
        macroList = configManager.loadDefineConfigs(host, LocaleUtils.getCountry(), LocaleUtils.getLanguage());
        // Set before the buttons are added so the setChecked call in the loop already highlights
        // the preselected entry and shows its text.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Kept inside this listener, so each populateList starts with no previous highlight.
            private int lastChecked = -1;

            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (macroList == null) return;
                if (checkedId < 0) return;
                // Move the highlight from the previous entry to the checked one
                if (lastChecked > -1) {
                    radioGroup.getChildAt(lastChecked).setBackgroundColor(Color.TRANSPARENT);
                }
                // ARGB value: white with alpha 0x0f, a faint translucent highlight.
                radioGroup.getChildAt(checkedId).setBackgroundColor(0x0fff_ffff);
                lastChecked = checkedId;
                ConfigEntry c = macroList.get(checkedId);
                introView.setText(c.extraInfo);
            }
        });
        for (int i = 0; i < macroList.size(); i++) {
            ConfigEntry c = macroList.get(i);
            RadioButton b = new RadioButton(host);
            // Ids equal list indexes, which lets checkedId serve directly as an index into
            // macroList and into the group's children.
            b.setId(i);
            b.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 200));
            b.setTextColor(Color.WHITE);
            b.setText(c.configName);
            radioGroup.addView(b);
            if (c.configId == id) {
                b.setChecked(true);
            }
        }
    }

    @Override
    public void resetDefaults() {
        clearSelection();
    }

    @Override
    public void loadConfig(SlotConfig config, int page) {
        this.config = config;
        populateList();
    }

    @Override
    public void saveConfig() {
        int id = radioGroup.getCheckedRadioButtonId();
        // -1 means nothing is checked; config and macroList stay untouched.
        if (id == -1) return;
        String home = DeviceConstants.getFilesPath(host);
        String root = home + "/android_official_config_v2";
        String target = root + "/define_config";
        ConfigEntry c = macroList.get(id);
        // For package name p and configId 7 the file is p_7 followed by AppState.searchText and
        // ".json", inside define_config under the app's files path.
        ConfigFile f = new ConfigFile(target, c.packageName + "_" + c.configId + AppState.searchText + ".json");
        InputStream in = f.openInputStream();
        try {
            byte[] bytes = f.readAll(in);
            JSONObject object = new JSONObject(new String(bytes));
            JSONArray array2 = object.getJSONArray("keyarray");
            JSONArray macroArray = null;
            // Uses the first keyarray element with a non-empty "define" array. Elements without
            // "define" throw and are skipped. If no element has one, macroArray stays null and an
            // exception is thrown before the children are cleared, so lastIndex is not updated.
            for (int i = 0; i < array2.length(); i++) {
                JSONObject d = array2.getJSONObject(i);
                try {
                    macroArray = d.getJSONArray("define");
                    if (macroArray.length() == 0) continue;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (macroArray == null) throw new Exception("no define array");
            config.childKbtns.clear();
            // Each define element becomes a child SlotConfig with the parent's keyNameIcon; a
            // missing field throws partway, keeping the children added so far and leaving
            // lastIndex unchanged.
            for (int i = 0; i < macroArray.length(); i++) {
                JSONObject action = macroArray.getJSONObject(i);
                SlotConfig newB = new SlotConfig();
                newB.keyNameIcon = config.keyNameIcon;
                newB.M = action.getInt("M");
                newB.P = action.getInt("P");
                newB.R = action.getInt("R");
                newB.D = action.getInt("D");
                newB.X = action.getInt("X");
                newB.Y = action.getInt("Y");
                newB.pageIndex = action.getInt("pageindex");
                config.childKbtns.add(newB);
            }
            // Remembered so a later populateList without a stored preference preselects this
            // entry.
            AppState.lastIndex = c.configId;
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the import succeeded; releasing macroList here is why each save
        // needs a fresh loadConfig.
        f.reset();
        macroList.clear();
        macroList = null;
    }

    /**
     * Opens the key property editor for this config through the application's float view service.
     */
    @Override
    public void apply() {
        ((RalreVan) host.getApplication()).getFloatViewService().getEditManager().showForKey(config);
    }
}
