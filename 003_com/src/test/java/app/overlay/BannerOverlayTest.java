package app.overlay;

import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other overlays show and hide as their callers ask: the service's 1 px draw window, the
 * first-run guide of the HD game, the virtual pointer that follows the adapter's mouse, and the
 * overlay toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BannerOverlayTest {

    @Test
    public void overlaysShowAndHideAsAsked() throws Exception {
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        HomeActivity home = Overlays.start("com.tencent.tmgp.pubgmhd", adapter);
        assertTrue(Overlays.windows().stream().anyMatch(w -> w instanceof DrawView && w.getLayoutParams().width == 1));

        // the first launch of the HD game shows the guide's four steps; finishing it hides it and shows the menu
        ListView list = home.findViewById(R.id.lv_show_my_game);
        Phone.runUntil(() -> list.getChildCount() == 2, 5000);
        list.getChildAt(0).findViewById(R.id.bt_game_item).performClick();
        Phone.runUntil(() -> Overlays.shown(R.id.banner_boot) != null, 5000);
        assertNull(Overlays.shown(R.id.iv_float_menu));
        ((CheckBox) Overlays.shown(R.id.banner_remind)).setChecked(true);
        for (int step = 2; step <= 4; step++) {
            Overlays.tap(R.id.banner_right);
        }
        Overlays.tap(R.id.banner_boot);
        Phone.runUntil(() -> Overlays.shown(R.id.iv_float_menu) != null, 2000);
        assertNull(Overlays.shown(R.id.banner_boot));
        assertNotNull(Overlays.shown(R.id.iv_float_menu));
        assertFalse(PrefsHelper.getInstance("ini", Phone.app()).getBooleanOrDefault("banner_first_boot" + AppState.deviceType, true));

        // the adapter's mouse (its axes turned against the 1920 x 1080 screen) moves the pointer
        adapter.mouse(2048, 1024);
        Phone.runUntil(() -> pointer() != null, 2000);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) pointer().getLayoutParams();
        assertEquals("480,540", at.x + "," + at.y);

        // the adapter goes off: the pointer goes, and the menu tells so in a toast for a second
        adapter.off();
        Phone.runUntil(() -> pointer() == null, 5000);
        assertNull(pointer());
        Overlays.shown(R.id.iv_float_menu).performClick();
        Phone.runUntil(() -> Overlays.shown(R.id.mytoast_tv) != null, 2000);
        assertEquals(home.getString(R.string.device_disconnect), ((TextView) Overlays.shown(R.id.mytoast_tv)).getText().toString());
        Phone.runUntil(() -> Overlays.shown(R.id.mytoast_tv) == null, 3000);
        assertNull(Overlays.shown(R.id.mytoast_tv));
    }

    /** The virtual pointer's window, while shown. */
    private static View pointer() {
        for (View window : Overlays.windows()) {
            if (window instanceof ImageView && ((ImageView) window).getDrawable() != null
                    && shadowOf(((ImageView) window).getDrawable()).getCreatedFromResId() == R.mipmap.virtual_pointer) {
                return window;
            }
        }
        return null;
    }
}
