package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.fragment.DefineFragment;
import com.pelriren.ralrevan.fragment.FPSFragment;
import com.pelriren.ralrevan.fragment.HongdingyiFragment;
import com.pelriren.ralrevan.fragment.ImportMarcoFragment;
import com.pelriren.ralrevan.fragment.KeyboardMOBAFragment;
import com.pelriren.ralrevan.fragment.LeftRockerFragment;
import com.pelriren.ralrevan.fragment.MOBAFragment;
import com.pelriren.ralrevan.fragment.MouseWeightFragment;
import com.pelriren.ralrevan.fragment.NormalKeyFragment;
import com.pelriren.ralrevan.fragment.PageConfigurable;
import com.pelriren.ralrevan.fragment.PerspectiveFragment;
import com.pelriren.ralrevan.fragment.PositionofcharactersFragment;
import com.pelriren.ralrevan.fragment.RightRockerFragment;
import com.pelriren.ralrevan.fragment.RollerFragment;
import com.pelriren.ralrevan.fragment.SlidingScreenFragment;
import com.pelriren.ralrevan.fragment.WASDFragment;
import com.pelriren.ralrevan.fragment.YaqiangFragment;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

import app.gameconfig.AppState;
import app.gameconfig.SlotConfig;
import app.util.Logger;

import java.util.HashMap;
import java.util.Vector;

/**
 * Floating overlay panel for editing one key's properties. The tab rows on the left come from
 * currentNames, and the page for the selected tab is shown in contentLayout. Page views are built
 * once and reused on every show.
 */
public class KeyPropertyManager {
    private final Context context;
    private LinearLayout itemListLayout;
    private View panelView;
    private WindowManager.LayoutParams windowParams;
    private final WindowManager windowManager;

    // UI map/collections
    public HashMap<String, View> mainFragments = new HashMap();
    /**
     * Page maps are keyed by the localized tab title, so the same string must be used as the key
     * in currentNames.
     */
    private final HashMap<String, View> leftRockerFragments = new HashMap();
    private final HashMap<String, View> rightRockerFragments = new HashMap();
    private final HashMap<String, View> wasdFragments = new HashMap();
    private final HashMap<String, View> mouseFragments = new HashMap();
    private final HashMap<String, View> rollerFragments = new HashMap();
    private final HashMap<String, View> definePropertyFragments = new HashMap();
    private final HashMap<String, View> macroFragments = new HashMap();

    /**
     * Tabs of the panel being shown; list index equals the row's child index in itemListLayout.
     */
    private final Vector<String> currentNames = new Vector<>();
    private final Vector<String> mainNames = new Vector<>();
    private final Vector<String> leftRockerNames = new Vector<>();
    private final Vector<String> rightRockerNames = new Vector<>();
    private final Vector<String> rollerNames = new Vector<>();
    private final Vector<String> wasdNames = new Vector<>();
    private final Vector<String> mouseNames = new Vector<>();
    private final Vector<String> propertyNames = new Vector<>();
    private final Vector<String> macroNames = new Vector<>();
    private PageConfigurable propertyFragment;

    private final int defaultIndex = 0;
    /**
     * -1 means no row selected, so the first programmatic click is never skipped by the
     * same-position guard.
     */
    private int selectedPosition = -1;
    private SlotConfig currentKey;

    /**
     * Maps a page index (as stored in the key's pageIndex) to a tab position in the current list;
     * reverseIndexMap maps back. Both are rebuilt on every message to match the tabs removed by
     * showForKey.
     */
    private final HashMap<String, String> indexMap = new HashMap();
    private final HashMap<String, String> reverseIndexMap = new HashMap();

    private TextView cancelButton;
    private TextView titleView;
    private TextView confirmButton;
    private RelativeLayout contentLayout;

    /**
     * Runs on the main looper, after the panel window has been added, and selects the initial tab
     * by clicking its row.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            KeyPropertyManager.this.indexMap.clear();
            KeyPropertyManager.this.reverseIndexMap.clear();
            // Mode 0 keeps all six main tabs, so page and position are the same.
            if (AppState.deviceType == 0) {
                KeyPropertyManager.this.indexMap.put("0", "0");
                KeyPropertyManager.this.indexMap.put("1", "1");
                KeyPropertyManager.this.indexMap.put("2", "2");
                KeyPropertyManager.this.indexMap.put("3", "3");
                KeyPropertyManager.this.indexMap.put("4", "4");
                KeyPropertyManager.this.indexMap.put("5", "5");
            } else if (KeyPropertyManager.this.currentKey.M == ConfigJNIParser.MROCKER() || KeyPropertyManager.this.currentKey.M == ConfigJNIParser.MROCKERVISUAL()) {
                KeyPropertyManager.this.indexMap.put("0", "0");
                KeyPropertyManager.this.indexMap.put("1", "1");
            } else if (AppState.deviceType == 3) {
                KeyPropertyManager.this.indexMap.put("0", "0");
                KeyPropertyManager.this.indexMap.put("3", "1");
                KeyPropertyManager.this.indexMap.put("4", "2");
                KeyPropertyManager.this.indexMap.put("5", "3");
            } else {
                KeyPropertyManager.this.indexMap.put("0", "0");
                KeyPropertyManager.this.indexMap.put("2", "1");
                KeyPropertyManager.this.indexMap.put("3", "2");
                KeyPropertyManager.this.indexMap.put("4", "3");
                KeyPropertyManager.this.indexMap.put("5", "4");
            }
            for (String key : KeyPropertyManager.this.indexMap.keySet()) {
                KeyPropertyManager.this.reverseIndexMap.put(KeyPropertyManager.this.indexMap.get(key), key);
            }
            if (msg.what == 0) {
                // arg1 has to be a page index present in indexMap for the current mode, and the
                // resulting position has to be an existing row.
                int pos = Integer.parseInt((String) KeyPropertyManager.this.indexMap.get("" + msg.arg1));
                KeyPropertyManager.this.itemListLayout.getChildAt(pos).performClick();
            }
        }
    };

    /**
     * initView must run before bindListeners, because the buttons come from the inflated panel.
     */
    public KeyPropertyManager(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initView(context);
        initFragments(context);
        bindListeners();
    }

    private void initFragments(Context context) {
        // Makes the call idempotent; names and page views are created only once.
        if (this.mainNames.size() > 0) return;
        String tabNormal = context.getString(R.string.normalkey);
        this.mainNames.add(tabNormal);
        String tabFps = context.getString(R.string.FPS);
        this.mainNames.add(tabFps);
        String tabMoba = context.getString(R.string.moba);
        this.mainNames.add(tabMoba);
        String tabSliding = context.getString(R.string.slidingscreen);
        this.mainNames.add(tabSliding);
        String tabYaqiang = context.getString(R.string.yaqiangmodel);
        this.mainNames.add(tabYaqiang);
        String tabHongdingyi = context.getString(R.string.hongdingyi);
        this.mainNames.add(tabHongdingyi);

        this.wasdNames.add("WASD");

        String mouseAiming = context.getString(R.string.shubiaoshijiao);
        String mousePosition = context.getString(R.string.position_of_characters);
        this.mouseNames.add(mouseAiming);
        this.mouseNames.add(mousePosition);

        String tabLeftRocker = context.getString(R.string.left_rocker);
        String tabPerspective = context.getString(R.string.Perspective_mode);
        this.leftRockerNames.add(tabLeftRocker);
        this.leftRockerNames.add(tabPerspective);

        String tabRightRocker = context.getString(R.string.right_rocker);
        this.rightRockerNames.add(tabRightRocker);
        this.rightRockerNames.add(tabPerspective);

        String tabRoller = context.getString(R.string.rollerkey);
        this.rollerNames.add(tabRoller);

        String tabProperties = context.getString(R.string.properties);
        this.propertyNames.add(tabProperties);
        String tabImportMacro = context.getString(R.string.import_macro);
        this.macroNames.add(tabImportMacro);

        // Tab 2 gets no page here. showForKey puts a new one on every call, chosen by deviceType.
        this.mainFragments.put(this.mainNames.get(0), new NormalKeyFragment(context));
        this.mainFragments.put(this.mainNames.get(1), new FPSFragment(context));
        this.mainFragments.put(this.mainNames.get(3), new SlidingScreenFragment(context));
        this.mainFragments.put(this.mainNames.get(4), new YaqiangFragment(context));
        this.mainFragments.put(this.mainNames.get(5), new HongdingyiFragment(context));

        this.wasdFragments.put("WASD", new WASDFragment(context));

        this.mouseFragments.put(this.mouseNames.get(0), new MouseWeightFragment(context));
        this.mouseFragments.put(this.mouseNames.get(1), new PositionofcharactersFragment(context));

        this.leftRockerFragments.put(this.leftRockerNames.get(0), new LeftRockerFragment(context));
        this.leftRockerFragments.put(this.leftRockerNames.get(1), new PerspectiveFragment(context));

        this.rightRockerFragments.put(this.rightRockerNames.get(0), new RightRockerFragment(context));
        // Both rocker lists use the same perspective title. selectItem merges this map after the
        // left-rocker map, so this instance is returned for both rocker keys.
        this.rightRockerFragments.put(this.rightRockerNames.get(1), new PerspectiveFragment(context));

        this.rollerFragments.put(this.rollerNames.get(0), new RollerFragment(context));

        this.definePropertyFragments.put(this.propertyNames.get(0), new DefineFragment(context));

        this.macroFragments.put(tabImportMacro, new ImportMarcoFragment(context));
    }

    private void bindListeners() {
        this.cancelButton.setOnClickListener(this::onCancelClick);
        this.confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void initView(Context context) {
        this.panelView = View.inflate(context, R.layout.floatview_properties, null);
        this.cancelButton = this.panelView.findViewById(R.id.tv_property_edit_cancel);
        this.titleView = this.panelView.findViewById(R.id.tv_property_edit_title);
        this.confirmButton = this.panelView.findViewById(R.id.tv_property_edit_confirm);
        this.itemListLayout = this.panelView.findViewById(R.id.ll_property_item);
        this.contentLayout = this.panelView.findViewById(R.id.rl_property_content);

        this.windowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            RalreVan.addHuaweiNotchFlag(this.windowParams);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            this.windowParams.layoutInDisplayCutoutMode = 1;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            this.windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        WindowManager.LayoutParams params = this.windowParams;
        params.format = PixelFormat.RGBA_8888;
        params.flags = 17105192;
        params.width = -1;
        params.height = -1;
    }

    /**
     * propertyFragment is set only by selectItem, so a tab must have been selected first.
     */
    private void onCancelClick(View v) {
        dismiss();
        this.propertyFragment.apply();
    }

    /**
     * Saves first, then goes through the cancel path, which removes the panel and calls apply.
     */
    private void onConfirmClick(View v) {
        this.propertyFragment.saveConfig();
        this.cancelButton.performClick();
    }

    private void onItemClicked(int position, View parent) {
        selectItem(parent, position);
    }

    /**
     * Highlights the clicked row, swaps in its page, and loads the key's config for the page index
     * that matches this position.
     */
    private void selectItem(View parent, int position) {
        // Clicking the selected row again does not reload, so unsaved edits on the page are kept.
        if (this.selectedPosition == position) return;
        Logger.debug("KeyPropertyManager", "onItemClick: lastposition:" + this.selectedPosition);
        if (this.selectedPosition >= 0 && this.selectedPosition < this.itemListLayout.getChildCount()) {
            View oldParent = this.itemListLayout.getChildAt(this.selectedPosition);
            TextView oldTextView = oldParent.findViewById(R.id.tv);
            oldTextView.setBackgroundColor(Color.TRANSPARENT);
            oldTextView.setTextColor(Color.parseColor("#999999"));
        }
        this.selectedPosition = position;
        this.confirmButton.setVisibility(View.VISIBLE);
        Context ctx = parent.getContext();
        String name = this.currentNames.get(position);
        // Page views are reused, and a View may have only one parent, so the old page must be
        // detached before another addView.
        this.contentLayout.removeAllViews();
        // A title present in several maps resolves to the map merged last.
        HashMap<String, View> allFragments = new HashMap<>();
        allFragments.putAll(this.mainFragments);
        allFragments.putAll(this.leftRockerFragments);
        allFragments.putAll(this.rightRockerFragments);
        allFragments.putAll(this.mouseFragments);
        allFragments.putAll(this.wasdFragments);
        allFragments.putAll(this.rollerFragments);
        allFragments.putAll(this.definePropertyFragments);
        allFragments.putAll(this.macroFragments);
        View fragment = allFragments.get(name);
        this.propertyFragment = (PageConfigurable) fragment;
        // Defaults are reset before loading, so fields the key does not set do not keep values
        // from the previous key.
        this.propertyFragment.resetDefaults();
        // For example, in mode 3 position 1 gives page index 3.
        int pageIndex = Integer.parseInt(this.reverseIndexMap.get("" + position));
        this.propertyFragment.loadConfig(this.currentKey, pageIndex);
        allFragments.clear();
        this.contentLayout.addView(fragment);

        TextView tv = parent.findViewById(R.id.tv);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setBackgroundColor(ctx.getResources().getColor(R.color.light_black));
    }

    private void refreshItemList() {
        this.itemListLayout.removeAllViews();
        for (int i = 0; i < this.currentNames.size(); i++) {
            String item_name = this.currentNames.get(i);
            // Rows are added in currentNames order; the captured index is the position used by
            // selectItem and by the handler.
            View item_parent = LayoutInflater.from(this.context).inflate(R.layout.listitem, null);
            TextView tv = item_parent.findViewById(R.id.tv);
            tv.setText(item_name);
            this.itemListLayout.addView(item_parent);
            int finalI = i;
            item_parent.setOnClickListener(v -> onItemClicked(finalI, v));
        }
    }

    /**
     * Removing a panel that is not attached throws IllegalArgumentException. It is caught, so a
     * second dismiss has no effect.
     */
    public void dismiss() {
        try {
            this.windowManager.removeView(this.panelView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    // Show macro tab
    public void showMacroPanel(SlotConfig k) {
        // Single-tab panel. Page "0" maps to position 0 in every mode, so defaultIndex always
        // selects that tab.
        this.titleView.setText(R.string.import_macro);
        this.selectedPosition = -1;
        this.currentKey = k;
        this.contentLayout.removeAllViews();
        this.contentLayout.addView(this.macroFragments.get(this.macroNames.get(0)));
        this.currentNames.clear();
        this.currentNames.addAll(this.macroNames);
        refreshItemList();
        try {
            this.windowManager.addView(this.panelView, this.windowParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The click is deferred to the main looper and runs after addView.
        this.handler.obtainMessage(0, defaultIndex, 0).sendToTarget();
    }

    // Show properties tab
    public void showPropertyPanel(SlotConfig k) {
        this.selectedPosition = -1;
        this.currentKey = k;
        this.contentLayout.removeAllViews();
        this.contentLayout.addView(this.definePropertyFragments.get(this.propertyNames.get(0)));
        this.currentNames.clear();
        this.currentNames.addAll(this.propertyNames);
        refreshItemList();
        try {
            this.windowManager.addView(this.panelView, this.windowParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Opens on defaultIndex, which maps to position 0, because only one tab is listed.
        this.handler.obtainMessage(0, defaultIndex, 0).sendToTarget();
    }

    /**
     * Chooses the tab set from keyNameIcon. Any icon other than the five listed gets the main
     * tabs.
     */
    public void showForKey(SlotConfig k) {
        this.selectedPosition = -1;
        this.currentKey = k;
        this.contentLayout.removeAllViews();
        this.currentNames.clear();
        boolean isRoller = TextUtils.equals(k.keyNameIcon, "ic_roller");
        boolean isWasd = TextUtils.equals(k.keyNameIcon, "ic_fangxiangjian");
        boolean isMouse = TextUtils.equals(k.keyNameIcon, "ic_mouse");
        boolean isLeftRocker = TextUtils.equals(k.keyNameIcon, "ic_rocker_l");
        boolean isRightRocker = TextUtils.equals(k.keyNameIcon, "ic_rocker_r");
        if (!isRoller && !isLeftRocker && !isRightRocker && !isWasd && !isMouse) {
            if (AppState.deviceType == 0) {
                // Replaced on every call, so tab 2 always matches the current deviceType.
                this.mainFragments.put(this.mainNames.get(2), new KeyboardMOBAFragment(this.context));
            } else {
                this.mainFragments.put(this.mainNames.get(2), new MOBAFragment(this.context));
            }
            String key_name = BaseTools.translateKeyName(this.context, k.keyNameIcon);
            this.titleView.setText(key_name + " " + this.titleView.getResources().getString(R.string.key_attr_edit_title));
            View first_fragment = this.mainFragments.get(this.mainNames.get(0));
            this.contentLayout.addView(first_fragment);
            this.currentNames.addAll(this.mainNames);
            // Index 2 is removed before index 1, so the indices do not shift. Removing 1 first
            // would move the MOBA tab to index 1 and drop the sliding tab instead.
            if (AppState.deviceType == 3) {
                this.currentNames.remove(2);
                this.currentNames.remove(1);
            } else if (AppState.deviceType != 0) {
                this.currentNames.remove(1);
            }
        }
        if (isRoller) {
            this.titleView.setText(R.string.rollerpropertiessetting);
            View roller_fragment = this.rollerFragments.get(this.rollerNames.get(0));
            this.contentLayout.addView(roller_fragment);
            this.currentNames.addAll(this.rollerNames);
        }
        if (isWasd) {
            this.titleView.setText(this.titleView.getResources().getString(R.string.wasd) + " " + this.titleView.getResources().getString(R.string.key_attr_edit_title));
            View wasdFragment = this.wasdFragments.get(this.wasdNames.get(0));
            this.contentLayout.addView(wasdFragment);
            this.currentNames.addAll(this.wasdNames);
        }
        // No page is added here. The mouse page appears only when the handler clicks its row.
        if (isMouse) {
            this.titleView.setText(this.titleView.getResources().getString(R.string.shubiaoshijiao) + " " + this.titleView.getResources().getString(R.string.key_attr_edit_title));
            this.currentNames.addAll(this.mouseNames);
        }
        if (isLeftRocker) {
            this.titleView.setText(R.string.rockerpropertiessetting);
            View left_fragment = this.leftRockerFragments.get(this.leftRockerNames.get(0));
            this.contentLayout.addView(left_fragment);
            this.currentNames.addAll(this.leftRockerNames);
        }
        if (isRightRocker) {
            this.titleView.setText(R.string.rockerpropertiessetting);
            View right_fragment = this.rightRockerFragments.get(this.rightRockerNames.get(0));
            this.contentLayout.addView(right_fragment);
            this.currentNames.addAll(this.rightRockerNames);
        }
        refreshItemList();
        try {
            this.windowManager.addView(this.panelView, this.windowParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Preselects the tab the key was saved with, translated through indexMap.
        this.handler.obtainMessage(0, this.currentKey.pageIndex, 0).sendToTarget();
    }
}
