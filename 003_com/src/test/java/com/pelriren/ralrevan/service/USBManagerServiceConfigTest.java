package com.pelriren.ralrevan.service;

import android.widget.ListView;

import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import standin.Phone;
import standin.UsbKeyAdapter;

import static com.pelriren.ralrevan.service.BlueToothManagerServiceWriteTest.window;
import static org.junit.Assert.assertEquals;

/**
 * Config writes over USB: on the game's start the config in use goes to the adapter, and so does the config
 * that the user picks and activates in the floating menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class USBManagerServiceConfigTest {

    @Test
    public void configInUseAndConfigPickedByHandReachTheAdapter() throws Exception {
        UsbKeyAdapter adapter = new UsbKeyAdapter(UsbKeyAdapter.DONGLE);
        play(adapter);
        Phone.runUntil(() -> adapter.config != null, 20000);
        // the game's first official config, "Classic": ten keys
        assertEquals(10, keys(adapter.config));

        Phone.runUntil(() -> window(R.id.rl_select_config) != null, 5000);
        window(R.id.rl_select_config).findViewById(R.id.iv_float_menu).performClick();
        window(R.id.rl_select_config).findViewById(R.id.rl_select_config).performClick();
        Phone.runUntil(() -> window(R.id.lv_configs) != null, 5000);
        ListView configs = window(R.id.lv_configs).findViewById(R.id.lv_configs);
        Phone.runUntil(() -> configs.getChildCount() == 2, 5000);
        configs.performItemClick(configs.getChildAt(1), 1, 1);
        Phone.step();
        byte[] inUse = adapter.config;
        configs.getChildAt(1).findViewById(R.id.tv_activeconfig).performClick();
        Phone.runUntil(() -> adapter.config != inUse, 10000);
        // "Sniper": two keys
        assertEquals(2, keys(adapter.config));
    }

    /**
     * A returning user with the game on Home plugs the adapter in, which has the app fetch the
     * official configs, and starts the game.
     */
    static void play(UsbKeyAdapter adapter) throws Exception {
        Phone.installGames("com.tencent.ig");
        PrefsHelper ini = Phone.returningUser();
        ini.putString2("load_game_array", "[com.tencent.ig]");
        adapter.status = 1;
        adapter.attach();
        Phone.launch();
        ListView games = Phone.runUntilFront(HomeActivity.class, 10000).findViewById(R.id.lv_show_my_game);
        Phone.runUntil(() -> games.getChildCount() == 2 && AppState.usbConnected, 10000);
        BlueToothManagerServiceWriteTest.allowOverlayUsageAndBattery();
        games.getChildAt(0).findViewById(R.id.bt_game_item).performClick();
    }

    /** The key count in the config's header frame. */
    private static int keys(byte[] config) {
        return (config[6] & 0xFF) << 8 | config[7] & 0xFF;
    }
}
