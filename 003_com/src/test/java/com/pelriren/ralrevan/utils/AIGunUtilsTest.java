package com.pelriren.ralrevan.utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.gameconfig.AppState;
import app.gameconfig.bean.DynamicRange;
import standin.Phone;

import static org.junit.Assert.assertEquals;

/** The recoil arithmetic of the AI gun: the intensity of a weapon, and the settings frame for the adapter. */
@RunWith(RobolectricTestRunner.class)
public class AIGunUtilsTest {
    private final AIGunUtils gun = AIGunUtils.getInstance(Phone.app());

    @Before
    public void loadTheServedConfig() throws Exception {
        gun.loadConfig(new String(Files.readAllBytes(Paths.get(
                "stubs/data/files.example/AI/pubgmhd./aigun_cfg_dbg_V3.0.json")), StandardCharsets.UTF_8));
        AppState.flagB0 = true;
        AppState.flagC0 = true;
        AppState.loadState = 0;
    }

    @Test
    public void intensityTakesTheSightsGestureAndAccessories() {
        // M416: 60 with the sight closed; 80 with it open at sensitivity M, 72 at 30
        assertEquals(60, gun.getIntensity("M416", 0, 0, 0f, 1, 1f));
        assertEquals(52, gun.getIntensity("M416", 1, 0, 5f, 1, 1f));        // (60 + 5) x crouch 0.8
        assertEquals(128, gun.getIntensity("M416", 0, 4, 0f, 1, 1f));       // 80 x 4x sight 1.6
        assertEquals(80, gun.getIntensity("M416", 0, 1, 0f, 1, 1f));        // 80 x red dot 1.0
        assertEquals(72, gun.getIntensity("M416", 0, 4, 0f, 0, 1f));
        AppState.flagB0 = false;
        assertEquals(80, gun.getIntensity("M416", 0, 4, 0f, 1, 1f));

        // compensator 0.8, vertical grip 0.85, tactical stock 0.9 on the weapon in hand only
        gun.parsePeijian("{\"weapon0\":\"bcq_czwb_zsqt\",\"weapon1\":\"null_null_null\",\"sights\":\"1-0\"}");
        assertEquals(37, gun.getIntensity("M416", 0, 0, 0f, 1, 1f));
        AppState.loadState = 1;
        assertEquals(60, gun.getIntensity("M416", 0, 0, 0f, 1, 1f));

        assertEquals(0, gun.getIntensity("P92", 0, 0, 0f, 1, 1f));
        AppState.flagZ0 = false;
        assertEquals(0, gun.getIntensity("SKS", 0, 0, 0f, 1, 1f));
    }

    @Test
    public void settingsFrameCarriesTheDynamicRecoilAndStraightClick() {
        // A5 14 B8, on/off, intensity, straight click and its range, 0 0, then time/share pairs
        AppState.dataDir = "AKM";
        assertEquals("A514B801640000000005500A6414780000000025", hex(BaseTools.buildCommandPacket(1, 100)));
        assertEquals("A514B800000000000005000A0014000000000094", hex(BaseTools.buildCommandPacket(0, 0)));

        // the table the user edited wins; a share that rounds to 0 still moves by 1
        DynamicRange range = new DynamicRange();
        range.time = 3;
        range.rangePercentage = 50;
        AppState.dynamicRangeTable = new DynamicRange[]{range};
        assertEquals("A514B80101000000000301000000000000000077", hex(BaseTools.buildCommandPacket(1, 1)));
        AppState.dynamicRangeTable = null;

        AppState.dataDir = "SKS";
        AppState.flagZ0 = true;
        AppState.timeoutSeconds = 30;
        assertEquals("A514B80128011E000000000000000000000000B9", hex(BaseTools.buildCommandPacket(1, 40)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }
}
