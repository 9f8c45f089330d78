/*
 * Holds one floating dialog view with a title and two text buttons, and adds it as a centred
 * overlay window. The setters change the inflated view and return the dialog for chaining: a
 * caller sets the title and buttons, then calls show, and dismiss removes the window. The showing
 * flag is only a record kept by show and dismiss.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelriren.ralrevan.Interface.IFloatDialogClickEvent;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;

/**
 * 自定义弹窗
 */

public class FloatDialog {
    private WindowManager windowManager;
    private TextView titleText;
    private TextView positiveText, negativeText;
    private View dialogView;
    /**
     * Set by show and cleared by dismiss, and reported by isShowing. Neither show nor dismiss
     * checks it before acting.
     */
    private boolean showing;

    public FloatDialog(Context mContext) {
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        inflateViews(mContext);
        bindTouch();
        showing = false;
    }

    private void inflateViews(Context mContext) {
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.floatview_dialog_layout, null);
        titleText = dialogView.findViewById(R.id.tv_dialog_title);
        negativeText = dialogView.findViewById(R.id.tv_dialog_negative);
        positiveText = dialogView.findViewById(R.id.tv_dialog_positive);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindTouch() {
        // Both touch listeners take no action and return false. Every event still reaches the
        // view's own handling, so the click listeners set by setNegativeButton and
        // setPositiveButton fire as usual.
        negativeText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        positiveText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    //关闭弹窗
    public void dismiss() {
        // removeView throws if the view is not attached, for example when dismiss runs before show
        // or runs twice. Nothing here catches it, and showing is then left unchanged.
        windowManager.removeView(dialogView);
        showing = false;
    }

    //判断弹窗是否正在显示
    public boolean isShowing() {
        return showing;
    }

    /**
     * 设置取消按钮
     *
     * @param text     字符資源
     * @param listener 取消按钮点击事件
     * @return this
     */
    public FloatDialog setNegativeButton(int text, final IFloatDialogClickEvent listener) {
        // text is a string resource id. The click only calls the listener and does not dismiss the
        // dialog, so the listener must call dismiss if the dialog should close. A null listener
        // throws only when the button is tapped.
        negativeText.setText(text);
        negativeText.setOnClickListener(view -> listener.DialogItemClick());
        return this;
    }

    /**
     * 设置确认按钮
     *
     * @param text     字符資源
     * @param listener 确认按钮点击事件
     * @return this
     */
    public FloatDialog setPositiveButton(int text, final IFloatDialogClickEvent listener) {
        // Same contract as setNegativeButton: text is a resource id, and closing the dialog is
        // left to the listener.
        positiveText.setText(text);
        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.DialogItemClick();
            }
        });
        return this;
    }

    public FloatDialog setTitle(int txt) {
        titleText.setText(txt);
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot continue a chain.
     */
    public void setTitleGravity(int gravity) {
        titleText.setGravity(gravity);
    }

    public void show() {
        // New parameters are built on every show, so nothing from an earlier show carries over.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.addHuaweiNotchFlag(params);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        params.format = PixelFormat.RGBA_8888;
        // The dialog is centred with a fixed width of 600 px, whatever the screen size, and its
        // height wraps the content.
        params.gravity = Gravity.CENTER;
        params.width = 600;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch modal, so the dialog takes no key input and touches outside
        // it reach the windows beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Calling show while the view is already attached makes addView throw, and nothing here
        // catches it.
        windowManager.addView(dialogView, params);
        showing = true;
    }
}
