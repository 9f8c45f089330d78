package com.pelriren.geekgamerbluetoothnative.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.config.callback.ConfigStateListener;
import app.gameconfig.AppState;
import app.gameconfig.ConfigEntry;
import app.gameconfig.SlotConfig;

import static org.junit.Assert.assertEquals;

/**
 * The config packets that the write sends (BlueToothData-lib under ConfigJNIParser): 20-byte slots,
 * byte 1 of each frame its length and its last byte the sum, the header in the first two slots and
 * the key records (7 bytes, or 11 with R and D) in data frames of 15 from offset 40; and the limit
 * on a config's size.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigJNIParserTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void keysAreFramedForTheWrite() throws Exception {
        AppState.screenWidth = 2400;
        AppState.screenHeight = 1080;
        AppState.sampleCount = 90;
        parse("Frames 1073741830 0", key("ic_a", 0, 2, 0, 0) + "," + key("ic_mouse_left", 0, 2, 30, 1) + ","
                + key("ic_b", 8, 5, 0, 0));
        assertEquals("[data "
                + "a5 14 c0 00 00 19 00 03 00 09 60 04 38 00 5a 00 00 00 00 94 "
                + "a5 0d c0 01 94 6f aa 95 00 00 00 00 b5 00 00 00 00 00 00 00 "
                + "a5 14 c1 00 04 00 02 01 f4 02 58 f0 00 82 04 b0 02 bc 00 b3 "
                + "a5 0f c1 01 1e 00 01 05 08 05 00 64 00 c8 d3]", events.toString());
    }

    @Test
    public void configOf512BytesOrMoreIsRefused() throws Exception {
        StringBuilder keys = new StringBuilder(key("ic_a", 0, 2, 0, 0));
        for (int i = 1; i < 73; i++) {
            keys.append(',').append(key("ic_a", 0, 2, 0, 0));
        }
        parse("Fits 1073741831 0", keys.toString());
        for (int i = 0; i < 9; i++) {
            keys.replace(0, keys.indexOf("},") + 2, "");
            keys.append(',').append(key("ic_a", 0, 2, 30, 1));
        }
        parse("Too long 1073741832 0", keys.toString());
        assertEquals(2, events.size());
        assertEquals(40 + 511 / 15 * 20 + 4 + 511 % 15 + 1, events.get(0).split(" ").length - 1);
        assertEquals("refused", events.get(1));
    }

    /**
     * Parses a config file of these keys for a write to a key and mouse adapter (device type 0),
     * as the service does, noting what comes back.
     */
    private void parse(String name, String keys) throws Exception {
        AppState.deviceType = 0;
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), ("{\"keyarray\":[" + keys + "],\"data_count\":1}").getBytes(StandardCharsets.UTF_8));
        ConfigJNIParser.parseConfig(new ConfigEntry(), file.getPath(), new ConfigStateListener() {
            @Override
            public void onDataWritten(byte[] data, ConfigEntry configEntry, String path, int crc) {
                StringBuilder hex = new StringBuilder("data");
                for (byte b : data) {
                    hex.append(String.format(" %02x", b));
                }
                events.add(hex.toString());
            }

            @Override
            public void onDisconnected() {
                events.add("refused");
            }

            @Override
            public void setCallback(SlotConfig key) {
            }

            @Override
            public void onNotify(String path) {
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void WriteConfigState(boolean success, String message) {
            }
        }, 1);
    }

    private static String key(String icon, int p, int m, int r, int d) {
        int x = icon.equals("ic_a") ? 500 : icon.equals("ic_b") ? 100 : 1200;
        int y = icon.equals("ic_a") ? 600 : icon.equals("ic_b") ? 200 : 700;
        return "{\"keyname_icon\":\"" + icon + "\",\"pageindex\":0,\"P\":" + p + ",\"M\":" + m + ",\"X\":" + x
                + ",\"Y\":" + y + ",\"R\":" + r + ",\"D\":" + d + "}";
    }
}
