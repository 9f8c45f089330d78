/*
 * Shows a full-screen overlay window from a background service that lists game key-mapping configs
 * in two tabs, official (flag 1) and user (flag 2), and lets the user switch, delete, activate or
 * upload them. show() loads data, wires the listeners and adds the window, in that order. initData
 * picks the starting tab from the config in use and asks the active link to fill the list through
 * the IAdapter callbacks: USB when connected, otherwise Bluetooth if connected. An "ActiveConfig"
 * broadcast or a commit button writes the config through that link, and WriteConfigState receives
 * the result. In commit builds the written file is then read from local storage and uploaded on
 * one background thread.
 */
package com.pelriren.ralrevan.FloatView;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyunoss.utils.AliyunOSS;
import com.pelriren.ralrevan.Interface.IAdapter;
import com.pelriren.ralrevan.Interface.IWriteConfigStateEvent;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.adapter.SelectConfigAdapter;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.service.FloatViewManagerService;
import com.pelriren.ralrevan.service.USBManagerService;
import com.pelriren.ralrevan.widget.MyPopWindow;
import com.pelriren.geekgamerbluetoothnative.utils.LocalConfigsManager;
import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigsManager;
import com.prirario.utils.BLEDataPackage;
import com.prirario.utils.FinalData;
import com.prirario.utils.GameConfigProperties;
import com.prirario.utils.IOUtils;
import com.prirario.utils.KeyboradButton;
import com.prirario.utils.LanguageEnvironment;
import com.prirario.utils.VariableData;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the list sink for the link services (IAdapter) and as the listener for config-write
 * results (IWriteConfigStateEvent). One instance is reused across show/dismiss cycles, so initData
 * resets the per-show flags.
 */
public class FloatViveSelectConfigsManager implements IWriteConfigStateEvent, IAdapter {

    Service mContext;
    private WindowManager mWm;
    private WindowManager.LayoutParams enterlp;
    /**
     * A new receiver is registered in initData on every show, and dismiss unregisters it.
     */
    private ActiveConfigReceiver activeConfigReceiver;

    /**
     * The delete confirmation dialog is added as its own overlay window with enterlp, on top of
     * root.
     */
    private View mEnter_dialog;
    private TextView mTv_official_config;
    private TextView mTv_my_config;

    /**
     * Popup opened by a long press; only its delete entry stays visible.
     */
    private MyPopWindow mPopWindow;
    private ListView mLv;
    private RelativeLayout root;
    private WindowManager.LayoutParams rootlp;
    /*  此标志位,1表示当前SelectConfig显示为官方COnfig,2表示当前显示为用户Config*/
    private int flag = 1;
    /**
     * List position of the row picked for deletion, which is passed to deleteLocalConfig; it is
     * reset to -1 when the long-pressed row is an official config.
     */
    private int longclickindex = -1;
    /**
     * Private copy of the latest touch on the list, used to place the popup under the finger; null
     * until the first touch.
     */
    private MotionEvent motionEvent = null;
    /**
     * Set by WriteConfigState. While true, ActiveConfig ignores further requests until initData
     * clears it on the next show.
     */
    private boolean isWriteConfigSuccess = false;
    /**
     * Set when the config in use is deleted, so that back() clears the use config on the device.
     */
    private boolean delete_using = false;
    /**
     * True from the start of a write until WriteConfigState reports, so overlapping ActiveConfig
     * calls are dropped.
     */
    private boolean activing = false;
    private GameConfigProperties delete_item;
    BlueToothManagerService btmservice;
    USBManagerService USBManagerService;
    private TextView toast_tv;
    private FloatViewManagerService fvmservice;
    /**
     * Commit sets iscommit and mCommit_path before it calls ActiveConfig; the upload task reads
     * them after a successful write.
     */
    private boolean iscommit = false;
    private String mCommit_path = "";
    /**
     * Single-thread executor, so uploads run one at a time and in the order they were requested.
     */
    private ExecutorService commitThread = Executors.newSingleThreadExecutor();

    /**
     * Only builds the window parameters and inflates the views; data, listeners and the receiver
     * are attached in show().
     */
    public FloatViveSelectConfigsManager(Service mContext) {
        this.mContext = mContext;
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initLayout();
        initView();
    }

    /**
     * The link services may call this from a worker thread, so the adapter is set through the main
     * looper, where ListView must be touched.
     */
    @Override
    public void setListViewAdapter(BaseAdapter adapter) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLv.setAdapter(adapter);
            }
        });
    }

    /**
     * Posted to the main looper for the same reason: refreshing the adapter redraws the ListView.
     */
    @Override
    public void notifyDataSetChanged(BaseAdapter adapter) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Builds two full-screen overlay parameter sets: one for the config list (root) and one for
     * the delete dialog.
     */
    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 19)
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);

        // On API 28 and up, lets the window extend into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // API 26 and up needs TYPE_APPLICATION_OVERLAY for a window shown from a service; older
        // APIs use the legacy system type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        rootlp.format = PixelFormat.RGBA_8888;
        /**
         * FLAG_NOT_TOUCH_MODAL可以四处触摸，FLAG_WATCH_OUTSIDE_TOUCH可以外部触摸
         */
        rootlp.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        rootlp.gravity = Gravity.CENTER;
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;


        enterlp = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 19)
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(enterlp);

        if (Build.VERSION.SDK_INT >= 28) {
            enterlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            enterlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        enterlp.format = PixelFormat.RGBA_8888;
        // Without FLAG_NOT_TOUCH_MODAL and at full-screen size, the dialog window takes every
        // touch, so the list below can't be used until the dialog is removed.
        enterlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        enterlp.gravity = Gravity.CENTER;
        enterlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        enterlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Runs on every show; setting a listener again replaces the one set before.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        FloatViveSelectConfigsManager manager = this;

        // Acts only when switching from the user tab, so repeated taps don't reload. It reloads
        // the list for tab 1 through the active link and swaps the tab colours.
        mTv_official_config.setOnClickListener(v -> {
            if (manager.flag == 2) {
                manager.flag = 1;
                // USB takes precedence: the Bluetooth service is used only while USB is not
                // connected.
                if (VariableData.Ble_connected && !VariableData.USB_Connect) {
                    manager.btmservice.loadConfigData(manager.flag);
                }
                if (VariableData.USB_Connect) {
                    manager.USBManagerService.loadConfigData(manager.flag);
                }
                manager.mTv_my_config.setTextColor(manager.mContext.getResources()
                        .getColor(R.color.dark));
                manager.mTv_official_config.setTextColor(manager.mContext.getResources()
                        .getColor(android.R.color.background_light));
            }
        });

        // Mirror of the official-tab handler: it switches from tab 1 to tab 2 and reloads.
        mTv_my_config.setOnClickListener(v -> {
            if (manager.flag == 1) {
                manager.flag = 2;
                if (VariableData.Ble_connected && !VariableData.USB_Connect) {
                    manager.btmservice.loadConfigData(manager.flag);
                }
                if (VariableData.USB_Connect) {
                    manager.USBManagerService.loadConfigData(manager.flag);
                }
                manager.mTv_official_config.setTextColor(manager.mContext.getResources()
                        .getColor(R.color.dark));
                manager.mTv_my_config.setTextColor(manager.mContext.getResources()
                        .getColor(android.R.color.background_light));

            }
        });

        // In the user tab the last row starts a new custom config. The row closes this window,
        // clears the keyboard manager's data and cache, marks the config as new and shows the
        // keyboard editor.
        mLv.setOnItemClickListener((parent, view, position, id) -> {
            if (manager.flag == 2 && position == manager.mLv.getCount() - 1) {
                manager.fvmservice.getFloatViewKeyBoradManager()
                        .openSelectConfig(false);
                manager.dismiss();
                //清除上中下键
                VariableData.upGUNPA = null;
                FloatViewKeyBoradManager floatViewKeyBoradManager = manager.fvmservice.getFloatViewKeyBoradManager();
                floatViewKeyBoradManager.clearData();
                floatViewKeyBoradManager.clearcacheData();
                floatViewKeyBoradManager.setNewConfig(true);
                floatViewKeyBoradManager.showKeyboard(true, true);
                //自定義配置
                new Thread(){
                    @Override
                    public void run() {
                        // Runs on a separate thread so the link write doesn't block the UI thread.
                        if(VariableData.Ble_connected&&!VariableData.USB_Connect){
                            manager.btmservice.sendBleData(BLEDataPackage.open_receiver_keyboard_data);

                        }
                        if(VariableData.USB_Connect){
                            manager.USBManagerService.WriteData(BLEDataPackage.open_receiver_keyboard_data);
                        }
                    }
                }.start();
                return;
            }
            // Every other row asks the active link to make that position the config in use.
            if (VariableData.Ble_connected && !VariableData.USB_Connect) {
                manager.btmservice.changeusing(position);
            }
            if (VariableData.USB_Connect) {
                manager.USBManagerService.changeusing(position);
            }
        });

        // The last row can't be deleted. Returning false leaves the long press unconsumed.
        mLv.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position == manager.mLv.getCount() - 1) {
                return false;
            }
            manager.delete_item = ((SelectConfigAdapter) manager.mLv.getAdapter()).getItem(position);
            final int pos = position;
            // Config IDs at or below 2^30−1 (1073741823) count as official and can't be deleted;
            // IDs of 1073741824 and above are user configs, matching the tab choice in initData.
            if (manager.delete_item.configid <= 1024 * 1024 * 1024 - 1) {
                manager.longclickindex = -1;
                return false;
            }
            // The popup is placed from the last touch, so nothing is shown if no touch has been
            // recorded yet.
            if (manager.motionEvent == null) {
                return false;
            }
            manager.longclickindex = pos;
            int popWidth = manager.mPopWindow.getWidth();
            int popHeight = manager.mPopWindow.getHeight();
            // Centres the popup on the finger and places it just above. For example, a touch at
            // x=500 with a popup width of 400 puts the left edge at 300.
            manager.mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                    (int) manager.motionEvent.getX() - popWidth / 2,
                    (int) manager.motionEvent.getY() - popHeight);
            return true;
        });

        // MotionEvent.obtain copies the event because the framework reuses the original; the
        // previous copy is recycled first. Returning false lets the list still scroll and handle
        // clicks.
        mLv.setOnTouchListener((v, event) -> {
            if (manager.motionEvent != null) {
                manager.motionEvent.recycle();
            }
            manager.motionEvent = MotionEvent.obtain(event);

            return false;
        });

        // Only the delete entry leads on, and it opens the confirmation dialog as a second
        // overlay.
        mPopWindow.addIPopWindowItemClickListener(v -> {
            manager.mPopWindow.dismiss();
            if (v.getId() == R.id.tv_delete) {
                manager.mWm.addView(manager.mEnter_dialog, manager.enterlp);
            }
        });

        //删除
        (mEnter_dialog.findViewById(R.id.tv_dialog_positive)).setOnClickListener(v -> {
            // Deleting the config in use also drops the cached use config and sets delete_using,
            // so back() later clears it on the device.
            if (manager.delete_item.isusing) {
                manager.delete_using = true;
                VariableData.useGcp = null;
            }

            if (VariableData.Ble_connected && !VariableData.USB_Connect) {
                // Deletes by the position stored in the long-press handler.
                manager.btmservice.deleteLocalConfig(manager.longclickindex);
            }

            if (VariableData.USB_Connect) {
                manager.USBManagerService.deleteLocalConfig(manager.longclickindex);
            }

            manager.mWm.removeView(manager.mEnter_dialog);
        });

        //取消
        (mEnter_dialog.findViewById(R.id.tv_dialog_negative)).setOnClickListener(v -> {
            manager.mWm.removeView(manager.mEnter_dialog);
        });

        //返回
        root.findViewById(com.pelriren.ralrevan.debug.R.id.iv_back).setOnClickListener(v -> manager.back());

        //提交官方配置
        root.findViewById(R.id.CommitOfficialConfig).setOnClickListener(v -> manager.CommitOfficialConfig());

        //提交定义配置
        root.findViewById(R.id.CommitMarcoConfig).setOnClickListener(v -> manager.CommitMarcoConfig());


    }

    /**
     * Inflates the list window and the confirmation dialog. The commit buttons appear only in the
     * two commit package builds: the base commit package shows both buttons, and the ".user"
     * package shows only the official one.
     */
    private void initView() {
        root = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.floatview_select_config, null);
        mEnter_dialog = View.inflate(mContext, R.layout.dialog_enter, null);
        TextView textView = mEnter_dialog.findViewById(R.id.tv_dialog_title);
        textView.setText(R.string.delete_or_not);

        mLv = (ListView) root.findViewById(R.id.lv_configs);
        //只有提交配置程序时，此两个才要显示(官方提交)
        String packagename = mContext.getPackageName();
        if (packagename.equals("com.pelriren.ralrevan.commitconfig")) {
            root.findViewById(R.id.CommitOfficialConfig).setVisibility(View.VISIBLE);
            root.findViewById(R.id.CommitMarcoConfig).setVisibility(View.VISIBLE);
        } else if (packagename.equals("com.pelriren.ralrevan.commitconfig.user")) {
            root.findViewById(R.id.CommitOfficialConfig).setVisibility(View.VISIBLE);
        }
        mTv_official_config = (TextView) root.findViewById(R.id.tv_official_config);
        mTv_my_config = (TextView) root.findViewById(R.id.tv_my_config);

        // The to-top entry is hidden, but both ids are still passed to the popup.
        View contentView = View.inflate(mContext, R.layout.pop_top_delete_view, null);
        contentView.findViewById(R.id.tv_toTop).setVisibility(View.GONE);
        mPopWindow = new MyPopWindow(contentView, new int[]{R.id.tv_toTop, R.id.tv_delete}, 400, ViewGroup.LayoutParams.WRAP_CONTENT, false);

    }

    /**
     * Resets the per-show flags, merges the official and local config lists, and finds the config
     * used by the current game so the matching tab opens first.
     */
    private void initData() {

        isWriteConfigSuccess = false;
        delete_using = false;
        RalreVan application = (RalreVan) mContext.getApplication();
        OfficialConfigsManager ocm = new OfficialConfigsManager();
        LocalConfigsManager lcm = new LocalConfigsManager();
        Vector<GameConfigProperties> gcp_list = ocm.getOfficialConfigsInfo(application,
                LanguageEnvironment.getCountry(), LanguageEnvironment.getLanguage(), true);

        List<GameConfigProperties> local_configs = lcm.getLocalConfigsInfo(application, true);
        gcp_list.addAll(local_configs);
        GameConfigProperties usinggcp = null;


        // The cached use config is kept only if its package matches the current game. Otherwise
        // the first matching entry marked isusing is taken.
        if (VariableData.useGcp == null) {
            for (GameConfigProperties gcp : gcp_list) {
                // Appending a dot before contains() matches package prefixes. For example, game
                // "com.x.y" becomes "com.x.y.", which contains both "com.x.y" and "com.x".
                if (("" + VariableData.USE_PACKAGENAME + ".").contains(gcp.packagename) && gcp.isusing) {
                    usinggcp = gcp;
                    break;
                }
            }
        } else if (!("" + VariableData.USE_PACKAGENAME + ".").contains(VariableData.useGcp.packagename)) {
            for (GameConfigProperties gcp : gcp_list) {
                if (("" + VariableData.USE_PACKAGENAME + ".").contains(gcp.packagename) && gcp.isusing) {
                    usinggcp = gcp;
                    break;
                }
            }
        } else {
            usinggcp = VariableData.useGcp;
        }
        // If no config is found, flag and the tab colours keep their values from the previous
        // show.
        if (usinggcp != null) {
            if (usinggcp.configid > 1024 * 1024 * 1024 - 1) {
                flag = 2;
                mTv_official_config.setTextColor(mContext.getResources().getColor(R.color.dark));
                mTv_my_config.setTextColor(mContext.getResources().getColor(android.R.color.background_light));

            } else {
                flag = 1;
                mTv_my_config.setTextColor(mContext.getResources().getColor(R.color.dark));
                mTv_official_config.setTextColor(mContext.getResources().getColor(android.R.color.background_light));
            }
        }

        btmservice = application.getBtmservice();
        USBManagerService = application.getUSBManagerService();

        fvmservice = application.getFvmservice();
        // Registers this object as the list callback with the active link, then loads the current
        // tab.
        if (VariableData.Ble_connected && !VariableData.USB_Connect) {
            btmservice.initSelectConfigLoadDataRunnable(mContext, this);
            btmservice.loadConfigData(flag);
        }
        if (VariableData.USB_Connect) {
            USBManagerService.initSelectConfigLoadDataRunnable(mContext, this);
            USBManagerService.loadConfigData(flag);
        }


        // Broadcasts with action "ActiveConfig" trigger ActiveConfig while the window is shown.
        activeConfigReceiver = new ActiveConfigReceiver();
        IntentFilter filter = new IntentFilter("ActiveConfig");
        mContext.registerReceiver(activeConfigReceiver, filter);
    }

    /**
     * Closes the window, returns to the root menu, then decides between reopening the keyboard
     * editor and passing no config to the link's writeUseConfig. When no game package is set, it
     * stops before touching the device.
     */
    private void back() {
        FloatViewKeyBoradManager fvkbm = fvmservice.getFloatViewKeyBoradManager();
        fvkbm.openSelectConfig(false);
        dismiss();
        fvmservice.getFloatMenuManager().showRootMenu();
        if (TextUtils.isEmpty(VariableData.USE_PACKAGENAME)) {
            return;
        }
        if (VariableData.useGcp != null) {
            // Taken as a whole, this condition is true whenever delete_using is set, so deleting
            // the config in use clears it on the device.
            if ((delete_item != null && delete_item.isusing && delete_using) || delete_using) {
                delete_using = false;
                VariableData.useGcp = null;
                if (VariableData.Ble_connected && !VariableData.USB_Connect) {
                    btmservice.writeUseConfig(null, 0);
                }
                if (VariableData.USB_Connect) {
                    USBManagerService.writeUseConfig(null, 0);
                }
            } else {
                // With more than one button, the keyboard is shown and nothing is written. With no
                // buttons, no config is written.
                Set<KeyboradButton> keyboradButtons = fvkbm.getKeyboradButtons();
                if (keyboradButtons.size() > 1) {
                    fvkbm.showKeyboard(false, false);
                } else if (keyboradButtons.size() == 1) {
                    // With exactly one button, the write below is reached only if the set contains
                    // each of upGUNPA, middleGUNPA and downGUNPA; otherwise the keyboard is shown.
                    if (!keyboradButtons.contains(VariableData.upGUNPA)
                            || !keyboradButtons.contains(VariableData.middleGUNPA)
                            || !keyboradButtons.contains(VariableData.downGUNPA)) {
                        fvkbm.showKeyboard(false, false);
                        return;
                    }
                    if (VariableData.Ble_connected && !VariableData.USB_Connect) {
                        btmservice.writeUseConfig(null, 0);
                    }
                    if (VariableData.USB_Connect) {
                        USBManagerService.writeUseConfig(null, 0);
                    }
                } else {
                    if (VariableData.Ble_connected && !VariableData.USB_Connect) {
                        btmservice.writeUseConfig(null, 0);
                    }
                    if (VariableData.USB_Connect) {
                        USBManagerService.writeUseConfig(null, 0);
                    }
                }
            }


        } else {
            // With no cached use config, the link is always told that no config is in use.
            if (VariableData.Ble_connected && !VariableData.USB_Connect) {
                btmservice.writeUseConfig(null, 0);
            }
            if (VariableData.USB_Connect) {
                USBManagerService.writeUseConfig(null, 0);
            }
        }
    }

    /**
     * Called from the broadcast receiver or from Commit. It marks a write as in progress before
     * calling writeConfig; the link reports back through WriteConfigState.
     */
    public void ActiveConfig() {
        if (activing) {
            return;
        }
        if (isWriteConfigSuccess) {
            return;
        }
        if (VariableData.Ble_connected && !VariableData.USB_Connect) {
            activing = true;
            btmservice.writeConfig(this);
        }
        if (VariableData.USB_Connect) {
            activing = true;
            USBManagerService.writeConfig(this);
        }
    }

    /**
     * May arrive off the UI thread, so the window changes are posted to the main looper. On
     * success the window closes and the root menu shows. The upload task is queued on every call
     * but does work only after a successful write with a commit pending.
     */
    @Override
    public void WriteConfigState(boolean b, String msg) {
        activing = false;
        isWriteConfigSuccess = b;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (b) {
                fvmservice.getFloatMenuManager().showRootMenu();
                dismiss();
            }
        });
        commitThread.execute(() -> {
            if (b && iscommit) {
                // Cleared first, so one commit request gives at most one upload.
                iscommit = false;
                GameConfigProperties usinggcp = VariableData.useGcp;
                try {
                    // Remote key built from a fixed folder, the commit folder and the config name.
                    // For example, commit folder "define_config" and name "A" give
                    // "android_official_config_v2/define_config/A".
                    String serverconfigpath = "/android_official_config_v2".replace("/", "") + "/" + mCommit_path + "/" + usinggcp.configname;
                    String configpath = FinalData.getDataPath(mContext) + "/my_configs";
                    String pkgenamepath = configpath + "/" + usinggcp.packagename;
                    String countrypath = pkgenamepath + "/" + LanguageEnvironment.getCountry();
                    String langpath = countrypath + "/" + LanguageEnvironment.getLanguage();
                    // The local file name is "<name> <id> <device type>", stored under
                    // my_configs/<package>/<country>/<language>. For example, name "A", ID
                    // 1073741824 and device type 3 give "A 1073741824 3".
                    File localconfigpath = new File(langpath, usinggcp.configname + " " + usinggcp.configid + " " + (int) VariableData.DEVICE_TYPE);
                    IOUtils ioUtils = new IOUtils(langpath, localconfigpath.getName());
                    InputStream istream = ioUtils.getIstream();
                    byte[] data = ioUtils.readIO(istream);
                    istream.close();
                    ioUtils.release();
                    AliyunOSS ossutil = new AliyunOSS(mContext, "https://oss-cn-shenzhen.aliyuncs.com");
                    // This local boolean holds the upload result and is separate from the iscommit
                    // field; the result is shown as a toast on the main thread.
                    boolean iscommit = ossutil.commitFile("usbdata", serverconfigpath.trim(), data);
                    System.out.println("serverconfigpath:" + serverconfigpath);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MyToast.makeText(mContext, iscommit ? R.string.commit_success : R.string.commit_fail, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /***
     * 提交官方配置
     */
    public void CommitOfficialConfig() {
        // The commit ".user" build uploads into its own folder; all others use "config".
        String packagename = mContext.getPackageName();
        String officalfolder = "config";
        if (packagename.contains("com.pelriren.ralrevan.commitconfig.user")) {
            officalfolder = "kehu_commit_config";
        }
        Commit(officalfolder);
    }

    /***
     * 提交定义配置
     */
    public void CommitMarcoConfig() {
        Commit("define_config");
    }

    /**
     * Refuses when the active link's list is on the official tab, showing an in-window message for
     * 500 ms. Otherwise it stores the folder, marks a commit as pending and starts activation.
     */
    private void Commit(String path) {
        if (VariableData.Ble_connected && btmservice.mSelectConfigLoadDataRunnable.flag == 1) {
            ToastID(R.string.Official_Config_cannot_commit, 500);
            return;
        }
        if (VariableData.USB_Connect && USBManagerService.mSelectConfigLoadDataRunnable.flag == 1) {
            ToastID(R.string.Official_Config_cannot_commit, 500);
            return;
        }
        this.mCommit_path = path;
        iscommit = true;
        ActiveConfig();
    }

    /**
     * initData registers the receiver and loads the list before the listeners are set and the
     * window is added.
     */
    public void show() {
        initData();
        initEvent();
        mWm.addView(root, rootlp);
    }

    /**
     * Called from back(), from the new-config row and after a successful write; any exception from
     * unregistering or removing the window is caught and printed.
     */
    public void dismiss() {
        try {
            mContext.unregisterReceiver(activeConfigReceiver);
            activeConfigReceiver = null;
            mWm.removeView(root);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void LoadDataFinish() {
    }

    /***
     * 激活配置
     */
    class ActiveConfigReceiver extends BroadcastReceiver {

        /**
         * Registered without a handler, so this runs on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ActiveConfig();
        }
    }


    /**
     * Shows a short message as a text view inside the root window. Any earlier message view is
     * removed first, and the new view is placed at the bottom centre with a 20 px margin.
     */
    private void ToastStr(String str, int millisecond) {
        try {
            root.removeView(toast_tv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast_tv = new TextView(mContext);
        toast_tv.setTextSize(16);
        toast_tv.setTextColor(Color.WHITE);
        toast_tv.setText(str);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = 20;
        toast_tv.setLayoutParams(layoutParams);
        root.addView(toast_tv);
        // Keeps a reference to this specific view, so that a timer started earlier can't remove
        // the view of a later message.
        final TextView shown_tv = toast_tv;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    root.removeView(shown_tv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, millisecond);

    }

    /**
     * Resolves the string resource, then shows it through ToastStr.
     */
    private void ToastID(int id, int millisecond) {
        String str = mContext.getString(id);
        ToastStr(str, millisecond);
    }

}
