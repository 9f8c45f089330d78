package com.pelriren.ralrevan.activity;

import android.app.Activity;
import android.view.View;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rejecting the privacy policy closes the app before Home. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDlgActivityTest {

    @Test
    public void rejectTwiceClosesTheApp() throws Exception {
        Activity start = Phone.launch();
        PrivacyDlgActivity privacy = Phone.runUntilFront(PrivacyDlgActivity.class, 5000);
        View reject = privacy.findViewById(R.id.tv_privacy_reject);
        reject.performClick();
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.tv_privacy_tips1).getVisibility());
        reject.performClick();
        assertEquals(1002, shadowOf(privacy).getResultCode());

        Phone.runUntil(() -> false, 2000);
        assertTrue(start.isDestroyed());
        assertNull(Phone.front());
    }
}
