package app.overlay;

import android.widget.TextView;

import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.gameconfig.AppState;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Over a game in landscape the floating menu shows, and each button reaches its overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FloatMenuManagerTest {

    @Test
    public void menuButtonsReachTheirOverlays() throws Exception {
        HomeActivity home = Overlays.startGame("com.tencent.ig", new BleKeyAdapter("C4:7F:51:20:3A:10"));

        Overlays.tapMenu(R.id.rl_change_config);
        assertNotNull(Overlays.shown(R.id.rv_ad_save));
        Overlays.tap(R.id.rv_ad_cancel);
        Phone.runUntil(() -> Overlays.shown(R.id.rv_ad_save) == null, 2000);
        assertNull(Overlays.shown(R.id.rv_ad_save));

        Overlays.tapMenu(R.id.rl_select_config);
        assertNotNull(Overlays.shown(R.id.lv_configs));
        Overlays.tap(R.id.iv_back);
        assertNull(Overlays.shown(R.id.lv_configs));

        Overlays.tapMenu(R.id.rl_test_view);
        assertNotNull(Overlays.shown(R.id.multi_point_view));
        Overlays.tap(R.id.rl_close);
        assertNull(Overlays.shown(R.id.multi_point_view));

        Overlays.tapMenu(R.id.rl_show_config);
        assertEquals(home.getString(R.string.show_config), ((TextView) Overlays.find(R.id.tv_show_config)).getText());
        Overlays.tapMenu(R.id.rl_show_config);
        assertEquals(home.getString(R.string.hide_config), ((TextView) Overlays.find(R.id.tv_show_config)).getText());

        Overlays.tapMenu(R.id.rl_exit_app);
        Phone.runUntil(() -> Phone.otherApp() == null, 2000);
        assertEquals(home, Phone.front());
        assertEquals("", AppState.packageRoot);
        Phone.runUntil(() -> Overlays.shown(R.id.iv_float_menu) == null, 2000);
        assertNull(Overlays.shown(R.id.iv_float_menu));
    }
}
