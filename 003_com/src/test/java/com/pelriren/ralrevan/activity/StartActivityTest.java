package com.pelriren.ralrevan.activity;

import android.view.View;
import android.widget.CheckBox;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.gameconfig.AppState;
import app.gameconfig.DeviceModels;
import app.gameconfig.PrefsHelper;
import standin.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start, from the privacy consent to Home. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void agreeLoadsConfigStartsServicesAndOpensHome() throws Exception {
        Phone.launch();
        PrivacyDlgActivity privacy = Phone.runUntilFront(PrivacyDlgActivity.class, 5000);
        privacy.findViewById(R.id.tv_privacy_agree).performClick();
        StartActivity start = Phone.runUntilFront(StartActivity.class, 5000);
        View prompt = start.findViewById(R.id.location_confire_view);
        Phone.runUntil(() -> prompt.getVisibility() == View.VISIBLE, 20000);

        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertTrue(AppState.aiWeaponScreenList.startsWith("1728,1800"));
        assertArrayEquals(new String[]{"ZW-F6", "ZW-F6X", "ZW-G5PS"}, DeviceModels.modelNamesA);
        assertNotNull(RalreVan.instance.getFloatViewService());
        assertNotNull(RalreVan.instance.getBlueToothService());
        assertNotNull(RalreVan.instance.getUsbService());

        ((CheckBox) start.findViewById(R.id.prompt_cb)).setChecked(true);
        start.locationPermissionAllow(prompt);
        assertNotNull(Phone.runUntilFront(HomeActivity.class, 10000));
        assertTrue(PrefsHelper.getInstance("ini", start).getBooleanOrDefault("location_prompt", false));
        assertTrue(PrefsHelper.getInstance("ini", start).getBooleanOrDefault("PrivacyPolicy", false));
    }
}
