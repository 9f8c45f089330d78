package app.overlay;

import android.provider.Settings;
import android.widget.CheckBox;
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** J24: the first launch of the HD game shows the guide banner; finishing it hides it and shows the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BannerOverlayTest {

    @Test
    public void firstLaunchGuideShowsAndHides() throws Exception {
        Phone.installGames("com.tencent.tmgp.pubgmhd");
        PrefsHelper ini = PrefsHelper.getInstance("ini", Phone.app());
        ini.putBoolean2("PrivacyPolicy", true);
        ini.putBoolean2("location_prompt", true);
        ini.putString2("load_game_array", "[com.tencent.tmgp.pubgmhd]");
        Phone.allow(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_USAGE_ACCESS_SETTINGS,
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        Phone.launch();
        ListView list = Phone.runUntilFront(HomeActivity.class, 10000).findViewById(R.id.lv_show_my_game);
        Phone.runUntil(() -> list.getChildCount() == 2, 5000);
        list.getChildAt(0).findViewById(R.id.bt_game_item).performClick();

        Phone.runUntil(() -> Overlays.shown(R.id.banner_boot) != null, 5000);
        assertNull(Overlays.shown(R.id.iv_float_menu));
        ((CheckBox) Overlays.shown(R.id.banner_remind)).setChecked(true);
        Overlays.tap(R.id.banner_boot);
        Phone.runUntil(() -> Overlays.shown(R.id.iv_float_menu) != null, 2000);
        assertNull(Overlays.shown(R.id.banner_boot));
        assertNotNull(Overlays.shown(R.id.iv_float_menu));
        assertFalse(ini.getBooleanOrDefault("banner_first_boot" + AppState.modeCode, true));
    }
}
