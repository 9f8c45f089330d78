package app.gameconfig;

import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** An adapter that asks for the server's configs gets the official configs and game list fetched. */
@RunWith(RobolectricTestRunner.class)
public class DldCfgUtilsTest {
    private static final Path OSS = Paths.get("stubs/oss/usbdata/android_official_config_v2");

    @Test
    public void officialConfigsAreFetchedIntoTheFilesTheListsRead() throws Exception {
        Phone.returningUser();
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        adapter.status = 1;
        adapter.on();
        Phone.launch();
        File root = new File(Phone.app().getFilesDir(), "android_official_config_v2");
        File list = new File(root, "VersionControl/US/en/gamelist.json");
        Phone.runUntil(() -> list.exists() && read(list.toPath()).contains("\"1_0\""), 30000);

        assertArrayEquals(Files.readAllBytes(OSS.resolve("config/com.tencent.ig_1_1080_1920.json")),
                Files.readAllBytes(root.toPath().resolve("config/com.tencent.ig_1.json")));
        assertArrayEquals(Files.readAllBytes(OSS.resolve("config/com.tencent.ig_2_1080_1920.json")),
                Files.readAllBytes(root.toPath().resolve("config/com.tencent.ig_2.json")));
        assertArrayEquals(Files.readAllBytes(OSS.resolve("define_config/com.tencent.ig_7_1080_1920.json")),
                Files.readAllBytes(root.toPath().resolve("define_config/com.tencent.ig_7.json")));
        AppState.packageRoot = "com.tencent.ig";
        List<String> names = new ArrayList<>();
        for (ConfigEntry entry : OfficialConfigManager.loadGameList(Phone.app(), "US", "en", true)) {
            names.add(entry.configId + " " + entry.configName);
        }
        assertEquals("[1 Classic, 2 Sniper]", names.toString());
        assertEquals(1, new OfficialConfigManager().loadDefineConfigs(Phone.app(), "US", "en").size());
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
