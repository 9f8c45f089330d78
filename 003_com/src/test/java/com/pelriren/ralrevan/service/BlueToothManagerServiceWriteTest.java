package com.pelriren.ralrevan.service;

import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * When a game starts, the config in use for it is written into the adapter; then the user
 * picks another of the game's configs on the floating menu and writes it by hand. Each time the
 * keys arrive as ConfigJNIParser frames them, the adapter applies them and the app keeps the config
 * as in use.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueToothManagerServiceWriteTest {

    @Test
    public void configInUseIsWrittenOnGameStartAndAnotherByHand() throws Exception {
        Phone.installGames("com.game.shooter");
        PrefsHelper ini = Phone.returningUser();
        ini.putString2("load_game_array", "[com.game.shooter]");
        saveConfig("com.game.shooter", "Shooter 1073741824 0", "[" + key("ic_a", 2, 500, 600, 0, 0) + ","
                + key("ic_mouse_left", 2, 1200, 700, 30, 1) + "]");
        saveConfig("com.game.shooter", "Sniper 1073741825 0", "[" + key("ic_kongge", 2, 900, 300, 0, 0) + "]");
        // the config in use for the game on this adapter model, as the app keeps it
        ini.putString2("com.game.shooter_ModelName:ZW-F6",
                "{\"configname\":\"Shooter\",\"packagename\":\"com.game.shooter\",\"configid\":1073741824,\"isusing\":true}");
        allowOverlayUsageAndBattery();
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10").on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        Phone.runUntil(() -> AppState.bleConnected, 20000);

        ListView games = home.findViewById(R.id.lv_show_my_game);
        Phone.runUntil(() -> games.getChildCount() == 2, 5000);
        games.getChildAt(0).findViewById(R.id.bt_game_item).performClick();
        Phone.runUntil(() -> AppState.menuIndex == crc("Shooter 1073741824 0"), 20000);
        assertEquals(Arrays.asList(Arrays.asList(4, 0, 2, 500, 600, 0, 0), Arrays.asList(240, 0, 2, 1200, 700, 30, 1)),
                adapter.keys());
        // in use: the config, and the file's CRC that the adapter now holds
        assertTrue(ini.getBoolean("com.game.shooter_configid:1073741824"));
        assertEquals(1073741824, AppState.selectedGame.configId);
        assertEquals(crc("Shooter 1073741824 0"), AppState.menuIndex);

        // by hand: the floating menu, its config list, the game's own configs, another one, activate
        Phone.runUntil(() -> window(R.id.rl_select_config) != null, 5000);
        View menu = window(R.id.rl_select_config);
        menu.findViewById(R.id.iv_float_menu).performClick();
        menu.findViewById(R.id.rl_select_config).performClick();
        Phone.runUntil(() -> window(R.id.lv_configs) != null, 5000);
        View select = window(R.id.lv_configs);
        select.findViewById(R.id.tv_my_config).performClick();
        ListView configs = select.findViewById(R.id.lv_configs);
        Phone.runUntil(() -> configs.getChildCount() == 3, 5000);
        int sniper = row(configs, "Sniper");
        configs.performItemClick(configs.getChildAt(sniper), sniper, 0);
        Phone.runUntil(() -> configs.getChildAt(sniper).findViewById(R.id.tv_activeconfig).isShown(), 5000);
        configs.getChildAt(sniper).findViewById(R.id.tv_activeconfig).performClick();
        Phone.runUntil(() -> AppState.menuIndex == crc("Sniper 1073741825 0"), 20000);
        assertEquals(Arrays.asList(Arrays.asList(44, 0, 2, 900, 300, 0, 0)), adapter.keys());
        assertTrue(ini.getBoolean("com.game.shooter_configid:1073741825"));
    }

    /** What the user allowed in the phone's settings when the app first asked. */
    static void allowOverlayUsageAndBattery() {
        Phone.allow(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_USAGE_ACCESS_SETTINGS,
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    }

    /** The overlay window that holds the view. */
    static View window(int id) {
        for (View window : Phone.windows()) {
            if (window.findViewById(id) != null) {
                return window;
            }
        }
        return null;
    }

    static int row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.rb_config_name);
            if (label != null && label.getText().toString().contains(name)) {
                return i;
            }
        }
        return -1;
    }

    static int crc(String name) {
        CRC32 crc = new CRC32();
        crc.update(name.getBytes(StandardCharsets.UTF_8));
        return (int) crc.getValue();
    }

    /** A config the user saved for the game earlier, as the app keeps it. */
    static void saveConfig(String game, String file, String keys) throws Exception {
        File dir = new File(Phone.app().getFilesDir(), "my_configs/" + game + "/US/en");
        dir.mkdirs();
        Files.write(new File(dir, file).toPath(), ("{\"keyarray\":" + keys + ",\"data_count\":"
                + (keys.split("keyname_icon").length - 1) + "}").getBytes(StandardCharsets.UTF_8));
    }

    static String key(String icon, int m, int x, int y, int r, int d) {
        return "{\"keyname_icon\":\"" + icon + "\",\"pageindex\":0,\"P\":0,\"M\":" + m + ",\"X\":" + x
                + ",\"Y\":" + y + ",\"R\":" + r + ",\"D\":" + d + "}";
    }
}
