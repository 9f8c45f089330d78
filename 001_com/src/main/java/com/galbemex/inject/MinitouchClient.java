package com.galbemex.inject;

import Interface.IUdpReceiver;

import android.os.SystemClock;

import com.galbemex.aiserver.utils.LogUtils;
import com.pridazo.EpollClientImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shell side of the app's injector channel (the app's InjectClient, UDP 10010 on this phone).
 * It connects with the native reliable UDP client and keeps the heartbeat, reconnecting when the
 * app goes. It applies the app's text commands to the touch screen, whose event device it writes
 * through libwisega_inject, and tells the app the name of the gesture button that a touch goes
 * down on ("dun", "pa", "kaijing", "tiao"). The commands, one a line:
 * <ul>
 * <li>d &lt;contact&gt; &lt;x&gt; &lt;y&gt; &lt;pressure&gt;, m (the same), u &lt;contact&gt;, c: minitouch's
 * down, move, up and commit, in the display's coordinates;</li>
 * <li>q: lifts every contact;</li>
 * <li>r &lt;rotation&gt; and s &lt;width&gt;_&lt;height&gt;: the display's rotation (0-3) and its size in
 * its natural orientation, which turn the display's coordinates into the screen's;</li>
 * <li>i 1 / i 0: takes the screen's touches (injects) or leaves them;</li>
 * <li>g &lt;json&gt;: the gesture buttons, {"gestures":[{"name","centerX","centerY","R"}]}, in the
 * screen's coordinates; f 0 forgets them.</li>
 * </ul>
 */
public class MinitouchClient {
    private static final String TAG = "MinitouchClient";
    private static final int EV_SYN = 0, EV_KEY = 1, EV_ABS = 3;
    private static final int SYN_REPORT = 0, BTN_TOUCH = 0x14a;
    private static final int ABS_MT_SLOT = 0x2f, ABS_MT_POSITION_X = 0x35, ABS_MT_POSITION_Y = 0x36,
            ABS_MT_TRACKING_ID = 0x39, ABS_MT_PRESSURE = 0x3a;

    private final EpollClientImpl client;
    private final boolean[] down = new boolean[10];
    private int trackingId = 0;
    private int maxX = 0;
    private int maxY = 0;
    private int rotation = 0;
    private int width = 0;
    private int height = 0;
    private boolean inject = false;
    private JSONArray gestures = new JSONArray();

    public MinitouchClient() {
        openTouchScreen();
        client = new EpollClientImpl(64 * 1024, new IUdpReceiver() {
            @Override
            public void receiveSinglePckString(byte[] data, short PackNum, byte Type, short Count) {
                for (String line : new String(data).split("\n")) {
                    command(line.trim());
                }
            }
        });
        while (true) {
            if (client.connect("127.0.0.1", 10010) == 0) {
                LogUtils.LOGD(TAG, "Connected to the app.");
                // Returns when the app stops answering.
                client.startHeart(1000);
                LogUtils.LOGD(TAG, "The app is gone.");
                command("q");
            }
            SystemClock.sleep(1000);
        }
    }

    /**
     * Finds the touch screen in getevent's list: the first device with both multi-touch axes.
     */
    private void openTouchScreen() {
        try {
            Process process = Runtime.getRuntime().exec("getevent -pl");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String device = null;
            String touchScreen = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("add device")) {
                    device = line.substring(line.indexOf(':') + 1).trim();
                    maxX = 0;
                    maxY = 0;
                } else if (touchScreen == null && line.contains("ABS_MT_POSITION_")) {
                    int max = Integer.parseInt(line.replaceAll(".*max (\\d+).*", "$1"));
                    if (line.contains("ABS_MT_POSITION_X")) {
                        maxX = max;
                    } else {
                        maxY = max;
                    }
                    if (maxX > 0 && maxY > 0) {
                        touchScreen = device;
                        break;
                    }
                }
            }
            reader.close();
            process.destroy();
            LogUtils.LOGD(TAG, "Touch screen " + touchScreen + ", " + maxX + "x" + maxY);
            if (touchScreen == null || !open(touchScreen)) {
                LogUtils.LOGE(TAG, "No touch screen to write !!!");
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "getevent Exception, msg-> " + e.getMessage());
        }
    }

    private synchronized void command(String line) {
        String[] args = line.split(" ", 2);
        try {
            switch (args[0]) {
                case "d":
                case "m":
                    touch(args[0].equals("d"), args[1].split(" "));
                    break;
                case "u":
                    lift(Integer.parseInt(args[1]));
                    break;
                case "c":
                    event(EV_SYN, SYN_REPORT, 0);
                    break;
                case "q":
                    for (int i = 0; i < down.length; i++) {
                        lift(i);
                    }
                    event(EV_SYN, SYN_REPORT, 0);
                    break;
                case "r":
                    rotation = Integer.parseInt(args[1]);
                    break;
                case "s":
                    width = Integer.parseInt(args[1].split("_")[0]);
                    height = Integer.parseInt(args[1].split("_")[1]);
                    break;
                case "i":
                    inject = args[1].equals("1");
                    break;
                case "g":
                    gestures = new JSONObject(args[1]).getJSONArray("gestures");
                    break;
                case "f":
                    if (args[1].equals("0")) {
                        gestures = new JSONArray();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Bad command " + line + ", msg-> " + e.getMessage());
        }
    }

    private void touch(boolean isDown, String[] args) throws Exception {
        int contact = Integer.parseInt(args[0]);
        int x = Integer.parseInt(args[1]);
        int y = Integer.parseInt(args[2]);
        if (!inject || width == 0 || height == 0) {
            return;
        }
        // From the display's orientation to the screen's natural one.
        int screenX = rotation == 1 ? width - y : rotation == 2 ? width - x : rotation == 3 ? y : x;
        int screenY = rotation == 1 ? x : rotation == 2 ? height - y : rotation == 3 ? height - x : y;
        event(EV_ABS, ABS_MT_SLOT, contact);
        if (isDown) {
            if (!anyDown()) {
                event(EV_KEY, BTN_TOUCH, 1);
            }
            down[contact] = true;
            event(EV_ABS, ABS_MT_TRACKING_ID, trackingId++);
        }
        event(EV_ABS, ABS_MT_POSITION_X, screenX * maxX / width);
        event(EV_ABS, ABS_MT_POSITION_Y, screenY * maxY / height);
        event(EV_ABS, ABS_MT_PRESSURE, Integer.parseInt(args[3]));
        if (isDown) {
            for (int i = 0; i < gestures.length(); i++) {
                JSONObject gesture = gestures.getJSONObject(i);
                int dx = screenX - gesture.getInt("centerX");
                int dy = screenY - gesture.getInt("centerY");
                int r = gesture.getInt("R");
                if (dx * dx + dy * dy <= r * r) {
                    LogUtils.LOGD(TAG, "Gesture " + gesture.getString("name"));
                    client.sendData((byte) 1, gesture.getString("name").getBytes("utf-8"));
                }
            }
        }
    }

    private void lift(int contact) {
        if (!down[contact]) {
            return;
        }
        down[contact] = false;
        event(EV_ABS, ABS_MT_SLOT, contact);
        event(EV_ABS, ABS_MT_TRACKING_ID, -1);
        if (!anyDown()) {
            event(EV_KEY, BTN_TOUCH, 0);
        }
    }

    private boolean anyDown() {
        for (boolean contactDown : down) {
            if (contactDown) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the touch screen's event device for writing; false when it can't.
     */
    private static native boolean open(String device);

    /**
     * Writes one input event (the kernel's struct input_event, stamped with the time) to it.
     */
    private static native void event(int type, int code, int value);
}
