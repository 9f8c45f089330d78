/*
 * Reads a JSON key-layout file, checks its estimated encoded size, and feeds each key and its
 * child entries to native code through NativeaddKbtn. It then asks native code for the final BLE
 * byte array. parseConfig stores its arguments in static fields that loadKeyboardFile and its
 * helpers read, so each new parse overwrites the previous one's state. The listener is notified at
 * each stage: onConnected for a missing file, onDisconnected at the size limit, onTimeout before
 * parsing, setCallback per top-level key, and onDataWritten or onNotify at the end.
 */
package com.pelriren.geekgamerbluetoothnative.utils;

import android.text.TextUtils;

import app.config.callback.ConfigStateListener;
import app.gameconfig.AppState;
import app.gameconfig.ConfigEntry;
import app.gameconfig.ConfigFile;
import app.gameconfig.HexUtils;
import app.gameconfig.SlotConfig;
import app.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration file parser — Hands the key entries of a configuration file to native
 * methods and builds the BLE data from them.
 */
public class ConfigJNIParser {

    // ===== Static fields =====

    private static int deviceType;
    /**
     * Set by parseConfig and read later by loadKeyboardFile; the entry goes back to the listener
     * unchanged in onDataWritten.
     */
    private static ConfigEntry device;
    private static String configFilePath;
    /**
     * Every outcome of a parse is reported through this listener, so parseConfig assigns it before
     * loadKeyboardFile can run.
     */
    private static ConfigStateListener parseCallback;

    // ===== Native method declarations =====

    private static native void initNativeArray(int length);

    /**
     * Appends one key record to the native array prepared by initNativeArray; callers pass
     * keycode, P, M, X, Y, R, D in that order, which differs from the order loadKeyboardFile reads
     * the fields from JSON.
     */
    private static native void NativeaddKbtn(int keycode,
                                             int p,
                                             int m,
                                             int x,
                                             int y,
                                             int r,
                                             int d);

    /**
     * Called once per parse, after every NativeaddKbtn call, with data_count from the file and the
     * CRC32 of the file name as fileCrc.
     */
    private static native byte[] getKeyboradBleData(int dataCount,
                                                    int flag,
                                                    int screenX,
                                                    int screenY,
                                                    int screenDir,
                                                    int fileCrc,
                                                    int showMinimap,
                                                    int projectionMin,
                                                    int projectionMax);

    public static native int MKEYNORMAL();

    public static native int MKEYAUTO();

    public static native int MKEYTRI();

    public static native int MSLIDE();

    public static native int MWASD();

    public static native int MROCKER();

    public static native int MROCKERVISUAL();

    public static native int MRIGHTMAP();

    public static native int MVDEAD();

    public static native int MWHEEL();

    public static native int MASSOCIATEWASD();

    public static native int MGUN1();

    public static native int MGUN2();

    public static native int MGUNON();

    public static native int MGUNOFF();

    public static native int MGUNSHOT();

    public static native int MASSOCIATEMOUSEPOINTING();

    public static native int MLKL();

    public static native int MLKR();

    public static native int MLKRUN();

    public static native int MLKXY();

    public static native int MLKMOUSE();

    public static native int MLKCANCEL();

    public static native int ATTNEATIVE();

    public static native int ATTDEFINE();

    public static native int ATTEXCLUSIVE();

    public static native int ATTDOWN();

    public static native int ATTUP();

    public static native int ATTHOLD();

    public static native int ATTIntelligentcastingskills();

    /**
     * These two supply the keycodes that iconToKeycode returns for the ic_roller and ic_mouse
     * icons.
     */
    private static native int mousewhilekeycode();

    private static native int mousexykeycode();

    // ===== Methods =====

    /**
     * Parses the configuration file at the given path and reports the result through the listener.
     */
    public static void parseConfig(ConfigEntry configEntry, String filePath,
                                   ConfigStateListener listener, int type) {
        // The type stored here is the caller's own and is distinct from AppState.deviceType, which
        // selects the keycode table further down.
        device = configEntry;
        configFilePath = filePath;
        parseCallback = listener;
        deviceType = type;
        Logger.debug("ConfigJNIParser", "parserConfig: mConfigfilepath-> " + configFilePath);
        File file = new File(configFilePath);
        // A missing file is reported through onConnected, and nothing is parsed or sent to native
        // code.
        if (!file.exists()) {
            parseCallback.onConnected();
            Logger.debug("ConfigJNIParser", "parserConfig: ConfigFileNoExists !!!");
        } else {
            try {
                loadKeyboardFile(file);
            } catch (IOException e) {
                // A read failure is only printed, and the listener gets no callback in that case.
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads and parses the keyboard configuration file.
     * Reads JSON data, passes every key and its child keys to the native side
     * and finally hands the data built by getKeyboradBleData() to the listener.
     */
    private static void loadKeyboardFile(File file) throws IOException {
        ConfigFile configFile = new ConfigFile(file);
        InputStream inputStream = configFile.openInputStream();
        // The whole file is read into memory and the stream is closed before reset, so all parsing
        // below works on this byte array alone.
        byte[] data = configFile.readAll(inputStream);
        inputStream.close();
        configFile.reset();
        try {
            // The bytes are decoded with the platform default charset; a malformed document or a
            // missing keyarray or data_count throws JSONException, caught at the end with no
            // listener callback.
            JSONObject root = new JSONObject(new String(data));
            JSONArray keyArray = root.getJSONArray("keyarray");
            int dataCount = root.getInt("data_count");
            // The size check runs before onTimeout and before any native call, so an over-limit
            // file never touches the native array.
            if (exceedsDataLimit(keyArray)) {
                parseCallback.onDisconnected();
                return;
            }
            parseCallback.onTimeout();
            // The native array is sized from data_count in the file, not from the key count; the
            // same condition guards this init, the key adds and the final build, so within one
            // parse they occur together or not at all.
            if (deviceType == 1 || AppState.menuIndex == 0) {
                initNativeArray(dataCount);
            }

            SlotConfig kbtnModel;
            int i = 0;
            // A JSONException in any key returns from the whole method: no BLE data or onNotify
            // follows, and keys already added stay in the native array.
            while (true) {
                try {
                    if (i >= keyArray.length()) {
                        break;
                    }
                    JSONObject keyObject = keyArray.getJSONObject(i);
                    kbtnModel = new SlotConfig();
                    kbtnModel.keyNameIcon = keyObject.getString("keyname_icon");
                    kbtnModel.pageIndex = keyObject.getInt("pageindex");
                    kbtnModel.P = keyObject.getInt("P");
                    kbtnModel.R = keyObject.getInt("R");
                    kbtnModel.X = keyObject.getInt("X");
                    kbtnModel.Y = keyObject.getInt("Y");
                    kbtnModel.D = keyObject.getInt("D");
                    kbtnModel.M = keyObject.getInt("M");
                    int i2 = 0;
                    // Mode 31 keys carry children under "define"; unlike "lkmouse" below, a
                    // missing or broken define array goes to the outer handler and aborts the
                    // parse.
                    if (kbtnModel.M == 31) {
                        JSONArray defineArray = keyObject.getJSONArray("define");
                        while (i2 < defineArray.length()) {
                            JSONObject defineObject = defineArray.getJSONObject(i2);
                            SlotConfig defineChild = new SlotConfig();
                            defineChild.keyNameIcon = defineObject.getString("keyname_icon");
                            defineChild.pageIndex = defineObject.getInt("pageindex");
                            defineChild.P = defineObject.getInt("P");
                            defineChild.R = defineObject.getInt("R");
                            defineChild.X = defineObject.getInt("X");
                            defineChild.Y = defineObject.getInt("Y");
                            defineChild.D = defineObject.getInt("D");
                            defineChild.M = defineObject.getInt("M");
                            kbtnModel.childKbtns.add(defineChild);
                            i2++;
                        }
                    } else if (kbtnModel.M == 51 || kbtnModel.M == 54) {
                        // Errors inside lkmouse are caught here, so a mode 51 or 54 key keeps the
                        // children read before the error and parsing goes on.
                        try {
                            JSONArray lkmouseArray = keyObject.getJSONArray("lkmouse");
                            while (i2 < lkmouseArray.length()) {
                                JSONObject lkmouseObject = lkmouseArray.getJSONObject(i2);
                                SlotConfig lkmouseChild = new SlotConfig();
                                lkmouseChild.keyNameIcon = lkmouseObject.getString("keyname_icon");
                                lkmouseChild.pageIndex = lkmouseObject.getInt("pageindex");
                                lkmouseChild.P = lkmouseObject.getInt("P");
                                lkmouseChild.R = lkmouseObject.getInt("R");
                                lkmouseChild.X = lkmouseObject.getInt("X");
                                lkmouseChild.Y = lkmouseObject.getInt("Y");
                                lkmouseChild.D = lkmouseObject.getInt("D");
                                lkmouseChild.M = lkmouseObject.getInt("M");
                                kbtnModel.childKbtns.add(lkmouseChild);
                                i2++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Modes 25, 26 and 27 skip the keycode lookup and are stored in AppState
                    // slots, but they still reach NativeaddKbtn below with keycode 255.
                    parseCallback.setCallback(kbtnModel);
                    int mode = kbtnModel.M;
                    int keycode = 255;
                    if (mode == 26 || mode == 25 || mode == 27) {
                        switch (mode) {
                            case 25:
                                AppState.leftSlot = kbtnModel;
                                break;
                            case 26:
                                AppState.rightSlot = kbtnModel;
                                break;
                            case 27:
                                AppState.centerSlot = kbtnModel;
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Mouse icons resolve through native calls first. Otherwise deviceType 0
                        // uses the decimal table and modeCodes 1 to 3 use the hex table. Any other
                        // deviceType leaves 255.
                        keycode = iconToKeycode(kbtnModel.keyNameIcon);
                        if (keycode == -1) {
                            String mapCode = null;
                            if (AppState.deviceType == 0) {
                                mapCode = JavaParserBLEData.iconKeyCodeMap.get(kbtnModel.keyNameIcon);
                                // On device type 0 the icon ic_fangxiangjian is forced to map code
                                // "4", whatever the table holds for it.
                                if (TextUtils.equals(kbtnModel.keyNameIcon, "ic_fangxiangjian")) {
                                    mapCode = "4";
                                }
                            }
                            if (AppState.deviceType == 1 || AppState.deviceType == 2
                                    || AppState.deviceType == 3) {
                                mapCode = JavaParserBLEData.hexKeyCodes.get(kbtnModel.keyNameIcon);
                            }
                            // Keys without a mapping fall back to 255
                            keycode = 255;
                            if (mapCode != null) {
                                if (AppState.deviceType == 0) {
                                    // Example: on device type 0 a map code "4" becomes keycode 4,
                                    // while on types 1 to 3 a code such as "1A" is read as hex and
                                    // gives 26.
                                    keycode = Integer.parseInt(mapCode);
                                } else if (AppState.deviceType == 1 || AppState.deviceType == 2
                                        || AppState.deviceType == 3) {
                                    // ic_i is a fixed exception that yields 0x15 regardless of the
                                    // hex table.
                                    if (TextUtils.equals(kbtnModel.keyNameIcon, "ic_i")) {
                                        keycode = 0x15;
                                    } else {
                                        keycode = Integer.parseInt(mapCode, 16);
                                    }
                                }
                            }
                        }
                    }
                    if (deviceType == 1 || AppState.menuIndex == 0) {
                        // Example: a mode 51 key whose children have modes 54 and 51, the latter
                        // with R = 7, is sent with keycode 7; if no mode 51 child exists or its R
                        // is 0, 254 is sent unchanged.
                        if (keycode == 254) {
                            Logger.debug("ConfigJNIParser",
                                    "writeConfig: To get sensitivity switch key.");
                            int childKeycode = getChildKeycode(kbtnModel);
                            if (childKeycode > 0) {
                                keycode = childKeycode;
                            }
                        }
                        NativeaddKbtn(keycode, kbtnModel.P, kbtnModel.M,
                                kbtnModel.X, kbtnModel.Y, kbtnModel.R, kbtnModel.D);
                        // Mode 31 children are sent with the parent's keycode, not with one looked
                        // up from their own icons.
                        if (mode == 31) {
                            Iterator<SlotConfig> it =
                                    kbtnModel.childKbtns.iterator();
                            while (it.hasNext()) {
                                SlotConfig child = it.next();
                                NativeaddKbtn(keycode, child.P, child.M, child.X,
                                        child.Y, child.R, child.D);
                            }
                        } else if (mode == 51 || mode == 54) {
                            Logger.debug("ConfigJNIParser", "writeConfig: keyNameIcon-> "
                                    + kbtnModel.keyNameIcon + ", keycode = " + keycode
                                    + ", M = " + kbtnModel.M + " (" + kbtnModel.X + ", "
                                    + kbtnModel.Y + "), childKbtnSize = "
                                    + kbtnModel.childKbtns.size());
                            // Each lkmouse child is looked up by its own icon, with no
                            // ic_fangxiangjian, ic_i or 254 special case; a child whose icon has
                            // no table entry, including every child when AppState.deviceType is
                            // outside 0 to 3, is neither sent nor logged.
                            Iterator<SlotConfig> it2 =
                                    kbtnModel.childKbtns.iterator();
                            while (it2.hasNext()) {
                                SlotConfig child = it2.next();
                                int childKeycode = iconToKeycode(child.keyNameIcon);
                                if (childKeycode == -1) {
                                    String childMapCode = null;
                                    if (AppState.deviceType == 0) {
                                        childMapCode = JavaParserBLEData.iconKeyCodeMap.get(child.keyNameIcon);
                                    }
                                    if (AppState.deviceType == 1 || AppState.deviceType == 2
                                            || AppState.deviceType == 3) {
                                        childMapCode = JavaParserBLEData.hexKeyCodes.get(child.keyNameIcon);
                                    }
                                    // Child keys without a mapping are skipped
                                    if (childMapCode == null) {
                                        continue;
                                    }
                                    if (AppState.deviceType == 0) {
                                        childKeycode = Integer.parseInt(childMapCode);
                                    } else if (AppState.deviceType == 1
                                            || AppState.deviceType == 2
                                            || AppState.deviceType == 3) {
                                        childKeycode = Integer.parseInt(childMapCode, 16);
                                    }
                                }
                                // Mode 51 children are resolved and logged but not sent; children
                                // of any other mode reach NativeaddKbtn.
                                if (child.M != 51) {
                                    NativeaddKbtn(childKeycode, child.P, child.M,
                                            child.X, child.Y, child.R, child.D);
                                }
                                Logger.debug("ConfigJNIParser", "writeConfig: keyNameIcon-> "
                                        + child.keyNameIcon + ", keycode = " + childKeycode
                                        + ", M = " + child.M);
                            }
                        }
                    }
                    // The index advances only after a key has been fully handled.
                    i++;
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    return;
                }
            }
            if (deviceType == 1 || AppState.menuIndex == 0) {
                CRC32 crc32 = new CRC32();
                // Only the file name is hashed, not its contents, so files with the same name give
                // the same fileCrc.
                crc32.update(file.getName().getBytes("utf-8"));
                // The unsigned CRC32 value is narrowed to int, so values above Integer.MAX_VALUE
                // arrive as negative numbers.
                int fileHash = (int) crc32.getValue();
                Logger.debug("ConfigJNIParser", "writeConfig: screen("
                        + AppState.screenWidth + ", " + AppState.screenHeight + "), screen_dir = "
                        + AppState.sampleCount + ", projection("
                        + AppState.projectionWidth + ", " + AppState.projectionHeight + ")");
                // Sent to native code as 1 while USB is connected and 0 otherwise.
                boolean showMinimap = AppState.usbConnected;
                // 启用投影时 before 取较小值，after 取较大值，否则均为 0
                int mirrorRotateBefore = 0;
                int mirrorRotateAfter = 0;
                if (AppState.projectionSizeEnabled) {
                    // Example: a projection of 2400 x 1080 sends 1080 and 2400, the same as 1080 x
                    // 2400.
                    mirrorRotateBefore = Math.min(AppState.projectionWidth, AppState.projectionHeight);
                    mirrorRotateAfter = Math.max(AppState.projectionWidth, AppState.projectionHeight);
                }
                // Only the lowest bit of the mode byte columnCount (the mouse mode) is sent, so 3
                // gives 1 and 2 gives 0. The screen is screenWidth x screenHeight, its direction
                // sampleCount (90 in landscape).
                byte[] keyboradBleData =
                        getKeyboradBleData(dataCount, AppState.columnCount & 1, AppState.screenWidth,
                                AppState.screenHeight, AppState.sampleCount, fileHash,
                                showMinimap ? 1 : 0,
                                mirrorRotateBefore, mirrorRotateAfter);
                // The listener gets the bytes together with the entry stored by parseConfig, the
                // absolute path and the same CRC that was passed to native code.
                parseCallback.onDataWritten(keyboradBleData, device, file.getAbsolutePath(),
                        fileHash);
                Logger.debug("ConfigJNIParser", "writeConfig: bleData-> "
                        + HexUtils.toHex(keyboradBleData));
            } else {
                // When native work is skipped, only the path is reported and no BLE data is built.
                parseCallback.onNotify(file.getAbsolutePath());
            }
        } catch (JSONException e3) {
            // Reached when the root JSON fails; the listener has then had no call, or only
            // onTimeout if the failure came after the size check.
            e3.printStackTrace();
        }
    }

    /**
     * Maps an icon name to a keycode value, or -1 if it is not a mouse icon.
     */
    private static int iconToKeycode(String iconName) {
        int keycode = -1;
        // Only these two icon names call into native code; every other name returns -1, so the
        // caller falls back to the lookup tables.
        switch (iconName) {
            case "ic_roller":
                keycode = mousewhilekeycode();
                break;
            case "ic_mouse":
                keycode = mousexykeycode();
                break;
            default:
                break;
        }
        return keycode;
    }

    /**
     * Returns the R value of the first child key with mode 51 of a mode 51 button, or 0.
     */
    private static int getChildKeycode(SlotConfig kbtnModel) {
        int keycode = 0;
        // A parent that is not mode 51 or has no children gives 0, which the caller ignores
        // because it only accepts positive results.
        if (kbtnModel.M == 51 && kbtnModel.childKbtns.size() > 0) {
            Iterator<SlotConfig> it = kbtnModel.childKbtns.iterator();
            while (true) {
                if (it.hasNext()) {
                    SlotConfig next = it.next();
                    if (next.M == 51) {
                        keycode = next.R;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return keycode;
    }

    /**
     * Checks whether the estimated data size of all keys reaches 512 bytes
     * (7 bytes per key without R and D, 11 bytes otherwise).
     */
    private static boolean exceedsDataLimit(JSONArray array) {
        // Errors in "lkmouse" are skipped as in the parse itself. Any other parse error stops the
        // count, and the partial total decides the result. Malformed input therefore tends to
        // pass this check and fail later.
        int len = 0;
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                int R = obj.getInt("R");
                int D = obj.getInt("D");
                int M = obj.getInt("M");
                // Example: three top-level keys, two with R and D both 0 and one with a non-zero
                // R, add 7 + 7 + 11 = 25.
                if (R == 0 && D == 0) {
                    len += 7;
                } else {
                    len += 11;
                }
                // Children use the same 7 or 11 rule; only "define" for mode 31 and "lkmouse" for
                // modes 51 and 54 are counted, the same arrays loadKeyboardFile reads.
                if (M == 31) {
                    JSONArray array2 = obj.getJSONArray("define");
                    for (int i2 = 0; i2 < array2.length(); i2++) {
                        JSONObject child = array2.getJSONObject(i2);
                        int R2 = child.getInt("R");
                        int D2 = child.getInt("D");
                        if (R2 == 0 && D2 == 0) {
                            len += 7;
                        } else {
                            len += 11;
                        }
                    }
                } else if (M == 51 || M == 54) {
                    try {
                        JSONArray array3 = obj.getJSONArray("lkmouse");
                        for (int i3 = 0; i3 < array3.length(); i3++) {
                            JSONObject child2 = array3.getJSONObject(i3);
                            int R3 = child2.getInt("R");
                            int D3 = child2.getInt("D");
                            if (R3 == 0 && D3 == 0) {
                                len += 7;
                            } else {
                                len += 11;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The limit is inclusive: a total of exactly 512 already counts as exceeding.
        if (len >= 512) {
            return true;
        }
        return false;
    }
}
