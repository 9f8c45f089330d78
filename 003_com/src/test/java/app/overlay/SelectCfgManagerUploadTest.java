package app.overlay;

import android.widget.ListView;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.FloatViewManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.oss.OssClient;
import standin.AsBuild;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The config upload, in the config build (com.pelriren.ralrevan.commitconfig) that offers it: over a
 * game the user saves an own config, named as that build names it, and uploads it from the config
 * list to the OSS bucket.
 */
@RunWith(AsBuild.Commitconfig.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SelectCfgManagerUploadTest {

    @Test
    public void ownConfigIsSavedAndUploaded() throws Exception {
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        Overlays.playOfficialConfig("com.tencent.ig", adapter);

        // the game's config in the editor, with a key added, saved as an own config: name_min_max.json
        Overlays.tapMenu(R.id.rl_change_config);
        FloatKeyboardManagerTest.longPress(1300, 600);
        adapter.press(0, 13);
        FloatKeyboardManager editor = Phone.service(FloatViewManagerService.class).getKeyboardManager();
        Phone.runUntil(() -> editor.findKey("ic_j") != null, 5000);
        Overlays.tap(R.id.rv_ad_save);
        Overlays.tap(R.id.bt_sure);
        File[] saved = new File(Phone.app().getFilesDir(), "my_configs/com.tencent.ig/US/en").listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName().split(" ")[0];
        assertTrue(name, name.endsWith(".json"));

        Phone.runUntil(() -> Overlays.shown(R.id.bt_sure) == null && Overlays.shown(R.id.iv_float_menu) != null, 10000);
        Overlays.tapMenu(R.id.rl_select_config);
        Overlays.tap(R.id.tv_my_config);
        ListView mine = (ListView) Overlays.shown(R.id.lv_configs);
        Phone.runUntil(() -> mine.getChildCount() > 1, 3000);
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        Phone.step();
        Overlays.tap(R.id.CommitOfficialConfig);
        OssClient oss = new OssClient(Phone.app(), "https://oss-cn-shenzhen.aliyuncs.com");
        String key = "commit_official_config/config/" + name;
        Phone.runUntil(() -> oss.downloadObject("usbdata", key) != null, 10000);
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), oss.downloadObject("usbdata", key));
    }
}
