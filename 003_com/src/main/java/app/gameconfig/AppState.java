/*
 * Keeps settings and runtime state for the whole process as public static fields. Any class reads
 * and writes them directly, with no accessors and no locks. Values start from the initializers
 * here when the class loads and keep their last write until the process ends; nothing in this
 * class resets them. Fields declared without a value start at null, 0 or false. GameListParser
 * reads packageRoot from here.
 */
package app.gameconfig;

import app.gameconfig.bean.DynamicRange;
import app.gameconfig.bean.WeaponBean;

import java.util.ArrayList;
import java.util.Vector;

public class AppState {
    /**
     * GameListParser.removeForeignGames appends a dot to this value and keeps only entries whose
     * package name occurs inside the result. With the empty default the text is ".", so only a
     * package name of "" or "." survives.
     */
    public static String packageRoot = "";
    /**
     * Both slots start at -1 rather than 0.
     */
    public static int[] scopeIndices = new int[]{-1, -1};
    /**
     * This is null until assigned, so readers must check it before iterating.
     */
    public static ArrayList<WeaponBean> weaponList;
    /**
     * The table is null until assigned; each WeaponBean carries its own DynamicRange array apart
     * from this table.
     */
    public static DynamicRange[] dynamicRangeTable = null;
    public static int colorMask = 7;
    public static int gridSize = 0;
    public static int rowCount = 0;
    public static int columnCount = 0;
    public static String searchText = "";
    /**
     * 0xff cast to byte is -1 as a signed Java byte, so compare it with -1, or mask it with 0xff
     * before comparing it with 255.
     */
    public static byte deviceType = (byte) 0xff;
    public static byte stepIndex = 0;
    public static byte phaseIndex = 0;
    public static int frameCount = 0;
    public static int hitCount = 0;
    public static int screenWidth = 0;
    public static int scanCount = 0;
    public static int scanRetries = 0;
    public static String currentTag = "";
    public static boolean flagD0 = false;
    public static boolean flagE0 = false;
    public static boolean flagF0 = false;
    public static boolean flagG0 = false;
    public static int lastIndex = -1;
    public static boolean flagI0 = false;
    public static int countJ0 = 0;
    public static int countK0 = 0;
    public static int countL0 = 0;
    public static int bitDepth = 16;
    public static boolean flagN0 = false;
    public static boolean flagO0 = true;
    public static boolean flagP0 = false;
    public static int countQ0 = 0;
    public static boolean flagR0 = false;
    public static String textS0 = "";
    public static String packageSuffix = "";
    public static int countT0 = 0;
    /**
     * With no initializer this starts at 0, as do retryCount, loadRetries, countK1 and lastValue
     * below.
     */
    public static int menuIndex;
    public static boolean flagW0 = false;
    public static boolean flagX0 = false;
    public static boolean flagY0 = false;
    public static boolean flagZ0 = true;
    public static int timeoutSeconds = 30;
    /**
     * With no initializer this starts false, while the USB and dongle flags further down are set
     * to false explicitly.
     */
    public static boolean bleConnected;
    public static boolean flagB0 = true;
    public static boolean flagC0 = true;
    public static int countD0 = 0;
    public static int retryCount;
    public static boolean loaded = false;
    public static String firmwareVersion = "";
    public static String userId = "";
    public static int selectedIndex = -1;
    public static String configKey = "";
    public static String modelName = "";
    public static String defaultKey = "";
    public static int loadRetries;
    public static boolean paused = false;
    public static boolean autoMode = true;
    public static boolean ready = false;
    public static String extraText = "";
    public static int pendingCount = 0;
    public static String statusText = "";
    /**
     * This is null, not an empty Vector, until assigned, so code reading it must test for null
     * first.
     */
    public static Vector<ConfigEntry> gameEntries = null;
    public static ConfigEntry selectedGame;
    public static SlotConfig leftSlot;
    public static SlotConfig rightSlot;
    public static SlotConfig centerSlot;
    public static StringList<String> pendingNames;
    public static int loadState = 0;
    public static boolean isRunning = false;
    public static boolean trainingDone = false;
    /**
     * lastError and lastMessage start as null, not empty, unlike most text fields here, which
     * start as "".
     */
    public static String lastError = null;
    public static String lastMessage;
    public static int lastValue;
    /**
     * These are download locations for two data files; dataVersion below is a plain string, and
     * nothing in this class compares it with anything.
     */
    public static String zeroDataUrl = "https://assets.example/tessdata/model0.traineddata";
    public static String oneDataUrl = "https://assets.example/tessdata/model1.traineddata";
    public static String dataVersion = "2022010701";
    /**
     * This is null until a path is stored, unlike dataDir, which starts as an empty string.
     */
    public static String cachedPath = null;
    public static String dataDir = "";
    public static int sampleCount = 0;
    public static long startTime = 0l;
    public static int countK1;
    public static int countL1 = 0;
    public static int countM0 = 0;
    public static boolean flagN1 = false;
    public static int adbPort = 3035;
    public static double ratioF0 = 0.0D;
    public static double ratioG0 = 0.0D;
    public static String nameH0 = null;
    public static boolean flagI1 = false;
    public static int levelJ0 = 1;
    public static boolean flagK0 = false;
    /**
     * This starts at 1, while the other byte fields start at 0 or at 0xff.
     */
    public static byte resultMode = (byte) 0x1;
    /**
     * The USB link (host mode, or the phone as a USB accessory) and the BLE link, as the services
     * set them and the screens read them.
     */
    public static boolean usbConnected = false;
    public static boolean usbAccessoryConnected = false;
    public static boolean isHostMode = false;
    public static boolean isUsbPaused = false;
    public static boolean bluetoothDongleActive = false;
    public static boolean bluetoothDongleConnected = false;
    public static boolean usbDataReading = false;
    public static boolean bleDataReading = false;
    public static boolean bluetoothMode = false;
    public static byte deviceMode = 0;
    public static String bluetoothName = "";
    public static boolean dialogSuppressed = false;
    public static int activateMethod = 0;
    /**
     * Screen height in the current orientation (screenWidth holds the width).
     */
    public static int screenHeight = 0;
    public static int offsetY = 0;
    public static String aiWeaponScreenList = "";
    public static String lastTip = "";
    public static boolean debuggable = false;
    public static boolean analyticsDisabled = false;
    public static int logOpen = 0;
    public static int cfgPageMode = 1;
    public static boolean ignoringBatteryOptimizations = false;
    public static boolean projectionSizeEnabled = false;
    /**
     * Both projection sizes start at 0, and projectionSizeEnabled starts false.
     */
    public static int projectionWidth = 0;
    public static int projectionHeight = 0;
    public static boolean showOtherSettings = false;
    public static boolean notifyOverride = false;
    public static boolean useModelName = false;
    public static int writeMode = 0;
    public static int latestOtaVersion = 0;
    public static String masterBtAddress = "";
    public static boolean subBtOtaRunning = false;
    /**
     * The device takes the newer BK MCU update (BKBleOtaUpdater sends the 0x86 header first).
     */
    public static boolean bkNewOta = false;
}
