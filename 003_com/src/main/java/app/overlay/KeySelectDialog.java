package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelriren.ralrevan.adapter.KeyEditListAdapter;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.BaseTools;

import app.gameconfig.SlotConfig;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The simple key editor over the key-map canvas. Category 0 edits the selected key through
 * SimpleCfgManager, one mode per list row; category 1 edits the common settings of FastCfgPanel,
 * one group per row. Complete writes the panel into the keys, and both buttons reopen the canvas.
 */
public class KeySelectDialog {
    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private final View rootView;
    private final TextView titleText;
    private final KeyEditListAdapter adapter;
    private final FastCfgPanel fastCfgPanel;
    private final SimpleCfgManager simpleCfgManager;
    private FloatKeyboardManager keyboardManager;
    private int category = 0;
    private boolean showing = false;

    public KeySelectDialog(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(context).inflate(R.layout.float_key_select, null);
        titleText = rootView.findViewById(R.id.tv_key_edit_title);
        adapter = new KeyEditListAdapter(context, new ArrayList<>());
        ListView listView = rootView.findViewById(R.id.tv_key_edit_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> selectItem(position));
        fastCfgPanel = new FastCfgPanel(context, rootView.findViewById(R.id.fast_cfg_view));
        simpleCfgManager = new SimpleCfgManager(context, rootView.findViewById(R.id.simple_cfg_view));
        rootView.findViewById(R.id.tv_key_edit_cancel).setOnClickListener(v -> onCancelClick());
        rootView.findViewById(R.id.tv_key_edit_complete).setOnClickListener(v -> onCompleteClick());

        RalreVan.addHuaweiNotchFlag(layoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setup(FloatKeyboardManager keyboardManager, int category, SlotConfig cfg) {
        this.keyboardManager = keyboardManager;
        this.category = category;
        adapter.setType(category);
        if (category == 0) {
            titleText.setText(BaseTools.translateKeyName(context, cfg.keyNameIcon));
            adapter.setList(new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.simple_cfg_modes))));
            fastCfgPanel.hide();
            simpleCfgManager.init(this, cfg);
            selectItem(modeOf(cfg));
        } else {
            titleText.setText(R.string.properties);
            adapter.setList(new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.fast_cfg_groups))));
            simpleCfgManager.hide();
            fastCfgPanel.init(this);
            selectItem(0);
        }
    }

    public void show() {
        try {
            windowManager.addView(rootView, layoutParams);
            showing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            windowManager.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showing = false;
    }

    /**
     * The key on the canvas with this icon, as FloatKeyboardManager finds it.
     */
    public SlotConfig getSlotConfig(String keyNameIcon) {
        return keyboardManager.findKey(keyNameIcon);
    }

    private void selectItem(int position) {
        adapter.setSelectedPosition(position);
        if (category == 0) {
            simpleCfgManager.showMode(position);
        } else {
            fastCfgPanel.showGroup(position);
        }
    }

    /**
     * The mode whose values SimpleCfgManager.applyConfig writes, read back from the key.
     */
    private int modeOf(SlotConfig cfg) {
        if (cfg.M == 2) return cfg.P == 1 ? 1 : cfg.P == 105 ? 2 : 6;
        if (cfg.M == 15) return 3;
        if (cfg.M == 21) return 4;
        if (cfg.M == 1) return 5;
        if (cfg.M == 17) return 7;
        if (cfg.M == 3) return 8;
        return 0;
    }

    private void onCompleteClick() {
        if (category == 0) {
            simpleCfgManager.applyConfig();
        } else {
            fastCfgPanel.saveConfig();
        }
        keyboardManager.setEdited(true);
        onCancelClick();
    }

    private void onCancelClick() {
        dismiss();
        keyboardManager.show(true, true);
    }
}
