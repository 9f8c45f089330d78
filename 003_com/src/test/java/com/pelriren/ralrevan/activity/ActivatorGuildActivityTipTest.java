package com.pelriren.ralrevan.activity;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;

import static org.junit.Assert.assertTrue;

/** With developer options off, the wired guide's "to developer options" shows the about-phone tip. */
@RunWith(RobolectricTestRunner.class)
public class ActivatorGuildActivityTipTest {

    @Test
    public void developerOptionsOffShowTheAboutPhoneTip() throws Exception {
        ActivatorGuildActivity guide = ActivatorGuildActivityTest.openGuide();
        guide.findViewById(R.id.rl_wire_activation_method).performClick();
        guide.findViewById(R.id.tv_to_develop_option).performClick();

        Phone.runUntil(ActivatorGuildActivityTipTest::aboutPhoneTipShown, 5000);
        assertTrue(aboutPhoneTipShown());
    }

    private static boolean aboutPhoneTipShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_tip) != null);
    }
}
