/*
 * Keeps one loading dialog with a rotating spinner and a scanning label for the current activity.
 * getInstance returns the cached instance unless there is none or it was built for an activity
 * that is not equal to the one given, in which case a new dialog is built and both static fields
 * are replaced. show starts the rotation and shows the dialog; finishScan ends it, with a success
 * toast and a delay when the scan succeeded.
 */
package com.pelriren.ralrevan.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelriren.ralrevan.debug.R;

import app.overlay.FloatToast;

public class LoadingDialog {
    private static LoadingDialog instance;
    public AlertDialog dialog;
    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity;
    private View contentView, spinner;
    private Animation rotateAnimation;

    private LoadingDialog(Activity activity) {
        currentActivity = activity;
        initViews(activity);
        initDialog(activity);
    }

    public static LoadingDialog getInstance(Activity activity) {
        // The test is repeated inside the class lock so that callers racing for a new activity are
        // checked again before one replaces the instance.
        if (instance == null || !currentActivity.equals(activity)) {
            synchronized (LoadingDialog.class) {
                if (instance == null || !currentActivity.equals(activity)) {
                    instance = new LoadingDialog(activity);
                }
            }
        }
        return instance;
    }

    private void initDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        // 屏幕变暗
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dims the screen behind the dialog to 20 percent; FLAG_DIM_BEHIND makes the amount take
        // effect.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
    }

    private void initViews(Activity activity) {
        contentView = View.inflate(activity, R.layout.rotateseekbar, null);
        TextView tv_update = contentView.findViewById(R.id.tv_update);
        tv_update.setText(R.string.jl_boot_device_scanning);
        spinner = contentView.findViewById(R.id.iv_rotate);
        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_circle_rotate);
    }

    private void dismissDialog() {
        // Dismiss failures, for example when the window is already gone, are printed and
        // swallowed.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishScan(boolean success) {
        if (success) {
            FloatToast.makeText(currentActivity, R.string.scan_success, Toast.LENGTH_SHORT).show();
        }
        // Dismissal is posted to the main looper so it runs on the UI thread from any caller: 2500
        // ms later on success, at once on failure.
        new Handler(Looper.getMainLooper()).postDelayed(this::dismissDialog, success ? 2500 : 0);
    }

    public void show() {
        try {
            spinner.setAnimation(rotateAnimation);
            dialog.show();
            // The content view is set after show so it replaces the layout the AlertDialog
            // installs when first shown.
            dialog.setContentView(contentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
