/*
 * Runs a full-screen overlay where the user picks, deletes and commits input configs for the
 * running game. show() reads the official and local lists to choose the starting tab, then asks
 * the USB or Bluetooth service to build the list; that service later hands the adapter back
 * through setListViewAdapter and notifyDataSetChanged. Row clicks, tab switches and deletes are
 * all forwarded to that same transport as positions or a mode number. A write starts from
 * requestCommit or from an ActiveConfig broadcast and goes through startWrite; it finishes in
 * WriteConfigState, which updates the UI on the main thread and runs the optional upload on a
 * single worker thread. show() registers the broadcast receiver and dismiss() unregisters it, so
 * the two are meant to be called in pairs.
 */
package app.overlay;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriren.ralrevan.Interface.IAdapter;
import com.pelriren.ralrevan.Interface.IWriteCfgStateEvent;
import com.pelriren.ralrevan.adapter.ConfigListAdapter;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.service.FloatViewManagerService;
import com.pelriren.ralrevan.service.USBManagerService;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;
import com.pelriren.geekgamerbluetoothnative.utils.LocalConfigManager;
import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigManager;

import app.oss.OssClient;
import app.gameconfig.AppState;
import app.gameconfig.CommandBytes;
import app.gameconfig.ConfigFile;
import app.gameconfig.DeviceConstants;
import app.gameconfig.ConfigEntry;
import app.gameconfig.LocaleUtils;
import app.gameconfig.SlotConfig;
import app.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Floating overlay listing the official and "my" configs for the current game. USB is always tried
 * first, and Bluetooth only when AppState.bleConnected is set; with neither, list actions do nothing.
 * Service callbacks arrive off the main thread and are re-posted to the main looper before views
 * are touched.
 */
public class SelectCfgManager implements IWriteCfgStateEvent, IAdapter {

    private final Service service;
    private final WindowManager windowManager;
    /**
     * windowParams places the list overlay itself, and dialogParams is kept for the delete
     * confirmation dialog.
     */
    private WindowManager.LayoutParams windowParams;
    private WindowManager.LayoutParams dialogParams;

    private RelativeLayout rootLayout;
    private View dialogView;
    private View deleteView;
    private ListView configList;
    private TextView toastView;
    private TextView officialTab;
    private TextView myTab;
    private TextView deleteItemButton;

    /**
     * Tab and list selector sent to the transport: 1 is the official list and 2 is the user's own
     * list. The field starts at 1 and is changed only by setupSelection and the two tab handlers.
     */
    private int mode = 1;
    /**
     * Both values are set by a long click; selectedPosition is -1 when the pressed row cannot be
     * deleted.
     */
    private ConfigEntry selectedConfig;
    private int selectedPosition = -1;
    /**
     * Holds the result of the last write. While it is true, startWrite does nothing; only
     * setupSelection clears it, so after a successful write the overlay must be shown again before
     * another write can start.
     */
    private volatile boolean configWriting = false;
    /**
     * Set when the in-use config is deleted, so that commitSelected writes an empty use-config and
     * does not reopen the keyboard.
     */
    private boolean needReload = false;
    /**
     * Stays true from the moment a write is sent until WriteConfigState reports back, which blocks
     * overlapping writes.
     */
    private volatile boolean committing = false;
    /**
     * Marks that the next successful write should also be uploaded; it is read and cleared on the
     * executor thread.
     */
    private volatile boolean pendingCommit = false;
    /**
     * Used as the middle path segment of the upload key, for example "config", "define_config" or
     * "kehu_commit_config".
     */
    private String commitType = "";

    private BlueToothManagerService bluetoothService;
    private USBManagerService usbService;
    private FloatViewManagerService floatViewService;
    /**
     * A single thread, so uploads run one at a time in the order the write results arrive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Non-null only between setupSelection and a successful dismiss.
     */
    private ActiveConfigReceiver receiver;

    /**
     * Only builds the layout params and inflates the views; nothing is added to the window until
     * show() runs.
     */
    public SelectCfgManager(Service service) {
        this.service = service;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        initWindowParams();
        initViews();
    }

    /**
     * setupSelection must run before addView, because it fixes the tab colors and asks the
     * transport for the list that will fill configList.
     */
    public void show() {
        setupSelection();
        bindListeners();
        windowManager.addView(rootLayout, windowParams);
    }

    /**
     * The receiver is set to null only if unregisterReceiver succeeds; any exception in this block
     * is printed and swallowed.
     */
    public void dismiss() {
        try {
            service.unregisterReceiver(receiver);
            receiver = null;
            windowManager.removeView(rootLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the write flags for a new session, works out which tab to open, starts the list load
     * on the active transport and registers the ActiveConfig receiver.
     */
    private void setupSelection() {
        configWriting = false;
        needReload = false;
        LocalConfigManager localConfigManager = new LocalConfigManager();
        Vector<ConfigEntry> entries = OfficialConfigManager.loadGameList(RalreVan.instance, LocaleUtils.getCountry(), LocaleUtils.getLanguage(), true);
        Vector<ConfigEntry> localEntries = localConfigManager.loadLocalConfigs(RalreVan.instance, true);
        // Official entries come first, followed by local ones, so the loop below prefers an
        // official match when both are marked isUsing.
        entries.addAll(localEntries);

        ConfigEntry matched = null;

        // Matching is a substring test on packageRoot plus "." against packageName. For example,
        // packageRoot "a.b.c" gives "a.b.c.", which matches the package names "a.b.c" and "a.b".
        if (AppState.selectedGame != null) {
            if ((AppState.packageRoot + ".").contains(AppState.selectedGame.packageName)) {
                // An already selected game is taken as it is, without checking isUsing.
                matched = AppState.selectedGame;
            } else {
                for (ConfigEntry entry : entries) {
                    if ((AppState.packageRoot + ".").contains(entry.packageName) && entry.isUsing) {
                        matched = entry;
                        break;
                    }
                }
            }
        } else {
            for (ConfigEntry entry : entries) {
                if ((AppState.packageRoot + ".").contains(entry.packageName) && entry.isUsing) {
                    matched = entry;
                    break;
                }
            }
        }

        // With no match, mode keeps its previous value (1 on first use) and the tab colors are
        // left unchanged.
        if (matched != null) {
            // An id above 1073741823 counts as one of the user's own configs. For example,
            // configId 1073741900 gives mode 2, while 1000 gives mode 1. The active tab gets the
            // light color and the other tab gets dark.
            if (matched.configId > 1073741823) {
                mode = 2;
                officialTab.setTextColor(service.getResources().getColor(R.color.dark));
                myTab.setTextColor(service.getResources().getColor(android.R.color.background_light));
            } else {
                mode = 1;
                myTab.setTextColor(service.getResources().getColor(R.color.dark));
                officialTab.setTextColor(service.getResources().getColor(android.R.color.background_light));
            }
        }

        bluetoothService = RalreVan.instance.getBlueToothService();
        usbService = RalreVan.instance.getUsbService();
        floatViewService = RalreVan.instance.getFloatViewService();

        // USB takes priority. This object is passed as the adapter callback, so the list arrives
        // later through setListViewAdapter rather than being returned here.
        if (AppState.usbConnected) {
            usbService.initSelectConfigLoader(service, this);
            usbService.changeUsing(mode);
        } else if (AppState.bleConnected) {
            bluetoothService.initAdapter(service, this);
            bluetoothService.executeTask(mode);
        }

        // While the overlay is shown, every ActiveConfig broadcast triggers startWrite.
        IntentFilter filter = new IntentFilter("galbemex.ralrevan.action.ActiveConfig");
        receiver = new ActiveConfigReceiver();
        service.registerReceiver(receiver, filter);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        officialTab.setOnClickListener(v -> onOfficialTabClick(v));
        myTab.setOnClickListener(v -> onMyTabClick(v));
        configList.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        configList.setOnItemLongClickListener((parent, view, position, id) -> onItemLongClick(parent, view, position, id));
        deleteItemButton.setOnClickListener(v -> onDeleteClick(v));
        deleteView.setOnClickListener(v -> onDeleteCancelClick(v));
        dialogView.findViewById(R.id.tv_dialog_positive).setOnClickListener(v -> onDeleteConfirmClick(v));
        dialogView.findViewById(R.id.tv_dialog_negative).setOnClickListener(v -> onDeleteDismissClick(v));
        rootLayout.findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        rootLayout.findViewById(R.id.CommitOfficialConfig).setOnClickListener(v -> onCommitOfficialClick(v));
        rootLayout.findViewById(R.id.CommitMarcoConfig).setOnClickListener(v -> onCommitMarcoClick(v));
    }

    /**
     * Both param sets use the application-overlay window type from API 26 (O) on and the legacy
     * system type below it, and both allow drawing into short-edge display cutouts from API 28 (P)
     * on.
     */
    private void initWindowParams() {
        windowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.addHuaweiNotchFlag(windowParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = 17105192;
        windowParams.gravity = Gravity.CENTER;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialogParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.addHuaweiNotchFlag(dialogParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialogParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialogParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            dialogParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        dialogParams.format = PixelFormat.RGBA_8888;
        // The dialog window does not take key focus, unlike the main overlay, which uses its own
        // flag set above.
        dialogParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dialogParams.gravity = Gravity.CENTER;
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Inflates the overlay and the dialog and looks up the views used by the handlers; the dialog
     * title is fixed to the delete prompt.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(service);
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.floatview_select_config, null);
        dialogView = View.inflate(service, R.layout.dialog_enter, null);
        TextView titleView = dialogView.findViewById(R.id.tv_dialog_title);
        titleView.setText(R.string.delete_or_not);
        configList = rootLayout.findViewById(R.id.lv_configs);
        String packageName = service.getPackageName();
        // Visibility of the commit buttons depends on exact package names: one name shows both
        // buttons, the ".user" name shows only the official-commit button, and any other name
        // keeps the layout default.
        if (packageName.equals("com.pelriren.ralrevan.commitconfig")) {
            rootLayout.findViewById(R.id.CommitOfficialConfig).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.CommitMarcoConfig).setVisibility(View.VISIBLE);
        } else if (packageName.equals("com.pelriren.ralrevan.commitconfig.user")) {
            rootLayout.findViewById(R.id.CommitOfficialConfig).setVisibility(View.VISIBLE);
        }
        deleteView = rootLayout.findViewById(R.id.del_pop_diss_view);
        deleteItemButton = rootLayout.findViewById(R.id.tv_cfg_item_del);
        officialTab = rootLayout.findViewById(R.id.tv_official_config);
        myTab = rootLayout.findViewById(R.id.tv_my_config);
        View topDeleteView = View.inflate(service, R.layout.pop_top_delete_view, null);
        View topDeleteTextView = topDeleteView.findViewById(R.id.tv_toTop);
        topDeleteTextView.setVisibility(View.GONE);
    }

    /**
     * Acts only when switching away from the user tab: it asks the transport for the official list
     * and then swaps the tab colors. Clicking the tab that is already active does nothing.
     */
    private void onOfficialTabClick(View v) {
        if (mode == 2) {
            mode = 1;
            if (AppState.usbConnected) {
                usbService.changeUsing(1);
            } else if (AppState.bleConnected) {
                bluetoothService.executeTask(1);
            }
            myTab.setTextColor(service.getResources().getColor(R.color.dark));
            officialTab.setTextColor(service.getResources().getColor(android.R.color.background_light));
        }
    }

    /**
     * The mirror of onOfficialTabClick: it requests list 2 and highlights the user tab.
     */
    private void onMyTabClick(View v) {
        if (mode == 1) {
            mode = 2;
            if (AppState.usbConnected) {
                usbService.changeUsing(2);
            } else if (AppState.bleConnected) {
                bluetoothService.executeTask(2);
            }
            officialTab.setTextColor(service.getResources().getColor(R.color.dark));
            myTab.setTextColor(service.getResources().getColor(android.R.color.background_light));
        }
    }

    /**
     * On the user tab, the last row does not select a config. It closes the overlay, clears and
     * unlocks the key editor overlay, shows it, and sends the start command to the device.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mode == 2 && position == configList.getCount() - 1) {
            floatViewService.getKeyboardManager().setBlocked(false);
            dismiss();
            AppState.leftSlot = null;
            FloatKeyboardManager keyboardManager = floatViewService.getKeyboardManager();
            keyboardManager.clearKeys();
            keyboardManager.clearMarks();
            keyboardManager.setLocked(true);
            keyboardManager.clearSelection();
            keyboardManager.resetCoords();
            keyboardManager.show(true, true);
            // The start command goes out on a new thread, so transport I/O does not run on the UI
            // thread.
            new Thread() {
                @Override
                public void run() {
                    if (AppState.usbConnected) {
                        usbService.writeData(CommandBytes.cmdStart);
                    } else if (AppState.bleConnected) {
                        bluetoothService.sendBleData(CommandBytes.cmdStart);
                    }
                }
            }.start();
        } else {
            // On any other row, the raw list position is sent to the transport, which maps it to a
            // config using its own adapter.
            if (AppState.usbConnected) {
                usbService.selectConfig(position);
            } else if (AppState.bleConnected) {
                bluetoothService.setAdapterMode(position);
            }
        }
    }

    /**
     * The last row is never deletable, and neither is any config with an id at or below
     * 1073741823. Returning false leaves the normal click handling in place. For example, a long
     * press on row 2 whose id is 1073741900 stores position 2, shows the delete bar and consumes
     * the event.
     */
    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug("SelectCfgManager", "Cfg list item long clicked. position = " + position);
        if (position == configList.getCount() - 1) {
            return false;
        }
        selectedConfig = ((ConfigListAdapter) configList.getAdapter()).getItem(position);
        if (selectedConfig.configId <= 1073741823) {
            selectedPosition = -1;
            return false;
        }
        selectedPosition = position;
        deleteView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * If the deleted config is the one in use, the selection is cleared and needReload is set, so
     * that going back writes an empty use-config.
     */
    private void onDeleteClick(View v) {
        deleteView.setVisibility(View.GONE);
        if (selectedConfig.isUsing) {
            needReload = true;
            AppState.selectedGame = null;
        }
        if (AppState.usbConnected) {
            // The transport deletes by the position saved on the long press, and it is expected to
            // refresh the list through notifyDataSetChanged.
            usbService.deleteLocalConfig(selectedPosition);
        } else if (AppState.bleConnected) {
            bluetoothService.setCursorMode(selectedPosition);
        }
    }

    private void onDeleteCancelClick(View v) {
        deleteView.setVisibility(View.GONE);
    }

    /**
     * Same deletion path as onDeleteClick, started from the confirmation dialog, which it then
     * removes from the window.
     */
    private void onDeleteConfirmClick(View v) {
        if (selectedConfig.isUsing) {
            needReload = true;
            AppState.selectedGame = null;
        }
        if (AppState.usbConnected) {
            usbService.deleteLocalConfig(selectedPosition);
        } else if (AppState.bleConnected) {
            bluetoothService.setCursorMode(selectedPosition);
        }
        windowManager.removeView(dialogView);
        deleteView.setVisibility(View.GONE);
    }

    private void onDeleteDismissClick(View v) {
        windowManager.removeView(dialogView);
        deleteView.setVisibility(View.GONE);
    }

    private void onBackClick(View v) {
        commitSelected();
    }

    private void onCommitOfficialClick(View v) {
        commitUserConfig();
    }

    private void onCommitMarcoClick(View v) {
        commitDefineConfig();
    }

    @Override
    public void LoadDataFinish() {
    }

    /**
     * Transport callbacks can arrive on any thread, so the adapter is posted to the main looper.
     * Posts run in the order they were made.
     */
    @Override
    public void setListViewAdapter(final BaseAdapter adapter) {
        Logger.debug("SelectCfgManager", "setListViewAdapter.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                applyAdapter(adapter);
            }
        });
    }

    private void applyAdapter(BaseAdapter adapter) {
        configList.setAdapter(adapter);
    }

    @Override
    public void notifyDataSetChanged(final BaseAdapter adapter) {
        Logger.debug("SelectCfgManager", "notifyDataSetChanged.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A failed write leaves the overlay open; a successful write refreshes the panel state, shows
     * the root menu and closes the overlay.
     */
    private void onWriteDone(boolean success) {
        if (success) {
            updateCommitState();
            floatViewService.getFloatMenuManager().showRootMenuDelayed(0);
            dismiss();
        }
    }

    /**
     * The panel refresh is scheduled only when all of these hold: a config is loaded, the menu is
     * not suppressed, deviceType is 1 or 3, either stepIndex equals
     * JavaParserBLEData.PHASE_INDEX_MT_MODE or phaseIndex is 83, and BaseTools.isPubgPackage
     * accepts packageRoot.
     */
    private void updateCommitState() {
        boolean onPage0 = (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE)
                && (AppState.deviceType == 1 || AppState.deviceType == 3);
        boolean onPage4 = (AppState.phaseIndex == 83)
                && (AppState.deviceType == 1 || AppState.deviceType == 3);
        // Every condition is checked again on each call, because AppState can change between
        // writes.
        if (AppState.loaded) {
            if (!FloatMenuManager.suppressed && (onPage0 || onPage4)) {
                String pkg = AppState.packageRoot;
                if (BaseTools.isPubgPackage(pkg)) {
                    RalreVan.instance.getFloatViewService().floatPanel.scheduleRefresh(0L);
                }
            }
        }
    }

    /**
     * Called by the transport once a write finishes. The UI update is posted to the main looper
     * and the upload is queued on the executor, so the two run on different threads with no fixed
     * order between them.
     */
    @Override
    public void WriteConfigState(boolean success, String message) {
        committing = false;
        final boolean flag = success;
        // A successful result blocks further startWrite calls until the next show; a failure
        // allows an immediate retry.
        configWriting = flag;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onWriteDone(flag);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                uploadConfig(flag);
            }
        });
    }

    private void uploadConfig(boolean success) {
        // Uploads only after a successful write that was requested by requestCommit. The flag is
        // cleared before the upload, so a failed upload is not retried. An exception is printed
        // and shows the failure toast.
        if (success && pendingCommit) {
            pendingCommit = false;
            // The game is read from AppState when the upload runs, not when the commit was
            // requested.
            ConfigEntry game = AppState.selectedGame;
            try {
                String ossBucket = "https://oss-cn-shenzhen.aliyuncs.com";
                String prefix = DeviceConstants.getFilesPath(service);
                String localRoot = prefix + "/my_configs";
                String pkg = localRoot + "/" + game.packageName;
                String country = pkg + "/" + LocaleUtils.getCountry();
                String region = country + "/" + LocaleUtils.getLanguage();
                // The file is named "<configName> <configId> <deviceType as int>", for example "Foo
                // 1073741900 3". It lives under files/my_configs/<package>/<country>/<language>.
                File configFile = new File(region, game.configName + " " + game.configId + " " + (int) AppState.deviceType);
                // The bytes are read in full and the stream is closed before the ConfigFile is
                // reset.
                ConfigFile config = new ConfigFile(region, configFile.getName());
                InputStream is = config.openInputStream();
                byte[] data = config.readAll(is);
                is.close();
                config.reset();
                // For example, commitType "config" and configName "Foo" give the key
                // "commit_official_config/config/Foo". trim removes only whitespace at the ends of
                // the key.
                String ossPath = "commit_official_config/" + commitType + "/" + game.configName;
                OssClient client = new OssClient(service, ossBucket);
                // The upload runs synchronously on the executor thread, and its result is posted
                // back to the main looper for the toast.
                final boolean result = client.upload("usbdata", ossPath.trim(), data);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showCommitResult(result);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showCommitResult(false);
                    }
                });
            }
        }
    }

    /**
     * Uses FloatToast rather than the inline toast, so the message stays visible after the overlay
     * is dismissed.
     */
    private void showCommitResult(boolean success) {
        int resId = success ? R.string.commit_success : R.string.commit_fail;
        FloatToast.makeText(service, resId, Toast.LENGTH_LONG).show();
    }

    public void startWrite() {
        // committing is set only when a write is actually sent. Only WriteConfigState clears it
        // again.
        if (committing) return;
        // Both guards return silently, and with neither transport connected nothing is sent and
        // committing stays false.
        if (configWriting) return;
        if (AppState.usbConnected) {
            committing = true;
            usbService.writeConfig(this);
        } else if (AppState.bleConnected) {
            committing = true;
            bluetoothService.syncConfig(this);
        }
    }

    public void commitDefineConfig() {
        requestCommit("define_config");
    }

    /**
     * A package name containing the ".user" commit suffix gets "kehu_commit_config"; any other
     * package gets "config". This is a contains test, while initViews uses exact equality.
     */
    public void commitUserConfig() {
        String type = "config";
        String packageName = service.getPackageName();
        if (packageName.contains("com.pelriren.ralrevan.commitconfig.user")) {
            type = "kehu_commit_config";
        }
        requestCommit(type);
    }

    /**
     * Refuses to commit while the transport's loader flag is 1 (the official list), showing a
     * 500 ms toast. With no transport, pendingCommit is still set, but startWrite sends
     * nothing.
     */
    private void requestCommit(String type) {
        if (AppState.usbConnected) {
            if (usbService.configSelectLoader.flag == 1) {
                showToast(R.string.Official_Config_cannot_commit, 500);
                return;
            }
        } else if (AppState.bleConnected) {
            if (bluetoothService.adapterHelper.flag == 1) {
                showToast(R.string.Official_Config_cannot_commit, 500);
                return;
            }
        }
        commitType = type;
        pendingCommit = true;
        startWrite();
    }

    /**
     * Always unblocks the keyboard, closes the overlay and shows the root menu first. With an
     * empty packageRoot it stops there; otherwise it decides whether to write an empty use-config
     * or to reopen the key editor.
     */
    private void commitSelected() {
        floatViewService.getKeyboardManager().setBlocked(false);
        dismiss();
        floatViewService.getFloatMenuManager().showRootMenuDelayed(0);
        if (TextUtils.isEmpty(AppState.packageRoot)) {
            return;
        }
        if (AppState.selectedGame == null) {
            if (AppState.usbConnected) {
                usbService.writeUseConfig(null, 0);
            } else if (AppState.bleConnected) {
                bluetoothService.writeUseConfig(null, 0);
            }
        } else if (needReload) {
            needReload = false;
            AppState.selectedGame = null;
            if (AppState.usbConnected) {
                usbService.writeUseConfig(null, 0);
            } else if (AppState.bleConnected) {
                bluetoothService.writeUseConfig(null, 0);
            }
        } else {
            // The selected game is kept, so the result depends on how many key slots the editor
            // currently holds.
            FloatKeyboardManager keyboardManager = floatViewService.getKeyboardManager();
            Set<SlotConfig> keys = keyboardManager.collectKeys();
            if (keys.size() == 0) {
                if (AppState.usbConnected) {
                    usbService.writeUseConfig(null, 0);
                } else if (AppState.bleConnected) {
                    bluetoothService.writeUseConfig(null, 0);
                }
            } else if (keys.size() == 1) {
                // With exactly one key, the editor is reopened unless that key equals all three of
                // leftSlot, rightSlot and centerSlot; only in that case is an empty use-config
                // written instead.
                updateCommitState();
                floatViewService.getFloatMenuManager().showRootMenuDelayed(0);
                if (!keys.contains(AppState.leftSlot) || !keys.contains(AppState.rightSlot) || !keys.contains(AppState.centerSlot)) {
                    keyboardManager.show(false, false);
                } else {
                    if (AppState.usbConnected) {
                        usbService.writeUseConfig(null, 0);
                    } else if (AppState.bleConnected) {
                        bluetoothService.writeUseConfig(null, 0);
                    }
                }
            } else {
                // Two or more keys always reopen the key editor after the panel refresh.
                updateCommitState();
                floatViewService.getFloatMenuManager().showRootMenuDelayed(0);
                keyboardManager.show(false, false);
            }
        }
    }

    /**
     * Resolves the string resource and shows it as an inline overlay message for duration
     * milliseconds.
     */
    private void showToast(int resId, int duration) {
        String text = service.getString(resId);
        showToastText(text, duration);
    }

    /**
     * Replaces any earlier inline toast. Each delayed removal removes its own toast.
     */
    private void showToastText(String text, int duration) {
        try {
            rootLayout.removeView(toastView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toastView = new TextView(service);
        toastView.setTextSize(16);
        toastView.setTextColor(Color.WHITE);
        toastView.setText(text);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.bottomMargin = 20;
        toastView.setLayoutParams(params);
        rootLayout.addView(toastView);
        // The delayed task keeps its own reference, so a later toast that replaces toastView is
        // not removed early. The text is placed at the bottom center with a 20 px margin.
        final TextView shown = toastView;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    rootLayout.removeView(shown);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, duration);
    }

    /**
     * Every ActiveConfig broadcast starts a write, still subject to the committing and
     * configWriting guards.
     */
    class ActiveConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            startWrite();
        }
    }
}
