package com.pelriren.ralrevan.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.gameconfig.AppState;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings opens from Home and each row reaches its screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity setting;

    @Test
    public void eachRowReachesItsScreen() throws Exception {
        Phone.returningUser();
        new BleKeyAdapter("C4:7F:51:20:3A:10").on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        // the adapter's model, which the BLE service reads from the adapter
        Phone.runUntil(() -> "ZW-F6".equals(AppState.modelName), 20000);
        Phone.tap(home, home.getString(R.string.setting));
        setting = Phone.runUntilFront(SettingActivity.class, 5000);

        open(R.id.setting_assessory_info, DeviceInfoActivity.class);
        setting.findViewById(R.id.setting_mobile_info).performClick();
        Phone.step();
        DialogFragment info = (DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("Permission_Dialog");
        assertTrue(info.getDialog().isShowing());
        info.dismiss();
        open(R.id.rl_start_other_setting_activity, OtherSettingActivity.class);
        open(R.id.rl_start_about_activity, AboutRalreVanActivity.class);
        open(R.id.rl_xinshouzhiyin, Xinshouzhiyin.class);
        open(R.id.rl_common_question, CommonQuestionActivity.class);
        assertEquals("http://app-policy.example/policy/privacypolicy.php", browse(R.id.rl_privacy_policy));
        assertEquals("http://app-policy.example/policy/agreement-ralrevan.php", browse(R.id.rl_user_agreement));
    }

    /** Taps the row, sees its screen come up, and goes back. */
    private void open(int row, Class<? extends Activity> screen) {
        setting.findViewById(row).performClick();
        assertNotNull(Phone.runUntilFront(screen, 5000));
        Phone.front().onBackPressed();
        assertNotNull(Phone.runUntilFront(SettingActivity.class, 5000));
    }

    /** Taps the row and returns the address that the browser is asked to open. */
    private String browse(int row) {
        setting.findViewById(row).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
