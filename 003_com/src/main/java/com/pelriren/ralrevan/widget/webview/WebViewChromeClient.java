/*
 * Connects a WebView's Chrome events to the hosting WebViewActivity. Fullscreen video is shown in
 * a separate view in landscape and removed again in portrait, while load progress and page titles
 * are passed on. File chooser requests open an image picker, and handleMultiFileResult answers the
 * pending callback once and clears it. The listener given to the constructor must also be a
 * WebViewActivity, since it is cast for direct calls.
 */
package com.pelriren.ralrevan.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelriren.ralrevan.debug.R;

    public class WebViewChromeClient extends WebChromeClient {

    public static int FILE_CHOOSER_REQUEST_CODE = 1;//文件选择返回码
        public static int IMAGE_PICK_REQUEST_CODE = 2;//图片选择返回码
        private View loadingView;//视频加载图层
        private WebViewListener listener;//上下文操作监听器
        private WebViewActivity activity;//上下文
        private View customView;//视频view
        private ValueCallback<Uri> uploadMessage;
        private ValueCallback<Uri[]> uploadMessageArray;
        private CustomViewCallback customViewCallback;//视频customViewCallback回调
        private String pageTitle = "";//标题内容


        public WebViewChromeClient(WebViewListener listener) {
            this.listener = listener;
            // Throws ClassCastException if the listener is not a WebViewActivity.
            this.activity = (WebViewActivity)listener;
        }

        //判断是否存在全屏视图
        public boolean isCustomViewShowing(){
            return customView != null;
        }


        //隐藏全屏视图
        @SuppressLint("SourceLockedOrientationActivity")
        @Override
        public void onHideCustomView() {

            //判断是否存在全屏视图
            if (customView == null) return;
            // Orientation returns to portrait, the view is hidden and detached, and the callback
            // learns it is hidden before the web view is shown again.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //隐藏并移除全屏视图
            customView.setVisibility(View.GONE);

            if (activity.getVideoFullView() != null){
                activity.getVideoFullView().removeView(customView);
            }

            customView = null;
            listener.hindVideoFullView();
            customViewCallback.onCustomViewHidden();
            //显示web视图
            listener.showWebView();

        }

        //网页加载进度回调
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            listener.startProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            activity.setTitle(title);
            this.pageTitle = title;
        }


        //显示自定义视图
        @SuppressLint("SourceLockedOrientationActivity")
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //隐藏webview
            listener.hindWebView();
            // While a custom view is already showing, a new one is declined at once through its
            // callback and the current one stays.
            if(customView != null){
                callback.onCustomViewHidden();
                return;
            }
            activity.fullViewAddView(view);
            customView = view;
            customViewCallback = callback;
            listener.showVideoFullView();
        }

        //捕获视频加载的 loadingView
        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once on first use and reused for every later call.
            if(loadingView == null){
                loadingView = LayoutInflater.from(activity).inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }

        //文件/图片 选择框
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            openImageChooser(valueCallback);
            return true;
        }

        /**
         * 打开图片选择器
         * @param valueCallback 选择结果回调
         */
        private void openImageChooser(ValueCallback<Uri[]> valueCallback) {
            // A new request replaces an earlier callback that was not yet answered.
            uploadMessageArray = valueCallback;

            Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
            intent1.addCategory(Intent.CATEGORY_OPENABLE);
            intent1.setType("image/*");

            Intent intent = new Intent(Intent.ACTION_CHOOSER);
            intent.putExtra(Intent.EXTRA_INTENT, intent1);
            intent.putExtra(Intent.EXTRA_TITLE, "图片选择");
            // The chooser wraps a GET_CONTENT request so the user can pick the supplying app; the
            // result comes back with IMAGE_PICK_REQUEST_CODE.
            activity.startActivityForResult(intent ,IMAGE_PICK_REQUEST_CODE);
        }

        public void handleSingleFileResult(Intent intent, int resultCode){
            if (uploadMessage == null) return;
            // A cancelled pick or a missing Intent yields null, which WebView takes as no file.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }

        public void handleMultiFileResult(Intent intent, int resultCode){
            if(uploadMessageArray == null) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // Only intent.getData is read, so at most one URI is returned; a cancel is answered
            // with an empty array rather than left pending.
            if(result != null){
                uploadMessageArray.onReceiveValue(new Uri[]{result});
            }else {
                uploadMessageArray.onReceiveValue(new Uri[]{});
            }
            // Cleared so a second result for the same request does nothing.
            uploadMessageArray = null;
        }

    }
