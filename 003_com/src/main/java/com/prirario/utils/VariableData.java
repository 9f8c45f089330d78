package com.prirario.utils;

import android.content.pm.ResolveInfo;

import com.prirario.utils.bean.PressGunForceBean;

import java.util.HashMap;
import java.util.Vector;

/**
 * Process-wide state kept in static fields. Every member is read and written directly, with no
 * locking here, so each holds whatever the last writer stored.
 */
public class VariableData {

    public static KeyboradButton upGUNPA;// 上压枪屏幕坐标
    public static KeyboradButton middleGUNPA;// 中压枪屏幕坐标
    public static KeyboradButton downGUNPA;// 下压枪屏幕坐标
    /**
     * Both stay 0 until something assigns them.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Starts at 0. SUM_MODE beside it is a plain mutable int, not a constant, so nothing stops it
     * from changing at runtime.
     */
    public static int mode = 0;
    public static int SUM_MODE = 7;
    public static int marcoid = -1;
    public static MyVector<String> useGameInfo;
    public static GameConfigProperties useGcp;
    /**
     * Keyed by gun name, the same shape PressGunForceBean.BeantoHashMap returns. It stays null
     * until assigned, so readers must expect null.
     */
    public static HashMap<String, PressGunForceBean.PressGunForce> PUBGPressGunForceHashMap;
    public static int press_gun_force = 0;
    public static int Device_crc;
    /**
     * These strings start empty rather than null, so callers can compare them without a null
     * check.
     */
    public static String BleDeviceVersion = "";
    public static String BleName = "";
    public static String BleFirmwareVersion = "";
    public static String ModelName = "";
    public static String UsbModelName = "";
    public static String AppName = "";
    public static String UsbName = "";

    public static boolean bk_new_ota = false;
    public static int screen_dir = 0;
    public static int AIVersion = 0;
    public static int server_ota_version = 0;

    public static int MinitouchVersion = 0;
    public static int TaskID = 0;
    public static int logopen = 0;
    public static int yaqiang_version = 16;
    public static int ScreenRotationType = 0;
    public static String AppVersionName;
    public static int AppVersionCode;
    public static int AppServerVersionCode;
    public static boolean OpenPressGun = false;//当前是否开启压枪
    public static Vector<GameConfigProperties> gcproperties;
    public static String ConfigPath = "";
    public static boolean isGameing = false;
    public static String USE_PACKAGENAME = "";
    public static int Cast_Screen_Width = 0;
    public static int Cast_Screen_Height = 0;
    /**
     * Byte fields default to 0 until a device reports its values.
     */
    public static byte DEVICE_TYPE;
    public static byte DEVICE_MODE;
    public static byte USB_MODE;
    public static boolean IOSMODE = false;
    public static byte DEV_ATT;

    public static boolean USB_Connect = false;// 当前USB是否连上
    public static boolean BluetoothDataReading = false;//当前是否在读取蓝牙数据

    public static boolean USBDataReading = false;//当前是否在读取USB数据
    public static boolean Ble_connected = false;
    public static String scareen_symbol = "";
    public static boolean Screen_Recording = false; // 投屏录制状态
    public static boolean Is_Cast_Screen = false; // 投屏状态
    /**
     * Only meaningful while Is_Cast_Screen is true.
     */
    public static boolean Device_Type = false; // true为手机投屏
    public static boolean ScreenOpen = true;
    public static String UsbFirmwareVersion = "";
    public static boolean USBHDMI = false;

    public static boolean hasFloatViewPermission = false;//辅助功能悬浮窗权限
    public static boolean isHostMode;

    public static boolean networkProcessActiving = false;
    public static boolean ignoreBatteryOptimizations = false;//忽略电池优化

    public static Vector<ResolveInfo> applicationInfos;

}
