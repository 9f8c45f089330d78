package com.pelriren.ralrevan.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.pelriren.ralrevan.debug.R;

/**
 * Shows one web page, with its title in the action bar and a load progress bar. A page's video
 * can go full screen in landscape (WebViewChromeClient).
 */
public class WebViewActivity extends AppCompatActivity implements WebViewListener {
    private WebView webView;
    private ProgressBar progressBar;
    private FrameLayout videoFullView;
    private WebViewChromeClient chromeClient;

    public static void loadUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_progress);
        videoFullView = findViewById(R.id.video_full_view);

        setTitle(getIntent().getStringExtra("title"));
        chromeClient = new WebViewChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public FrameLayout getVideoFullView() {
        return videoFullView;
    }

    public void fullViewAddView(View view) {
        videoFullView.addView(view);
    }

    @Override
    public void startProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        if (progress >= 100) {
            hindProgressBar();
        }
    }

    @Override
    public void hindWebView() {
        webView.setVisibility(View.GONE);
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVideoFullView() {
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void hindVideoFullView() {
        videoFullView.setVisibility(View.GONE);
    }

    /**
     * Part of WebViewListener; nothing in the app calls it, so it adds nothing.
     */
    @Override
    public void addImageClickListener() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WebViewChromeClient.IMAGE_PICK_REQUEST_CODE) {
            chromeClient.handleMultiFileResult(data, resultCode);
        } else if (requestCode == WebViewChromeClient.FILE_CHOOSER_REQUEST_CODE) {
            chromeClient.handleSingleFileResult(data, resultCode);
        }
    }

    /**
     * Back leaves full-screen video first, then goes back in the page history, then closes.
     */
    @Override
    public void onBackPressed() {
        if (chromeClient.isCustomViewShowing()) {
            chromeClient.onHideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
