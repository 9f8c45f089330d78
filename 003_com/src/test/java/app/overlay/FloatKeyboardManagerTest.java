package app.overlay;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.FloatViewManagerService;
import com.pelriren.ralrevan.widget.MyCanvasView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gameconfig.SlotConfig;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * In the editor keys are added (a long press places a mark, a key pressed on the adapter
 * names it), moved and deleted; saving writes the config file and writes it to the adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FloatKeyboardManagerTest {

    @Test
    public void keysAreAddedMovedDeletedAndSaved() throws Exception {
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        Overlays.startGame("com.tencent.ig", adapter);
        Overlays.tapMenu(R.id.rl_change_config);
        FloatKeyboardManager editor = Phone.service(FloatViewManagerService.class).getKeyboardManager();

        // A in mode 0 asks: the single key or the direction pad
        longPress(500, 400);
        adapter.press(0, 4);
        Phone.runUntil(() -> Overlays.shown(R.id.tv_dialog_positive) != null, 5000);
        Overlays.tap(R.id.rl_second);
        Overlays.tap(R.id.tv_dialog_positive);
        SlotConfig pad = editor.findKey("ic_fangxiangjian");
        assertEquals(ConfigJNIParser.MWASD(), pad.M);
        assertEquals(R.mipmap.ic_fangxiangjian, icon(pad));

        longPress(900, 400);
        adapter.press(0, 9);
        Phone.runUntil(() -> editor.findKey("ic_f") != null, 5000);
        assertEquals(R.mipmap.ic_f, icon(editor.findKey("ic_f")));
        longPress(1300, 600);
        adapter.press(0, 13);
        Phone.runUntil(() -> editor.findKey("ic_j") != null, 5000);
        SlotConfig j = editor.findKey("ic_j");
        assertEquals(R.mipmap.ic_j, icon(j));

        // the new key is selected: the arrows nudge it, a finger drags it
        Overlays.tap(R.id.iv_edit_keyborad_right);
        assertEquals(1301, j.X);
        drag(Overlays.view(j), 0, -100);
        assertEquals(500, j.Y);

        // selecting F and deleting it
        Overlays.view(editor.findKey("ic_f")).performClick();
        Overlays.tap(R.id.rv_ad_delete);
        assertNull(editor.findKey("ic_f"));

        // the quick settings of the game set the recoil slot, which the save collects with the keys
        Overlays.tap(R.id.rv_key_edit);
        Overlays.tap(R.id.tv_key_edit_complete);
        Phone.step();

        Overlays.tap(R.id.rv_ad_save);
        String name = ((EditText) Overlays.shown(R.id.et_save_input_configuration_name)).getText().toString();
        Overlays.tap(R.id.bt_sure);
        File dir = new File(Phone.app().getFilesDir(), "my_configs/com.tencent.ig/US/en");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertEquals(name + " 1073741824 0", saved[0].getName());
        JSONObject config = new JSONObject(new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));
        assertEquals(3, config.getInt("data_count"));
        JSONArray keys = config.getJSONArray("keyarray");
        List<String> written = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++) {
            JSONObject key = keys.getJSONObject(i);
            written.add(key.getString("keyname_icon") + " " + key.getInt("M") + " " + key.getInt("X") + "," + key.getInt("Y"));
        }
        Collections.sort(written);
        assertEquals("[ 25 20,30, ic_fangxiangjian " + ConfigJNIParser.MWASD() + " 500,400, ic_j 0 1301,500]",
                written.toString());

        Phone.runUntil(() -> adapter.config != null, 10000);
        byte[] header = adapter.config.get(0);
        assertEquals(3, (header[6] & 0xFF) << 8 | header[7] & 0xFF);
        Phone.runUntil(() -> Overlays.shown(R.id.bt_sure) == null, 3000);
        assertNull(Overlays.shown(R.id.bt_sure));
        assertNotNull(Overlays.shown(R.id.iv_float_menu));
    }

    /** A finger held on the canvas until the long press. */
    static void longPress(float x, float y) {
        MyCanvasView canvas = Overlays.canvas();
        long down = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.performLongClick();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Phone.step();
    }

    private static int icon(SlotConfig key) {
        return shadowOf(((ImageView) Overlays.view(key).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    /** Drags the view by dx, dy in twelve moves. */
    private static void drag(View view, int dx, int dy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 12; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    100 + dx * i / 12f, 100 + dy * i / 12f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        Phone.step();
    }
}
