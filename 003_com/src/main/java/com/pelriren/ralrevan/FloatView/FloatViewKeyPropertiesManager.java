/*
 * Shows a full-screen overlay window for editing one on-screen key's properties: a column of tabs,
 * and beside it the settings panel of the selected tab. Each panel is a View that implements
 * KBtnPropertiesInterface and is kept in a map keyed by its localized tab label. initData builds
 * these panels once per manager, except the MOBA panel, which showproperties rebuilds on every
 * call. A show method fills itemName, rebuilds the tabs with updateItem, attaches the window, then
 * posts a message. The handler turns the button's pageindex into a tab index and clicks that tab.
 * onItemClick then swaps in the panel and passes it the button together with the page number
 * mapped back from the tab.
 */
package com.pelriren.ralrevan.FloatView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cutils.utils.CUtils;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.fragment.DefineFragment;
import com.pelriren.ralrevan.fragment.FPSFragment;
import com.pelriren.ralrevan.fragment.HongdingyiFragment;
import com.pelriren.ralrevan.fragment.ImportMarcoFragment;
import com.pelriren.ralrevan.fragment.KBtnPropertiesInterface;
import com.pelriren.ralrevan.fragment.KeyboardMOBAFragment;
import com.pelriren.ralrevan.fragment.LeftRockerFragment;
import com.pelriren.ralrevan.fragment.MOBAFragment;
import com.pelriren.ralrevan.fragment.MouseWeightFragment;
import com.pelriren.ralrevan.fragment.NormalKeyFragment;
import com.pelriren.ralrevan.fragment.PerspectiveFragment;
import com.pelriren.ralrevan.fragment.PositionofcharactersFragment;
import com.pelriren.ralrevan.fragment.RightRockerFragment;
import com.pelriren.ralrevan.fragment.RollerFragment;
import com.pelriren.ralrevan.fragment.SlidingScreenFragment;
import com.pelriren.ralrevan.fragment.WASDFragment;
import com.pelriren.ralrevan.fragment.YaqiangFragment;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.prirario.utils.KeyboradButton;
import com.prirario.utils.VariableData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * 用于显示右侧属性设置界面
 */

public class FloatViewKeyPropertiesManager {
    /**
     * Normal-key panels keyed by their localized tab label; the MOBA label (index 2 of
     * normalkeyname) only gets a panel in showproperties, and its type depends on
     * VariableData.DEVICE_TYPE.
     */
    public HashMap<String, View> normalkeypropertiesmapview = new HashMap<>();
    /**
     * Panels for the other key kinds, each keyed by a label from the matching name vector.
     * onItemClick merges all these maps, so a label found in two maps resolves to the entry merged
     * last.
     */
    private HashMap<String, View> leftrockerpropertiesmapview = new HashMap<>();
    private HashMap<String, View> rightrockerpropertiesmapview = new HashMap<>();
    private HashMap<String, View> wasdpropertiesmapview = new HashMap<>();
    private HashMap<String, View> mouseweightpropertiesmapview = new HashMap<>();
    private HashMap<String, View> rollerpropertiesmapview = new HashMap<>();
    private HashMap<String, View> definemapview = new HashMap<>();
    private HashMap<String, View> import_marco=new HashMap<>();
    /**
     * Labels of the tabs now shown, in tab order; a tab's child index in mll equals its index
     * here.
     */
    private Vector<String> itemName = new Vector<>();
    private TextView tv_floatbar;
    private RelativeLayout rl_properties;
    private View root;
    private View back;
    private View tv_save;
    private LinearLayout mll;
    private ScrollView mSv;
    private WindowManager mWm;
    /**
     * Panel opened by the last tab click; the back and save listeners call into it, so they rely
     * on onItemClick having run since the window was shown.
     */
    private KBtnPropertiesInterface kBtnPropertiesInterface;
    private KeyboradButton mKbtn;
    /**
     * Message code for the handler's "click the tab for this page" action.
     */
    private final int Click_LV_ITEM = 0;
    /**
     * Index of the highlighted tab, or -1 when there is none; the show methods reset it so the
     * posted click is never skipped as a repeat.
     */
    private int lastposition = -1;
    private WindowManager.LayoutParams rootlp;
    /**
     * Tab labels per key kind, filled once by initData from string resources.
     */
    private Vector<String> normalkeyname = new Vector<>();
    private Vector<String> leftrockername = new Vector<>();
    private Vector<String> rightrockername = new Vector<>();
    private Vector<String> rollername=new Vector<>();
    private Vector<String> wasdname=new Vector<>();
    private Vector<String> mouseweightname=new Vector<>();
    private Vector<String> definename = new Vector<>();
    private Vector<String> impro_marco_name=new Vector<>();
    private final Context mContext;
    /**
     * Maps the button's page number, as a string, to a tab index; Indexpager holds the reverse.
     * Both are rebuilt on every message because they depend on the device type and on mKbtn.
     */
    private HashMap<String, String> pagerIndex = new HashMap<String, String>();
    private HashMap<String, String> Indexpager = new HashMap<String, String>();
    /**
     * Runs on the main thread, so the tab click happens after the show method that posted it has
     * built the tabs.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            pagerIndex.clear();
            Indexpager.clear();
            // Device type 0 shows all six normal-key tabs, so each page number maps to itself.
            if (VariableData.DEVICE_TYPE == 0) {
                pagerIndex.put("0", "0");
                pagerIndex.put("1", "1");
                pagerIndex.put("2", "2");
                pagerIndex.put("3", "3");
                pagerIndex.put("4", "4");
                pagerIndex.put("5", "5");
            } else if (mKbtn.M == ConfigJNIParser.MROCKER() || mKbtn.M == ConfigJNIParser.MROCKERVISUAL()) {
                pagerIndex.put("0", "0");
                pagerIndex.put("1", "1");
            } else {
                // These tables must mirror the removals in showproperties. Device type 3 drops FPS
                // and MOBA, leaving pages 0, 3, 4, 5 on tabs 0 to 3. Other types drop FPS only,
                // leaving pages 0, 2, 3, 4, 5 on tabs 0 to 4.
                if (VariableData.DEVICE_TYPE == 3) {
                    pagerIndex.put("0", "0");
                    pagerIndex.put("3", "1");
                    pagerIndex.put("4", "2");
                    pagerIndex.put("5", "3");
                } else {
                    pagerIndex.put("0", "0");
                    pagerIndex.put("2", "1");
                    pagerIndex.put("3", "2");
                    pagerIndex.put("4", "3");
                    pagerIndex.put("5", "4");
                }
            }
            // Builds the reverse table so onItemClick can turn a tab position back into a page
            // number.
            Iterator<String> iterator = pagerIndex.keySet().iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                Indexpager.put(pagerIndex.get(next), next);
            }
            // Example: device type 3 with pageindex 4 selects tab 2, which onItemClick maps back
            // to page 4. If pageindex has no entry, get returns null and parseInt throws
            // NumberFormatException.
            if (msg.what == Click_LV_ITEM) {
                int index = Integer.parseInt(pagerIndex.get(msg.arg1 + ""));
                mll.getChildAt(index).performClick();
            }

        }
    };

    /**
     * Builds the window and every panel up front. initLayout must run before initEvent, because
     * the listeners are attached to views that initLayout looks up.
     */
    public FloatViewKeyPropertiesManager(Context mContext) {
        super();
        this.mContext = mContext;
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initLayout(mContext);
        initData(mContext);
        initEvent();

    }

    private void initEvent() {
        // Back removes the window first, then notifies the current panel.
        back.setOnClickListener((v) -> {
            dismisspropertiesView();
            kBtnPropertiesInterface.onBack();
        });
        // Save lets the panel store its values, then reuses the back path to close the window and
        // send onBack.
        tv_save.setOnClickListener((v) -> {
            kBtnPropertiesInterface.save();
            back.performClick();
        });
    }

    /**
     * Switches to the tab at position. A repeat click on the highlighted tab does nothing.
     * Otherwise it restores the old tab's colours and clears the panel area. It then finds the
     * panel by the tab's label in a merge of every panel map and initialises it. Next it passes in
     * the button and the page number that Indexpager maps the position to. Finally it adds the
     * panel and highlights the new tab.
     */
    private void onItemClick(View view, final int position) {
        if (lastposition == position) {
            return;
        }
        System.out.println("lastposition:" + lastposition);
        // 还原上次选中项的背景和文字颜色
        if (lastposition >= 0 && lastposition < mll.getChildCount()) {
            View old = mll.getChildAt(lastposition);
            TextView tv = (TextView) old.findViewById(R.id.tv);
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setTextColor(Color.parseColor("#999999"));
        }

        lastposition = position;
        // Save stays hidden until a panel has been opened.
        tv_save.setVisibility(View.VISIBLE);
        TextView tv_name = (TextView) view.findViewById(R.id.tv);

        Context context = view.getContext();
        String item = itemName.get(position);
        rl_properties.removeAllViews();
        // Right-rocker entries are merged after left-rocker ones. Both maps use the
        // Perspective_mode label, so that label resolves to the right-rocker map's panel for both
        // rockers.
        HashMap<String, View> map = new HashMap<>();
        map.putAll(normalkeypropertiesmapview);
        map.putAll(leftrockerpropertiesmapview);
        map.putAll(rightrockerpropertiesmapview);
        map.putAll(mouseweightpropertiesmapview);
        map.putAll(wasdpropertiesmapview);
        map.putAll(rollerpropertiesmapview);
        map.putAll(definemapview);
        map.putAll(import_marco);
        View view2 = map.get(item);
        // This cast depends on every stored panel being a View that implements
        // KBtnPropertiesInterface.
        kBtnPropertiesInterface = (KBtnPropertiesInterface) view2;
        kBtnPropertiesInterface.init();
        kBtnPropertiesInterface.setKeyboradButton(mKbtn, Integer.parseInt(Indexpager.get(position + "")));
        map.clear();
        rl_properties.addView(view2);
        tv_name.setTextColor(Color.parseColor("#ffffff"));
        tv_name.setBackgroundColor(context.getResources().getColor(R.color.lightblack));
    }

    /**
     * Shows msg as a text view centred at the bottom of the panel area, then removes it after time
     * milliseconds via the main-thread handler. textSize is in scaled pixels, TextView's default
     * unit.
     */
    private void showToast(final String msg, final int time, int color, int textSize, int BottomMargin) {
        final TextView tvtoast = new TextView(root.getContext());
        tvtoast.setText(msg);
        tvtoast.setTextSize(textSize);
        tvtoast.setTextColor(color);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = BottomMargin;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvtoast.setLayoutParams(layoutParams);
        rl_properties.addView(tvtoast);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rl_properties.removeView(tvtoast);
            }
        }, time);
    }


    /**
     * Fills the label vectors from string resources and creates one panel per label. It returns at
     * once if the normal-key labels already exist, so panels are never built twice. The MOBA label
     * gets no panel here.
     */
    private void initData(Context mContext) {
        if (normalkeyname.size() > 0) {
            return;
        }
        String string = mContext.getString(R.string.normalkey);
        normalkeyname.add(string);
        string = mContext.getString(R.string.FPS);
        normalkeyname.add(string);
        string = mContext.getString(R.string.moba);
        normalkeyname.add(string);
        string = mContext.getString(R.string.slidingscreen);
        normalkeyname.add(string);
        string = mContext.getString(R.string.yaqiangmodel);
        normalkeyname.add(string);
        string = mContext.getString(R.string.hongdingyi);
        normalkeyname.add(string);
        wasdname.add("WASD");
        String s;
        s = mContext.getString(R.string.shubiaoshijiao);
        String string1 = mContext.getString(R.string.position_of_characters);
        mouseweightname.add(s);
        mouseweightname.add(string1);
        // Both rocker kinds reuse the Perspective_mode label s1 as their second tab, but each map
        // gets its own PerspectiveFragment.
        s = mContext.getString(R.string.left_rocker);
        String s1=mContext.getString(R.string.Perspective_mode);
        leftrockername.add(s);
        leftrockername.add(s1);
        s=mContext.getString(R.string.right_rocker);
        rightrockername.add(s);
        rightrockername.add(s1);
        s=mContext.getString(R.string.rollerkey);
        rollername.add(s);
        s=mContext.getString(R.string.properties);
        definename.add(s);
        s=mContext.getString(R.string.import_macro);
        impro_marco_name.add(s);
        normalkeypropertiesmapview.put(normalkeyname.get(0), new NormalKeyFragment(mContext));
        normalkeypropertiesmapview.put(normalkeyname.get(1), new FPSFragment(mContext));
        normalkeypropertiesmapview.put(normalkeyname.get(3), new SlidingScreenFragment(mContext));
        normalkeypropertiesmapview.put(normalkeyname.get(4), new YaqiangFragment(mContext));
        normalkeypropertiesmapview.put(normalkeyname.get(5), new HongdingyiFragment(mContext));
        wasdpropertiesmapview.put("WASD", new WASDFragment(mContext));
        mouseweightpropertiesmapview.put(mouseweightname.get(0), new MouseWeightFragment(mContext));
        mouseweightpropertiesmapview.put(mouseweightname.get(1), new PositionofcharactersFragment(mContext));
        // 摇杆
        leftrockerpropertiesmapview.put(leftrockername.get(0), new LeftRockerFragment(mContext));
        leftrockerpropertiesmapview.put(leftrockername.get(1), new PerspectiveFragment(mContext));
        rightrockerpropertiesmapview.put(rightrockername.get(0), new RightRockerFragment(mContext));
        rightrockerpropertiesmapview.put(rightrockername.get(1), new PerspectiveFragment(mContext));
        rollerpropertiesmapview.put(rollername.get(0), new RollerFragment(mContext));
        definemapview.put(definename.get(0), new DefineFragment(mContext));
        import_marco.put(impro_marco_name.get(0),new ImportMarcoFragment(mContext));

    }

    /**
     * Inflates the overlay layout, looks up its parts, and prepares the window parameters that
     * every show method passes to addView.
     */
    private void initLayout(Context mContext) {
        root = View.inflate(mContext, R.layout.floatview_properties, null);
        back = root.findViewById(R.id.tv_back);
        tv_floatbar = (TextView) root.findViewById(R.id.tv_floatbar);
        tv_save = root.findViewById(R.id.tv_save);
        mll = (LinearLayout) root.findViewById(R.id.ll);
        mSv = (ScrollView) root.findViewById(R.id.sv);
        rl_properties = (RelativeLayout) root.findViewById(R.id.rl_properties);
        rootlp = new WindowManager.LayoutParams();
        // On API 19 and later an application helper adjusts rootlp; on API 28 and later the
        // platform short-edges cutout mode is set as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // API 26 and later require TYPE_APPLICATION_OVERLAY for overlay windows; older versions
        // use TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        rootlp.format = PixelFormat.RGBA_8888;
        // 设置window flags
        rootlp.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The window fills the screen, and because FLAG_NOT_FOCUSABLE is set it never takes key
        // input focus.
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Opens the window for kb. It picks the key kind from kb.keyname_icon, sets the title and
     * first panel, and fills itemName with that kind's tabs. It then rebuilds the tabs, attaches
     * the window, and posts the click for kb.pageindex.
     */
    public void showproperties(KeyboradButton kb) {
        // Reset so the posted click always passes onItemClick's repeat check.
        lastposition = -1;
        mKbtn = kb;
        rl_properties.removeAllViews();
        itemName.clear();

        boolean isrocker = CUtils.strcmp(kb.keyname_icon, "ic_roller");
        boolean iswasd = CUtils.strcmp(kb.keyname_icon, "ic_fangxiangjian");
        boolean ismouse = CUtils.strcmp(kb.keyname_icon, "ic_mouse");
        boolean isleftrocker = CUtils.strcmp(kb.keyname_icon, "ic_rocker_l");
        boolean isrightrocker = CUtils.strcmp(kb.keyname_icon, "ic_rocker_r");
        // Any icon other than these five is treated as a normal key.
        if (isrocker || isleftrocker || isrightrocker || iswasd || ismouse) {

        } else {
            // The MOBA panel is replaced on each call, so its type follows the current device
            // type.
            if (VariableData.DEVICE_TYPE==0){
                normalkeypropertiesmapview.put(normalkeyname.get(2), new KeyboardMOBAFragment(mContext));
            }else{
                normalkeypropertiesmapview.put(normalkeyname.get(2), new MOBAFragment(mContext));
            }
            // Strips every occurrence of "ic_" and "handle_", then maps known icon names to key
            // text; unmatched names keep the stripped text. Example: "ic_f_five" becomes "f_five",
            // then "F5"; "ic_q" becomes "q" and is shown as "Q".
            String nametext = kb.keyname_icon.replace("ic_", "").replace("handle_", "");
            // 图标名转换为按键显示文字
            switch (nametext) {
                case "zuohuaxian":
                    nametext = "/";
                    break;
                case "youhuaxian":
                    nametext = "\\";
                    break;
                case "jianhao":
                    nametext = "-";
                    break;
                case "bolang":
                    nametext = "~";
                    break;
                case "f_five":
                    nametext = "F5";
                    break;
                case "f_four":
                    nametext = "F4";
                    break;
                case "f_nine":
                    nametext = "F9";
                    break;
                case "fenhao":
                    nametext = ";";
                    break;
                case "f_eleven":
                    nametext = ("F11");
                    break;
                case "f_eight":
                    nametext = ("F8");
                    break;
                case "f_seven":
                    nametext = ("F7");
                    break;
                case "f_three":
                    nametext = ("F3");
                    break;
                case "kongge":
                    nametext = mContext.getString(R.string.space);

                    break;
                case "win_menu":
                    nametext = "Window";
                    break;
                case "mouse_zhongshang":
                    nametext=mContext.getString(R.string.mouse_side_up);
                    break;
                case "f_twelve":
                    nametext = ("F12");
                    break;
                case "clear_back":
                    nametext = mContext.getString(R.string.delete);
                    break;
                case "up":
                    nametext = "\u2191";

                    break;
                case "one":
                    nametext = "1";

                    break;
                case "six":
                    nametext = "6";
                    break;
                case "two":
                    nametext = "2";
                    break;
                case "down":
                    nametext = "\u2193";

                    break;
                case "five":
                    nametext = "5";

                    break;
                case "four":
                    nametext = "4";

                    break;
                case "left":
                    nametext = "\u2190";

                    break;
                case "nine":
                    nametext = "9";

                    break;
                case "eight":
                    nametext = "8";
                    break;
                case "f_one":
                    nametext = ("F1");
                    break;
                case "f_six":
                    nametext = ("F6");
                    break;
                case "f_ten":
                    nametext = ("F10");
                    break;
                case "f_two":
                    nametext = ("F2");
                    break;
                case "juhao":
                    nametext = ".";
                    break;
                case "right":
                    nametext = "\u2192";
                    break;
                case "seven":
                    nametext = "7";
                    break;
                case "three":
                    nametext = "3";
                    break;
                case "lsthift":
                    nametext = "lshift";
                    break;
                case "mouse_zhongxia":
                    nametext=(mContext.getString(R.string.mouse_side_down));
                    break;
                case "mouse_left":
                    nametext = ((mContext.getString(R.string.mouse_left)));
                    break;

                case "mouse_right":
                    nametext = mContext.getString(R.string.mouse_right);

                    break;
                case "mouse_zhong":
                    nametext = mContext.getString(R.string.mouse_middle);

                    break;
                case "zhongkuohao_l":
                    nametext="[";
                    break;
                case "zhongkuohao_r":
                    nametext="]";
                    break;
                case "denghao":
                    nametext = "=";
                    break;
            }
            // Title is the uppercased key text followed by the localized settings suffix.
            tv_floatbar.setText(nametext.toUpperCase() + " " + tv_floatbar.getResources().getString(R.string.keypropertiessetting));
            View v = normalkeypropertiesmapview.get(normalkeyname.get(0));
            rl_properties.addView(v);
            itemName.addAll(normalkeyname);
            // Removing index 2 before index 1 drops MOBA and then FPS. The reverse order would
            // shift MOBA to index 1 and remove the sliding-screen tab instead. The result must
            // match the handler's pagerIndex tables.
            if (VariableData.DEVICE_TYPE == 3) {
                itemName.remove(2);
                itemName.remove(1);
            } else if (VariableData.DEVICE_TYPE != 0) {
                itemName.remove(1);
            }
        }
        if (isrocker) {
            tv_floatbar.setText(R.string.rollerpropertiessetting);
            View v = rollerpropertiesmapview.get(rollername.get(0));
            rl_properties.addView(v);
            itemName.addAll(rollername);
        }
        if (iswasd) {
            tv_floatbar.setText(tv_floatbar.getResources().getString(R.string.wasd) + " " + tv_floatbar.getResources().getString(R.string.keypropertiessetting));
            View v = wasdpropertiesmapview.get(wasdname.get(0));
            rl_properties.addView(v);
            itemName.addAll(wasdname);
        }
        // No panel is added for the mouse here; the area stays empty until the posted click opens
        // one.
        if (ismouse) {
            tv_floatbar.setText(tv_floatbar.getResources().getString(R.string.shubiaoshijiao) + " " + tv_floatbar.getResources().getString(R.string.keypropertiessetting));
            itemName.addAll(mouseweightname);
        }
        if (isleftrocker) {
            tv_floatbar.setText(R.string.rockerpropertiessetting);
            View v = leftrockerpropertiesmapview.get(leftrockername.get(0));
            rl_properties.addView(v);
            itemName.addAll(leftrockername);
        }
        if (isrightrocker) {
            tv_floatbar.setText(R.string.rockerpropertiessetting);
            View v = rightrockerpropertiesmapview.get(rightrockername.get(0));
            rl_properties.addView(v);
            itemName.addAll(rightrockername);
        }
        updateItem();
        // If the window can't be added, for example because root is already attached, the
        // exception is only printed and the tabs still update in place.
        try {
            mWm.addView(root, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Queued to the main-thread handler, which clicks the tab mapped from pageindex.
        mHandler.obtainMessage(Click_LV_ITEM, mKbtn.pageindex, 0).sendToTarget();
    }

    /**
     * Rebuilds one tab per itemName entry, in order. Each listener captures its own index, so
     * onItemClick receives the tab position.
     */
    private void updateItem() {
        mll.removeAllViews();
        for (int i = 0; i < itemName.size(); i++) {
            String name = itemName.get(i);
            View listitem = LayoutInflater.from(mContext).inflate(R.layout.listitem, null);
            TextView tv = (TextView) listitem.findViewById(R.id.tv);
            tv.setText(name);
            mll.addView(listitem);
            final int finalI = i;
            listitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, finalI);
                }
            });
        }
    }

    /**
     * Removes the overlay. If root is not attached, removeView throws IllegalArgumentException,
     * which is only printed.
     */
    public void dismisspropertiesView(){

            try {
                mWm.removeView(root);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
    }
    /**
     * Opens the window with the single define tab and panel; the title keeps whatever the previous
     * show method set.
     */
    public void showDefine(KeyboradButton kb){
        lastposition=-1;
        mKbtn=kb;
        rl_properties.removeAllViews();
        rl_properties.addView(definemapview.get(definename.get(0)));
        itemName.clear();
        itemName.addAll(definename);
        updateItem();
        try {
            mWm.addView(root, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.obtainMessage(Click_LV_ITEM, mKbtn.pageindex, 0).sendToTarget();

    }
    /**
     * Opens the window with the single import-macro tab. The posted click always uses page 0,
     * which every pagerIndex table maps to tab 0.
     */
    public void showimportmacro(KeyboradButton kb){
        tv_floatbar.setText(R.string.import_macro);

        lastposition=-1;
        mKbtn=kb;
        rl_properties.removeAllViews();
        rl_properties.addView(import_marco.get(impro_marco_name.get(0)));
        itemName.clear();
        itemName.addAll(impro_marco_name);
        updateItem();
        try {
            mWm.addView(root, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.obtainMessage(Click_LV_ITEM, 0, 0).sendToTarget();

    }
}
