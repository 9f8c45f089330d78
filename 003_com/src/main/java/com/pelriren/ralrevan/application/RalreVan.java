/*
 * Application subclass that, in onCreate, registers a headset-plug receiver and a display
 * listener, copies package version and real screen size into the static AppState, and starts
 * analytics in non-debuggable builds. A type-2 display has its size stored in AppState and starts
 * casting: ready and bit 2 of columnCount are set under the AppState class lock, and the state is
 * sent over USB or else over Bluetooth. Removing that display reverses this. startServices waits
 * for the float-view service to register before starting the other two. In the commitlog package,
 * a thread uploads the local log when a remote switch reads 0.
 */
package com.pelriren.ralrevan.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.service.FloatViewManagerService;
import com.pelriren.ralrevan.service.USBManagerService;
import com.pelriren.ralrevan.utils.AppUpdater;
import com.pelriren.ralrevan.utils.HeadsetHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.gameconfig.AppState;
import app.gameconfig.CommitLog;
import app.gameconfig.PrefsHelper;
import app.util.Logger;

import app.oss.OssClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RalreVan extends Application {
    static {
        // Both native libraries load when the class is initialized, before onCreate; if either is
        // missing, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("BlueToothData-lib");
        System.loadLibrary("reliableUdp");
    }
    /**
     * Assigned first thing in onCreate and null before that; HeadsetReceiver and startServices
     * dereference it, so they rely on onCreate having run.
     */
    public static RalreVan instance;
    public AppUpdater helper = new AppUpdater();
    /**
     * blueToothService and floatViewService stay null until the services pass themselves to
     * setBlueToothService and setFloatViewService.
     */
    private BlueToothManagerService blueToothService = null;
    private FloatViewManagerService floatViewService = null;
    /**
     * Public and not assigned anywhere in this class; startCasting skips the USB send while it is
     * null.
     */
    public USBManagerService usbService = null;
    public static int counter = 0;
    /**
     * Id of the last type-2 display passed to handleDisplay, and the only id whose removal stops
     * casting; 0 before any such display.
     */
    int displayId;
    private DisplayManager displayManager;
    /**
     * Default display taken in onCreate and returned by the getDisplay override, so getDisplay
     * returns null until onCreate reaches that point.
     */
    private Display display = null;
    private boolean initialized = false;

    /**
     * Registered in onCreate for ACTION_HEADSET_PLUG. It ignores broadcasts until AppState.ready
     * is set, and when the ini pref suitable_huawei_phone_headset is false or absent it turns
     * headset mode off whatever the plug state.
     */
    static class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AppState.ready)
                return;
            if (PrefsHelper.getInstance("ini", instance).getBooleanOrDefault(
                    "suitable_huawei_phone_headset", false) == false) {
                HeadsetHelper.getInstance(context).disableHeadsetMode();
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_HEADSET_PLUG:
                    // state is 1 when plugged and 0 when unplugged; any other value leaves headset
                    // mode as it is.
                    int headSetState = intent.getIntExtra("state", 0);
                    if (headSetState == 1) {
                        HeadsetHelper.getInstance(context).enableHeadsetMode();
                    } else if (headSetState == 0) {
                        HeadsetHelper.getInstance(context).disableHeadsetMode();
                    }
                    break;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public BlueToothManagerService getBlueToothService() {
        return blueToothService;
    }

    public FloatViewManagerService getFloatViewService() {
        return floatViewService;
    }

    @Override
    public Display getDisplay() {
        return display;
    }

    /**
     * Display.getType is not public API, so it is called through reflection; any reflection
     * failure is printed and the display is ignored. A display whose name equals the checked
     * string is skipped even when its type is 2.
     */
    private void handleDisplay(int displayId) {
        Display display = displayManager.getDisplay(displayId);
        if (display == null)
            return;

        try {
            Method method = display.getClass().getMethod("getType");
            int type = (int) method.invoke(display);
            if (display.getName().equals("HUAWEI PAD PC Display")) {
                return;
            }
            if (type == 2) {

                // Only type-2 displays are cast to: width and height go to AppState.scanCount and
                // scanRetries, and the id is kept for onDisplayRemoved. A later type-2 display
                // overwrites all three.
                AppState.scanCount = display.getWidth();
                AppState.scanRetries = display.getHeight();
                this.displayId = displayId;
                // startCasting runs on its own thread, so the caller, the main thread in the
                // listener case, never blocks on the AppState lock or the send.
                new Thread() {
                    @Override
                    public void run() {
                        startCasting();
                    }
                }.start();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    public static RalreVan getInstance() {
        return instance;
    }

    /**
     * Mirror of startCasting: clears ready and bit 2 of columnCount, e.g. 0b0111 becomes 0b0011,
     * then pushes the new state over USB, or else over Bluetooth when bleConnected is set.
     */
    private void stopCasting() {
        // The AppState class lock keeps the flag change and the frame sent together, so a
        // concurrent startCasting cannot interleave with them.
        synchronized (AppState.class) {
            AppState.ready = false;
            AppState.columnCount = 0b11111011 & AppState.columnCount;
            if (AppState.usbConnected || AppState.usbAccessoryConnected) {
                usbService.sendStatusFrame();
            } else {
                if (AppState.bleConnected) {
                    blueToothService.sendModeConfig();
                }
            }
        }
    }

    /**
     * Sets ready and bit 2 of columnCount, e.g. 0b0001 becomes 0b0101, then sends over USB when
     * either USB flag is set, or over Bluetooth only when neither is and bleConnected is true. A
     * null service skips its send, but the flags stay set.
     */
    private void startCasting() {
        synchronized (AppState.class) {
            AppState.ready = true;
            AppState.columnCount = 0b00000100 | AppState.columnCount;
            if (AppState.usbConnected || AppState.usbAccessoryConnected) {
                if (usbService != null) {
                    usbService.sendStatusFrame();
                }
            } else {
                if (AppState.bleConnected) {
                    if (blueToothService != null) {
                        blueToothService.sendModeConfig();
                    }
                }
            }
        }
    }

    /**
     * Adds a notch flag to params through reflection on a vendor class, so the code still loads on
     * devices without it. Build.MANUFACTURER must equal one of the two exact spellings checked; a
     * value with only a capital first letter returns early. A missing class or method is logged,
     * and params stay unchanged.
     */
    public static void addHuaweiNotchFlag(WindowManager.LayoutParams params) {
        String manufacturer = Build.MANUFACTURER;
        if (!"huawei".equals(manufacturer) && !"HUAWEI".equals(manufacturer)) {
            Logger.error("RalreVan", "Not huawei phone.");
            return;
        }
        try {
            Class<?> layoutParamsExClass = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object layoutParamsEx = layoutParamsExClass.getConstructor(WindowManager.LayoutParams.class).newInstance(params);
            // 华为刘海屏标志位 0x10000
            layoutParamsExClass.getMethod("addHwFlags", int.class).invoke(layoutParamsEx, 65536);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Logger.error("RalreVan", "hw add notch screen flag api error");
        } catch (Exception e) {
            Logger.error("RalreVan", "other Exception");
        }
    }

    public USBManagerService getUsbService() {
        return usbService;
    }

    /**
     * Starts FloatViewManagerService, blocks the calling thread until floatViewService is set,
     * then starts the USB and Bluetooth services. From API 26 foreground starts are used, and each
     * service must then call startForeground soon after starting. The null check repeated inside
     * synchronized skips the wait when the setter ran in between.
     */
    public void startServices() {
        Logger.debug("RalreVan", "initService: Enter.");

        Logger.debug("RalreVan", "initService: to start service.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(instance, FloatViewManagerService.class));
            if (instance.floatViewService == null) {
                synchronized (instance) {
                    if (instance.floatViewService == null) {
                        try {
                            // The wait returns on a notify on the application object or on an
                            // interrupt. setFloatViewService does not notify, and after an
                            // interrupt the code goes on even if floatViewService is still null.
                            instance.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            startForegroundService(new Intent(instance, USBManagerService.class));
            startForegroundService(new Intent(instance, BlueToothManagerService.class));
            Logger.debug("RalreVan", "initService: complete start service.");
        } else {
            Logger.debug("RalreVan", "initService: to start service.");
            startService(new Intent(instance, FloatViewManagerService.class));
            if (instance.floatViewService == null) {
                synchronized (instance) {
                    if (instance.floatViewService == null) {
                        try {
                            instance.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            startService(new Intent(instance, USBManagerService.class));
            startService(new Intent(instance, BlueToothManagerService.class));
            Logger.debug("RalreVan", "initService: complete start service.");
        }

    }

    public void setBlueToothService(BlueToothManagerService service) {
        this.blueToothService = service;
    }

    public void setFloatViewService(FloatViewManagerService ser) {
        Logger.debug("RalreVan", "setFvmservice: ser = " + ser);
        this.floatViewService = ser;
    }

    /**
     * instance is set before anything else because HeadsetReceiver and the prefs lookup below read
     * it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // 耳机插拔状态监听广播
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        HeadsetReceiver headsetReceiver = new HeadsetReceiver();
        registerReceiver(headsetReceiver, intentFilter);

        // Displays already attached at startup go through handleDisplay once, so a type-2 display
        // present at launch starts casting without an added event.
        try {
            Display[] displays = displayManager.getDisplays();
            for (Display dis : displays) {
                if (dis != null) {
                    handleDisplay(dis.getDisplayId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callbacks run on a Handler created here in onCreate, hence on the main thread.
        displayManager.registerDisplayListener(new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {

                handleDisplay(displayId);
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                Logger.error("RalreVan", "onDisplayAdded is close");
                // Only removal of the display recorded by handleDisplay stops casting; since
                // displayId starts at 0, removing display 0 before any type-2 display was seen
                // would also call stopCasting.
                if (RalreVan.this.displayId == displayId)
                    new Thread() {
                        @Override
                        public void run() {
                            stopCasting();
                        }
                    }.start();
            }

            @Override
            public void onDisplayChanged(int displayId) {
            }
        }, new Handler());

        // versionCode goes to both AppState.loadRetries and retryCount, and versionName goes to
        // lastTip. Logger is enabled for a debuggable build or the .debug package name, and
        // disabled otherwise.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            AppState.lastTip = pi.versionName;
            AppState.loadRetries = AppState.retryCount = pi.versionCode;
            AppState.debuggable = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (AppState.debuggable || TextUtils.equals("com.pelriren.ralrevan.debug", getPackageName())) {
                Logger.enable();
            } else {
                Logger.disable();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final PrefsHelper prefs = PrefsHelper.getInstance("ini", instance);
        // commitlog 版本：轮询云端日志开关，开关为 0 时上传本地日志
        if (getPackageName().equals("com.pelriren.ralrevan.commitlog")) {
            // Polls prefs every second until logstr is non-empty, then polls
            // android_log/<logstr>/logopen in the usbdata bucket every second. A missing object
            // retries. A value is saved in prefs under the key equal to logstr. Non-zero retries,
            // and 0 uploads CommitLog's log to android_log/<logstr>/log and ends the thread.
            new Thread() {
                @Override
                public void run() {
                    String str = prefs.getString("logstr");
                    while (str.equals("")) {
                        str = prefs.getString("logstr");
                        SystemClock.sleep(1000);
                    }
                    OssClient client = new OssClient(RalreVan.this, "https://oss-cn-shenzhen.aliyuncs.com");
                    String logstr = str;
                    String branch = logstr;
                    while (true) {
                        byte[] temp = client.downloadObject("usbdata",
                                "android_log/" + logstr + "/logopen");
                        if (temp == null) {
                            SystemClock.sleep(1000);
                            continue;
                        }
                        // Non-numeric content throws NumberFormatException here, which ends the
                        // thread without uploading.
                        AppState.logOpen = Integer.parseInt(new String(temp));
                        prefs.putInt2(branch, AppState.logOpen);
                        if (AppState.logOpen != 0) {
                            SystemClock.sleep(1000);
                            continue;
                        }
                        client.upload("usbdata", "android_log/"
                                        + logstr + "/log",
                                CommitLog.getInstance().readLog());
                        break;
                    }
                }

            }.start();
        }

        // Analytics starts only in non-debuggable builds, with automatic page collection.
        if (!AppState.debuggable) {
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }

        // 获取手机尺寸
        WindowManager wm = (WindowManager)
                getSystemService(WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        Point p = new Point();
        // getRealSize includes system bar areas and reflects the rotation at startup. Width goes
        // to screenWidth and offsetY, height to screenHeight and gridSize.
        display.getRealSize((p));
        AppState.screenWidth = p.x;
        AppState.screenHeight = p.y;
        AppState.offsetY = p.x;
        AppState.gridSize = p.y;
        Logger.debug("RalreVan", "display screenWidth is" + p.x);
        Logger.debug("RalreVan", "display screenHeight is" + p.y);
        // cfgPageMode falls back to 1 when the ini pref is absent.
        AppState.cfgPageMode = prefs.getInt("cfgPageMode", 1);
        placeholder();
    }

    /**
     * The memory and termination callbacks only log after calling super; Android does not call
     * onTerminate on production devices.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.debug("RalreVan", "onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.debug("RalreVan", "onTerminate");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.debug("RalreVan", "onTrimMemory: level = " + level);
    }

    private void placeholder() {
    }

}
