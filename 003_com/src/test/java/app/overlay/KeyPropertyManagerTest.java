package app.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.FloatViewManagerService;
import com.pelriren.ralrevan.widget.MySeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import app.gameconfig.SlotConfig;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each property page opens for a key of the official config in use; what is set on it is
 * saved into the key, with the page's mask, and shown again when the page reopens for the key;
 * the editor shows the key again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class KeyPropertyManagerTest {
    private FloatKeyboardManager editor;

    @Test
    public void eachPageSavesIntoTheKey() throws Exception {
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        adapter.status = 1;
        HomeActivity home = Overlays.start("com.tencent.ig", adapter);
        File config = new File(Phone.app().getFilesDir(), "android_official_config_v2/config/com.tencent.ig_1.json");
        Phone.runUntil(config::exists, 20000);
        Overlays.play(home);
        editor = Phone.service(FloatViewManagerService.class).getKeyboardManager();
        Phone.runUntil(() -> editor.findKey("ic_roller") != null, 10000);
        Overlays.tapMenu(R.id.rl_change_config);

        page("ic_f", 0, ConfigJNIParser.MKEYNORMAL());
        page("ic_f", 1, ConfigJNIParser.MVDEAD());
        page("ic_f", 2, ConfigJNIParser.MLKCANCEL());
        page("ic_f", 3, ConfigJNIParser.MSLIDE());
        page("ic_f", 4, ConfigJNIParser.MGUN1());
        page("ic_f", 5, 31);
        page("ic_fangxiangjian", 0, ConfigJNIParser.MWASD());
        page("ic_mouse", 0, 51);
        page("ic_mouse", 1, 54);
        page("ic_rocker_l", 0, ConfigJNIParser.MROCKER());
        page("ic_rocker_l", 1, ConfigJNIParser.MROCKERVISUAL());
        page("ic_rocker_r", 0, ConfigJNIParser.MROCKER());
        page("ic_rocker_r", 1, ConfigJNIParser.MROCKERVISUAL());
        page("ic_roller", 0, ConfigJNIParser.MWHEEL());

        // the macro page imports an official macro as the key's actions
        SlotConfig f = editor.findKey("ic_f");
        openProperties(f);
        Overlays.tap(R.id.tv_import_macro);
        Overlays.shown(R.id.rg).findViewById(0).performClick();
        Overlays.tap(R.id.tv_property_edit_confirm);
        assertEquals(2, f.childKbtns.size());
        assertEquals(120, f.childKbtns.get(0).D);
        Overlays.tap(R.id.tv_property_edit_cancel);

        // the macro editor opens the define page for one of the macro's actions
        SlotConfig q = editor.findKey("ic_q");
        openProperties(q);
        Overlays.tap(R.id.tv_edit_macro);
        SlotConfig action = q.childKbtns.get(0);
        Overlays.view(action).performClick();
        Overlays.tap(R.id.rv_macro_edit);
        stepBarsUp((ViewGroup) Overlays.shown(R.id.rl_property_content));
        Overlays.tap(R.id.tv_property_edit_confirm);
        String saved = action.toString();
        assertEquals(ConfigJNIParser.MKEYNORMAL(), action.M);
        assertEquals(ConfigJNIParser.ATTDEFINE(), action.P & ConfigJNIParser.ATTDEFINE());
        Overlays.tap(R.id.rv_macro_edit);
        Overlays.tap(R.id.tv_property_edit_confirm);
        assertEquals(saved, action.toString());
        Overlays.tap(R.id.rv_macro_save);
        assertTrue(Overlays.view(q).isShown());
    }

    /** Opens the key's page, steps each of its bars up, saves, and reopens it to save again. */
    private void page(String icon, int tab, int mask) {
        SlotConfig key = editor.findKey(icon);
        openProperties(key);
        ((ViewGroup) Overlays.shown(R.id.ll_property_item)).getChildAt(tab).performClick();
        Phone.step();
        stepBarsUp((ViewGroup) Overlays.shown(R.id.rl_property_content));
        Overlays.tap(R.id.tv_property_edit_confirm);
        String saved = key.toString();
        assertEquals(icon + " page " + tab, mask, key.M);
        assertEquals(icon + " page " + tab, tab, key.pageIndex);
        Phone.runUntil(() -> Overlays.view(key).isShown(), 2000);
        assertTrue(Overlays.view(key).isShown());

        openProperties(key);
        Overlays.tap(R.id.tv_property_edit_confirm);
        assertEquals(icon + " page " + tab, saved, key.toString());
    }

    /** Selects the key on the canvas and taps the property button. */
    private static void openProperties(SlotConfig key) {
        TextView x = (TextView) Overlays.shown(R.id.tv_x);
        if (!x.getText().toString().equals(String.valueOf(key.X))) {
            Overlays.view(key).performClick();
        }
        Overlays.tap(R.id.rv_ad_property);
        Phone.step();
    }

    static void stepBarsUp(ViewGroup page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof MySeekbar && child.isShown()) {
                for (int k = 0; k < 3; k++) {
                    child.findViewById(R.id.iv_plus).performClick();
                }
            } else if (child instanceof ViewGroup) {
                stepBarsUp((ViewGroup) child);
            }
        }
    }
}
