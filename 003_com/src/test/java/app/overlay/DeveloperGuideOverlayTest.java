package app.overlay;

import android.widget.TextView;

import com.pelriren.ralrevan.activity.ActivatorGuildActivity;
import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Adbd;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * With developer options on, the activation guide's "to developer options" shows the steps
 * over the phone's settings (above Android Q, with the wireless debugging steps); closing hides them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperGuideOverlayTest {

    @Test
    public void guideShowsOverTheSettingsAndCloses() throws Exception {
        new Adbd().usbDebugging();
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        adapter.mode = 'M';
        HomeActivity home = Overlays.start("com.tencent.ig", adapter);
        home.findViewById(R.id.rl_active).performClick();
        ActivatorGuildActivity guide = Phone.runUntilFront(ActivatorGuildActivity.class, 5000);
        guide.findViewById(R.id.rl_wire_activation_method).performClick();
        guide.findViewById(R.id.tv_to_develop_option).performClick();

        Phone.runUntil(() -> Overlays.shown(R.id.tv_developer_guild) != null, 3000);
        String steps = ((TextView) Overlays.shown(R.id.tv_developer_guild)).getText().toString();
        assertTrue(steps, steps.contains(guide.getString(R.string.wifi_connect_adb)));
        Overlays.tap(R.id.tv_developer_page_guide_close);
        assertNull(Overlays.shown(R.id.tv_developer_guild));
    }
}
