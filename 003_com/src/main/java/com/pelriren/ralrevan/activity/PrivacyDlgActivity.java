/*
 * Shows the privacy notice as a screen the back key cannot close, so the user must answer with its
 * two buttons. The field reviewing holds one of two states. In the first state the policy text
 * with clickable links is shown, and agree finishes with result 1001, while reject switches to the
 * second state. The second state hides the text, shows the extra tips and relabels the buttons;
 * there reject finishes with 1002 and the other button returns to the first state.
 */
package com.pelriren.ralrevan.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import app.util.Logger;

public class PrivacyDlgActivity extends Activity {

    private boolean reviewing;
    private TextView titleView;
    private View scrollView;
    private TextView tipsView;
    private TextView privacyTipsExtra;
    private TextView agreeButton;
    private TextView rejectButton;

    /**
     * Parses the HTML string resource and adds a ClickableSpan over each URLSpan range, reusing
     * that span's flags. The LinkMovementMethod set in bindContent lets the TextView deliver these
     * clicks.
     */
    private CharSequence buildClickableText(String privacyText) {
        Spanned spanned = Html.fromHtml(privacyText);
        SpannableStringBuilder htmlStr = new SpannableStringBuilder(spanned);
        URLSpan[] urlSpans = htmlStr.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            linkifyUrlSpan(htmlStr, urlSpan);
        }
        return htmlStr;
    }

    private void bindContent() {
        CharSequence privacyText = buildClickableText(getString(R.string.privacy_tips));
        tipsView.setText(privacyText);
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());

        agreeButton.setOnClickListener(this::onAgreeClicked);
        rejectButton.setOnClickListener(this::onRejectClicked);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_privacy_title);
        scrollView = findViewById(R.id.sv_privacy_tips);
        tipsView = (TextView) findViewById(R.id.tv_privacy_tips);
        privacyTipsExtra = (TextView) findViewById(R.id.tv_privacy_tips1);
        agreeButton = (TextView) findViewById(R.id.tv_privacy_agree);
        rejectButton = (TextView) findViewById(R.id.tv_privacy_reject);
    }

    private void onAgreeClicked(View v) {
        // In the review state this button, labelled privacy_review, restores every view and label
        // that onRejectClicked changed.
        if (reviewing) {
            reviewing = false;
            titleView.setText(R.string.privacy_title);
            scrollView.setVisibility(View.VISIBLE);
            privacyTipsExtra.setVisibility(View.GONE);
            rejectButton.setText(R.string.privacy_reject);
            agreeButton.setText(R.string.privacy_agree);
        } else {
            setResult(1001);
            finish();
        }
    }

    private void onRejectClicked(View v) {
        if (reviewing) {
            setResult(1002);
            finish();
        } else {
            // A first rejection does not exit; it switches to the review state, so a second
            // rejection is needed to finish.
            reviewing = true;
            titleView.setText(R.string.privacy_title1);
            scrollView.setVisibility(View.GONE);
            privacyTipsExtra.setVisibility(View.VISIBLE);
            rejectButton.setText(R.string.exit);
            agreeButton.setText(R.string.privacy_review);
        }
    }

    private void linkifyUrlSpan(SpannableStringBuilder spannableStringBuilder, URLSpan urlSpan) {
        int start = spannableStringBuilder.getSpanStart(urlSpan);
        int end = spannableStringBuilder.getSpanEnd(urlSpan);
        int flags = spannableStringBuilder.getSpanFlags(urlSpan);
        // Opens the link's URL with ACTION_VIEW; if no app can handle it, the
        // ActivityNotFoundException is caught and the click has no further effect.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.debug("PrivacyDlgActivity", "URL-click: " + urlSpan.getURL());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlSpan.getURL()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, start, end, flags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_dlg);
        // reviewing starts false so that the first state, with the policy text, is shown on
        // creation.
        reviewing = false;
        initViews();
        bindContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Do nothing, to prevent from finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
