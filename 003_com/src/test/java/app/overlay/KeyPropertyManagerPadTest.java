package app.overlay;

import android.view.ViewGroup;

import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.FloatViewManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.gameconfig.SlotConfig;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;

/**
 * On a gamepad adapter (mode 1): the pages of a key leave out the FPS page and offer the
 * gamepad MOBA page; a page reopens for the key at the page it was saved from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class KeyPropertyManagerPadTest {

    @Test
    public void padPagesMapToTheKeysPageIndex() throws Exception {
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        adapter.type = 1;
        Overlays.startGame("com.tencent.ig", adapter);
        Overlays.tapMenu(R.id.rl_change_config);
        FloatKeyboardManager editor = Phone.service(FloatViewManagerService.class).getKeyboardManager();
        FloatKeyboardManagerTest.longPress(900, 500);
        adapter.press(0, 9);
        Phone.runUntil(() -> editor.findKey("ic_f") != null, 5000);
        SlotConfig key = editor.findKey("ic_f");

        Overlays.tap(R.id.rv_ad_property);
        ViewGroup tabs = (ViewGroup) Overlays.shown(R.id.ll_property_item);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((android.widget.TextView) tabs.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        assertEquals("[" + String.join(", ", Phone.app().getString(R.string.normalkey), Phone.app().getString(R.string.moba),
                Phone.app().getString(R.string.slidingscreen), Phone.app().getString(R.string.yaqiangmodel),
                Phone.app().getString(R.string.hongdingyi)) + "]", names.toString());
        tabs.getChildAt(1).performClick();
        Overlays.tap(R.id.rl_left_rocker);
        KeyPropertyManagerTest.stepBarsUp((ViewGroup) Overlays.shown(R.id.rl_property_content));
        Overlays.tap(R.id.tv_property_edit_confirm);
        String saved = key.toString();
        assertEquals(ConfigJNIParser.MLKL(), key.M);
        assertEquals(2, key.pageIndex);

        Overlays.tap(R.id.rv_ad_property);
        Phone.step();
        Overlays.tap(R.id.tv_property_edit_confirm);
        assertEquals(saved, key.toString());
    }
}
