package com.pelriren.geekgamerbluetoothnative.utils;

import com.pelriren.geekgamerbluetoothnative.Interface.IBLEParserEvent;

import app.config.callback.ConfigStateListener;
import app.gameconfig.AppState;
import app.gameconfig.CommandBytes;

import java.util.HashMap;

/**
 * Parses the frames the device sends (one notification each): 0xA5, length, type, payload,
 * checksum (the low byte of the sum of all bytes before it, as CommandBytes.appendChecksum).
 * Replies carry the type of the command they answer:
 * <pre>
 * E2 flag        status (CommandBytes.cmdStatusQuery); flag 1 asks for the server configs
 * B7 mode        mode byte (cmdPing) into AppState.columnCount
 * E1 mode        device mode (cmdSync) into AppState.stepIndex
 * 0B version     recoil version (cmdGetStatus) into AppState.bitDepth
 * D0 type att    device info (cmdReadInfo) into AppState.deviceType and rowCount; link ready
 * B6 a b         config rotation (cmdAck) into CommandBytes.cmdBuffer
 * C0 status      config header written: 0 ok, 2 too many keys, else retry
 * C1 status      config data written: 0 ok, else retry
 * B4 status      config applied (cmdLoad): 0 ok, else retry the data
 * </pre>
 * and the device sends on its own:
 * <pre>
 * 01 kind code   a key pressed while key reports are on (cmdStart): kind 0 key, 1 function
 *                key, 2 mouse button, 3 handle key, 4 mouse move, 5 wheel
 * 03 x x y y     the virtual mouse pointer at x, y (0..4096); without coordinates it hides
 * 00 act id x x y y  a touch (act 0 down, 1 move, 2 up) to inject in mapping mode
 * </pre>
 */
public class JavaParserBLEData {

    /**
     * Device modes, as AppState.stepIndex (BLE) and AppState.phaseIndex (USB) hold them.
     */
    public static final byte PHASE_INDEX_DIRECT_PC_MODE = 'P';
    public static final byte PHASE_INDEX_MT_MODE = 'M';
    public static final byte PHASE_INDEX_BLE_MT_MODE = 'A';
    private static final byte IOS_MT_MODE = 'I';
    private static final byte MCU_MT_MODE = 'S';

    /**
     * Key icon names and the key codes the device uses for them (HID usages; 240-244 mouse
     * buttons). Mode 0 devices take the codes as decimal text, modes 1 to 3 as hex text.
     */
    public static final HashMap<String, String> iconKeyCodeMap = new HashMap<>();
    public static final HashMap<String, String> keyCodeIconMap = new HashMap<>();
    public static final HashMap<String, String> hexKeyCodes = new HashMap<>();
    public static final HashMap<String, String> hexNames = new HashMap<>();

    private static final String[] KEY_ICONS = {
            "ic_a", "ic_b", "ic_c", "ic_d", "ic_e", "ic_f", "ic_g", "ic_h", "ic_i", "ic_j", "ic_k",
            "ic_l", "ic_m", "ic_n", "ic_o", "ic_p", "ic_q", "ic_r", "ic_s", "ic_t", "ic_u", "ic_v",
            "ic_w", "ic_x", "ic_y", "ic_z", "ic_one", "ic_two", "ic_three", "ic_four", "ic_five",
            "ic_six", "ic_seven", "ic_eight", "ic_nine", "ic_zero", "ic_enter", "ic_esc",
            "ic_clear_back", "ic_tab", "ic_kongge", "ic_jianhao", "ic_denghao", "ic_zhongkuohao_l",
            "ic_zhongkuohao_r", "ic_youhuaxian", null, "ic_fenhao", "ic_maohao", "ic_bolang",
            "ic_douhao", "ic_juhao", "ic_zuohuaxian", "ic_caps", "ic_f_one", "ic_f_two",
            "ic_f_three", "ic_f_four", "ic_f_five", "ic_f_six", "ic_f_seven", "ic_f_eight",
            "ic_f_nine", "ic_f_ten", "ic_f_eleven", "ic_f_twelve"};

    static {
        for (int i = 0; i < KEY_ICONS.length; i++) {
            if (KEY_ICONS[i] != null) {
                addKey(KEY_ICONS[i], 4 + i);
            }
        }
        addKey("ic_right", 79);
        addKey("ic_left", 80);
        addKey("ic_down", 81);
        addKey("ic_up", 82);
        String[] modifiers = {"ic_lctrl", "ic_lsthift", "ic_l_alt", "ic_win_menu", "ic_rctrl",
                "ic_rshift", "ic_r_alt"};
        for (int i = 0; i < modifiers.length; i++) {
            addKey(modifiers[i], 224 + i);
        }
        String[] mouse = {"ic_mouse_left", "ic_mouse_right", "ic_mouse_zhong", "ic_mouse_zhongxia",
                "ic_mouse_zhongshang"};
        for (int i = 0; i < mouse.length; i++) {
            addKey(mouse[i], 240 + i);
        }
    }

    private static void addKey(String icon, int code) {
        iconKeyCodeMap.put(icon, String.valueOf(code));
        keyCodeIconMap.put(String.valueOf(code), icon);
        hexKeyCodes.put(icon, String.format("%02X", code));
        hexNames.put(Integer.toHexString(code), icon);
    }

    /**
     * The touch contacts that are down, so an up is sent only for a contact that went down.
     */
    private static final boolean[] contactsDown = new boolean[10];

    private final IBLEParserEvent event;

    public JavaParserBLEData(IBLEParserEvent event) {
        this.event = event;
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Forgets the touch contacts, at the start of mapping mode.
     */
    public static void initMiniTouch() {
        synchronized (contactsDown) {
            java.util.Arrays.fill(contactsDown, false);
        }
    }

    public void parser(byte[] data, ConfigStateListener listener) {
        if (data.length < 4 || data[0] != (byte) 0xA5) {
            return;
        }
        int length = data[1] & 0xFF;
        if (length < 4 || length > data.length) {
            return;
        }
        int sum = 0;
        for (int i = 0; i < length - 1; i++) {
            sum += data[i] & 0xFF;
        }
        if ((byte) sum != data[length - 1]) {
            return;
        }
        int type = data[2] & 0xFF;
        int arg = length > 4 ? data[3] & 0xFF : 0;
        switch (type) {
            case 0xE2:
                if (arg == 1) {
                    event.DownLoadServerConfig();
                }
                break;
            case 0xB7:
                AppState.columnCount = arg;
                event.quiryB7();
                break;
            case 0xE1:
                AppState.stepIndex = (byte) arg;
                if (arg == IOS_MT_MODE) {
                    event.BT_IOS_MT_MODE();
                } else if (arg == MCU_MT_MODE) {
                    event.MCU_MT_MODE();
                } else if (arg == PHASE_INDEX_BLE_MT_MODE) {
                    event.BT_AN_MT_MODE();
                } else {
                    event.BT_AN_MODE();
                }
                break;
            case 0x0B:
                AppState.bitDepth = arg;
                break;
            case 0xD0:
                AppState.deviceType = (byte) arg;
                AppState.rowCount = length > 5 ? data[4] & 0xFF : 0;
                event.initLoadBlueToothkeyboard();
                break;
            case 0xB6:
                System.arraycopy(data, 0, CommandBytes.cmdBuffer, 0, Math.min(length, CommandBytes.cmdBuffer.length));
                event.ConfigRotateResult();
                break;
            case 0xC0:
                if (arg == 0) {
                    event.start_writeConfig();
                } else if (arg == 2) {
                    listener.onDisconnected();
                } else {
                    event.retrywriteC0();
                }
                break;
            case 0xC1:
                if (arg == 0) {
                    event.start_writeSynConfig();
                } else {
                    event.retry_writeConfig();
                }
                break;
            case 0xB4:
                if (arg == 0) {
                    event.SynConfigSuccess();
                } else {
                    event.retry_writeConfig();
                }
                break;
            case 0x01:
                if (length > 5) {
                    parseKey(arg, data[4] & 0xFF);
                }
                break;
            case 0x03:
                if (length > 7) {
                    event.drawmouse(word(data, 3), word(data, 5));
                } else {
                    event.hideMouse();
                }
                break;
            case 0x00:
                if (length > 9) {
                    parseTouch(arg, data[4] & 0xFF, word(data, 5), word(data, 7));
                }
                break;
            default:
                break;
        }
    }

    private static int word(byte[] data, int index) {
        return (data[index] & 0xFF) << 8 | (data[index + 1] & 0xFF);
    }

    private void parseKey(int kind, int code) {
        String icon;
        if (AppState.deviceType == 0) {
            icon = keyCodeIconMap.get(String.valueOf(code));
        } else {
            icon = hexNames.get(Integer.toHexString(code));
        }
        switch (kind) {
            case 0:
                event.Normalkey((short) code, icon);
                break;
            case 1:
                event.Funkey((short) code, icon);
                break;
            case 2:
                event.Mousekey((short) code, icon);
                break;
            case 3:
                event.HandlerKeyIconName(code, icon);
                break;
            case 4:
                event.MouseWeight();
                break;
            case 5:
                event.Roller();
                break;
            default:
                break;
        }
    }

    /**
     * Turns a touch into minitouch commands: "d id x y pressure", "m id x y pressure" or
     * "u id", each followed by the commit "c".
     */
    private void parseTouch(int action, int id, int x, int y) {
        if (id >= contactsDown.length) {
            return;
        }
        String cmd;
        synchronized (contactsDown) {
            if (action == 2) {
                if (!contactsDown[id]) {
                    return;
                }
                contactsDown[id] = false;
                cmd = "u " + id + "\n";
            } else {
                cmd = (contactsDown[id] ? "m " : "d ") + id + " " + x + " " + y + " 50\n";
                contactsDown[id] = true;
            }
        }
        event.MiniTouchCmd(cmd + "c\n");
    }
}
