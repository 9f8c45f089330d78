/*
 * Callbacks a web view host implements to follow load progress and switch between the web view and
 * a fullscreen video view.
 */
package com.pelriren.ralrevan.widget.webview;

public interface WebViewListener {
    void startProgress(int progress);
    void hindWebView();//隐藏webview
    void showWebView();//显示webview

    /**
     * 显示全屏视频view
     */
    void showVideoFullView();

    /**
     * 隐藏进度条
     */
    void hindProgressBar();

    /**
     * 隐藏全屏视频view
     */
    void hindVideoFullView();

    void addImageClickListener();
}
