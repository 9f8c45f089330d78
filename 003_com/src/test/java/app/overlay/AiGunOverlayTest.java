package app.overlay;

import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import standin.BleKeyAdapter;
import standin.Phone;
import standin.ShellServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Over a game, the menu's AI button runs the recognition of the shell-side server on
 * the phone's screen: the weapon's name and recoil show on the AI gun panel and go to the adapter,
 * the sight in the opened bag is read by OCR; the button stops it again. The phone runs Android 11
 * (the button only prompts above it, and the server takes its screenshots on Android 9-11).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30, qualifiers = "w360dp-h640dp-xxhdpi")
public class AiGunOverlayTest {
    /** The areas that the user placed on the recognition page before, in screen pixels. */
    private static final String AREAS = "{\"gunRect1\":\"1500,880,360,120\",\"gunRect2\":\"1900,880,360,120\","
            + "\"sightRect\":\"2000,450,120,120\",\"dunRect\":\"2150,650,100,100\",\"paRect\":\"2150,800,100,100\","
            + "\"sight1Rect\":\"1000,300,150,150\",\"sight2Rect\":\"1200,300,150,150\",\"bagTagRect\":\"100,40,200,40\","
            + "\"muzzle1Rect\":\"600,300,80,80\",\"muzzle2Rect\":\"600,400,80,80\",\"grip1Rect\":\"700,300,80,80\","
            + "\"grip2Rect\":\"700,400,80,80\",\"butt1Rect\":\"800,300,80,80\",\"butt2Rect\":\"800,400,80,80\"}";

    @Test
    public void aiButtonShowsTheWeaponAndSightOfTheScreenAndStops() throws Exception {
        PrefsHelper.getDefault(Phone.app()).putString2("AIGunPosturePosition", AREAS);
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        Overlays.startGame("com.tencent.ig", adapter);

        // the server not running: the button offers the activation guide, and nothing starts.
        Overlays.tapMenu(R.id.rl_intelligent_press_gun);
        Phone.runUntil(() -> Overlays.shown(R.id.tv_aigun_prompt_text) != null, 3000);
        assertEquals(Phone.app().getString(R.string.please_reactivate), text(R.id.tv_aigun_prompt_text));
        Overlays.tap(R.id.tv_aigun_prompt_cancel);
        assertEquals(Phone.app().getString(R.string.intelligent_press_gun), text(R.id.tv_recording_screen));

        ShellServer.start("screen-weapon.png");
        Phone.runUntil(() -> AppState.paused, 60000);
        Overlays.tapMenu(R.id.rl_intelligent_press_gun);
        Phone.runUntil(() -> "M416突击步枪".equals(text(R.id.tv_aigun_upper)), 30000);
        assertEquals(Phone.app().getString(R.string.running), text(R.id.tv_recording_screen));
        assertEquals("M416突击步枪", text(R.id.tv_aigun_weapon));
        assertEquals("60", text(R.id.tv_aigun_middle));
        Phone.runUntil(() -> lastRecoil(adapter) != null && lastRecoil(adapter)[4] == 60, 3000);
        // the recoil settings frame: on, intensity 60 (0x3c), no straight click, no dynamic recoil
        assertEquals(Arrays.toString(frame(0x01, 0x3c, 0xae)), Arrays.toString(lastRecoil(adapter)));

        // the bag opens and closes once the OCR data is in: the server cuts the sight's label out, the app reads it
        Phone.runUntil(() -> "2022010701".equals(PrefsHelper.getDefault(Phone.app()).getString("tessdata_ver")), 60000);
        ShellServer.show("screen-bag.png");
        Phone.runUntil(() -> false, 2000);
        ShellServer.show("screen-weapon.png");
        Phone.runUntil(() -> text(R.id.tv_aigun_lower).endsWith("(4)"), 15000);
        assertEquals(Phone.app().getString(R.string.sight_off) + "(4)", text(R.id.tv_aigun_lower));

        Overlays.tapMenu(R.id.rl_intelligent_press_gun);
        Phone.runUntil(() -> Overlays.shown(R.id.tv_aigun_upper) == null, 3000);
        assertNull(Overlays.find(R.id.tv_aigun_upper));
        assertEquals(Phone.app().getString(R.string.intelligent_press_gun), text(R.id.tv_recording_screen));
        Phone.runUntil(() -> lastRecoil(adapter)[3] == 0, 3000);
        assertEquals(Arrays.toString(frame(0x00, 0x00, 0x71)), Arrays.toString(lastRecoil(adapter)));
    }

    private static String text(int id) {
        TextView view = (TextView) Overlays.find(id);
        return view == null ? null : view.getText().toString();
    }

    /** The last recoil settings frame (A5 14 B8) that the adapter got, or null. */
    private static byte[] lastRecoil(BleKeyAdapter adapter) {
        List<byte[]> frames = adapter.frames;
        synchronized (frames) {
            for (int i = frames.size() - 1; i >= 0; i--) {
                byte[] f = frames.get(i);
                if (f.length == 20 && (f[0] & 0xff) == 0xa5 && (f[2] & 0xff) == 0xb8) {
                    return f;
                }
            }
        }
        return null;
    }

    private static byte[] frame(int on, int intensity, int checksum) {
        byte[] f = new byte[20];
        f[0] = (byte) 0xa5;
        f[1] = 0x14;
        f[2] = (byte) 0xb8;
        f[3] = (byte) on;
        f[4] = (byte) intensity;
        f[19] = (byte) checksum;
        return f;
    }
}
