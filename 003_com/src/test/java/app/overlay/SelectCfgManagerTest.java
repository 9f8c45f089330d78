package app.overlay;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The config list shows the official configs and the user's own on file; activating one
 * writes it to the adapter, and deleting an own one removes its file; this build offers no upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SelectCfgManagerTest {
    private static final String OWN_KEYS = "{\"keyarray\":[{\"keyname_icon\":\"ic_e\",\"P\":0,\"M\":2,\"X\":900,"
            + "\"Y\":500,\"R\":0,\"D\":0,\"pageindex\":0}],\"data_count\":1}";

    @Test
    public void listsActivateAndDelete() throws Exception {
        // two configs of the user's own from an earlier session
        File own = new File(Phone.app().getFilesDir(), "my_configs/com.tencent.ig/US/en");
        own.mkdirs();
        Files.write(new File(own, "Mine 1073741824 0").toPath(), OWN_KEYS.getBytes("UTF-8"));
        Files.write(new File(own, "Spare 1073741825 0").toPath(), OWN_KEYS.getBytes("UTF-8"));
        PrefsHelper.getInstance("ini", Phone.app()).putString2("com.tencent.ig_userconfig", "[1073741824, 1073741825]");
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        Overlays.playOfficialConfig("com.tencent.ig", adapter);

        Overlays.tapMenu(R.id.rl_select_config);
        ListView list = (ListView) Overlays.shown(R.id.lv_configs);
        assertEquals("[" + AppState.packageSuffix + " Classic, " + AppState.packageSuffix + " Sniper]", rows(list).toString());
        adapter.config = null;
        list.performItemClick(list.getChildAt(1), 1, 1);
        Phone.step();
        list.getChildAt(1).findViewById(R.id.tv_activeconfig).performClick();
        // the dimmed "writing" screen shows until the adapter has taken the config
        Phone.runUntil(() -> writing() != null, 5000);
        assertNotNull(writing());
        Phone.runUntil(() -> adapter.config != null && Overlays.shown(R.id.lv_configs) == null && writing() == null, 10000);
        assertNull(writing());
        assertEquals("Sniper", AppState.selectedGame.configName);
        assertEquals(2, adapter.config.get(0)[7]);

        Overlays.tapMenu(R.id.rl_select_config);
        Overlays.tap(R.id.tv_my_config);
        ListView mine = (ListView) Overlays.shown(R.id.lv_configs);
        Phone.runUntil(() -> rows(mine).toString().equals("[Mine, Spare]"), 3000);
        assertEquals("[Mine, Spare]", rows(mine).toString());
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(1), 1, 1);
        Overlays.tap(R.id.tv_cfg_item_del);
        Phone.runUntil(() -> rows(mine).size() == 1, 3000);
        assertFalse(new File(own, "Spare 1073741825 0").exists());
        assertEquals("[Mine]", rows(mine).toString());
        // the upload is the config build's (SelectCfgManagerUploadTest)
        assertNull(Overlays.shown(R.id.CommitOfficialConfig));
    }

    /** The "writing config" screen: an empty, dimmed overlay over the whole screen. */
    private static View writing() {
        for (View window : Overlays.windows()) {
            if (window instanceof FrameLayout && ((FrameLayout) window).getChildCount() == 0 && window.isShown()
                    && window.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) window.getBackground()).getColor() == 0x66000000) {
                return window;
            }
        }
        return null;
    }

    /** The config names that the list's rows show (the add row has none). */
    private static List<String> rows(ListView list) {
        Phone.step();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.rb_config_name);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }
}
