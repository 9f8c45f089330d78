package app.overlay;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.FloatViewManagerService;
import com.pelriren.ralrevan.utils.ConfigExporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.config.callback.ConfigStateListener;
import app.gameconfig.AppState;
import app.gameconfig.ConfigEntry;
import app.gameconfig.SlotConfig;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The config size rule: each key, and each action of a key, takes 7 units, or 11 when its R or
 * D is set; a config of 512 units or more is refused, when it is saved and when it is written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xxhdpi")
public class SaveConfigWindowTest {

    @Test
    public void configsOf512UnitsOrMoreAreRefused() throws Exception {
        FloatViewManagerService service = Robolectric.buildService(FloatViewManagerService.class).create().get();
        AppState.packageRoot = "com.tencent.ig";
        AppState.screenWidth = 1920;
        AppState.screenHeight = 1080;
        File dir = new File(Phone.app().getFilesDir(), "my_configs/com.tencent.ig/US/en");

        // 39 plain keys, one of them with a plain action, and 21 keys with R set: 511 units
        FloatKeyboardManager editor = service.getKeyboardManager();
        addKeys(editor, 39, 21).childKbtns.add(new SlotConfig());
        save(service);
        assertEquals(1, dir.list().length);
        assertEquals("[onTimeout, onDataWritten]", write(new File(dir, dir.list()[0])).toString());
        Phone.runUntil(() -> Overlays.shown(R.id.bt_sure) == null, 2000);

        // 70 plain keys and 2 with R set: 512 units
        editor.clearKeys();
        addKeys(editor, 70, 2);
        save(service);
        assertEquals(1, dir.list().length);
        assertEquals(service.getString(R.string.Config_point_too_many), tip());
        File file = new File(Phone.app().getCacheDir(), "large");
        Files.write(file.toPath(), ConfigExporter.toJsonBytes(editor.keyViews.keySet()));
        assertEquals("[onDisconnected]", write(file).toString());
    }

    /** Adds plain keys, then keys with R set, as a loaded config adds them; returns the first. */
    private static SlotConfig addKeys(FloatKeyboardManager editor, int plain, int withR) {
        SlotConfig first = null;
        for (int i = 0; i < plain + withR; i++) {
            SlotConfig key = new SlotConfig();
            key.keyNameIcon = "ic_a";
            key.X = 100 + i * 20;
            key.Y = 500;
            key.R = i < plain ? 0 : 5;
            editor.addKey(key, false);
            first = first == null ? key : first;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return first;
    }

    private static void save(FloatViewManagerService service) {
        service.configManager.show();
        Overlays.tap(R.id.bt_sure);
    }

    /** The tip that the save window shows last. */
    private static String tip() {
        ViewGroup window = (ViewGroup) Overlays.shown(R.id.bt_sure).getRootView();
        return ((TextView) window.getChildAt(window.getChildCount() - 1)).getText().toString();
    }

    /** Writes the config file as the adapter's services do; returns the listener's calls. */
    private static List<String> write(File config) {
        List<String> calls = new ArrayList<>();
        ConfigStateListener listener = (ConfigStateListener) Proxy.newProxyInstance(ConfigStateListener.class.getClassLoader(),
                new Class<?>[]{ConfigStateListener.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("setCallback")) {
                        calls.add(method.getName());
                    }
                    return null;
                });
        ConfigJNIParser.parseConfig(new ConfigEntry(), config.getPath(), listener, 1);
        return calls;
    }
}
