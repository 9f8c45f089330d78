package com.pelriren.ralrevan.viewmodel;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Once the adapter has reported, Home shows the in-app notice of IM.json for its model and
 * firmware, not another model's; the notification bar (android_notification_bar.json) opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeViewModelTest {

    @Test
    public void noticeForTheModelShowsAndTheBarOpensItsPage() throws Exception {
        Phone.returningUser();
        new BleKeyAdapter("C4:7F:51:20:3A:10").on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        // the adapter (ZW-F6, firmware 105) reports: the notice for its model shows, not another's
        Phone.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.im_webview) != null, 20000);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("https://files.example/android_IM/im_notice_en.html",
                shadowOf((WebView) notice.findViewById(R.id.im_webview)).getLastLoadedUrl());
        notice.findViewById(R.id.iv_im_close).performClick();

        View bar = home.findViewById(R.id.main_notification_bar);
        Phone.runUntil(() -> bar.getVisibility() == View.VISIBLE, 10000);
        assertEquals("Tips", ((TextView) home.findViewById(R.id.main_notification_bar_title)).getText().toString());
        assertEquals("Tap to read how to connect and activate",
                ((TextView) home.findViewById(R.id.main_notification_bar_content)).getText().toString());
        home.findViewById(R.id.main_notification_bar_click).performClick();
        WebViewActivity page = Phone.runUntilFront(WebViewActivity.class, 5000);
        assertEquals("Tips", page.getTitle().toString());
        assertEquals("https://files.example/android_IM/notification_bar_en.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
