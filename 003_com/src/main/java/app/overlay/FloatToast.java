package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;

import app.gameconfig.AppState;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-off overlay toast. Every make* call builds a new view and window, and each shown toast
 * removes itself after a delay.
 */
public class FloatToast {
    private WindowManager.LayoutParams layoutParams;
    private View view;
    private WindowManager windowManager;
    private TextView textView;
    private String text = "";
    private int textColor;
    private int displayMode = 0;

    public FloatToast(Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = View.inflate(context, R.layout.mytoast, null);
        this.textView = view.findViewById(R.id.mytoast_tv);
        initLayoutParams();
    }

    private static FloatToast create(Context context) {
        return new FloatToast(context);
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            RalreVan.addHuaweiNotchFlag(layoutParams);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // The toast never takes focus, and touches outside it go through to the window below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With BOTTOM gravity, y is the distance up from the bottom edge.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void removeView() {
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addView() {
        try {
            textView.setTextColor(textColor);
            textView.setText(text);
            windowManager.addView(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // displayMode 1 stays 3 s; any other value stays 1 s. The timer starts even if addView
        // failed, and the later removal failure is caught.
        int delayMillis = displayMode == 1 ? 3000 : 1000;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
                timer.cancel();
            }
        }, delayMillis);
    }

    public static FloatToast makeText(Context context, int resId, int displayMode) {
        return makeToast(context, context.getString(resId), displayMode);
    }

    public static FloatToast makeTextAt(Context context, int resId, int displayMode, int layoutY, int textColor) {
        return makeToastAt(context, context.getString(resId), displayMode, layoutY, textColor);
    }

    public static FloatToast makeToast(Context context, String text, int displayMode) {
        FloatToast toast = create(context);
        // When sampleCount is 90, the height scales with screenHeight. For example, screenHeight 1000 gives
        // y = 200.
        if (AppState.sampleCount == 90) {
            toast.layoutParams.y = AppState.screenHeight / 5;
        } else {
            toast.layoutParams.y = 100;
        }
        toast.displayMode = displayMode;
        toast.text = text;
        toast.textColor = -1; // Color.WHITE
        return toast;
    }

    public static FloatToast makeToastAt(Context context, String text, int displayMode, int layoutY, int textColor) {
        FloatToast toast = create(context);
        toast.layoutParams.y = layoutY;
        toast.displayMode = displayMode;
        toast.text = text;
        toast.textColor = textColor;
        return toast;
    }

    /**
     * Timer callbacks run on their own thread, so removal is posted to the main looper.
     */
    public void dismiss() {
        new Handler(Looper.getMainLooper()).post(this::removeView);
    }

    /**
     * Posted to the main looper, so show may be called from any thread.
     */
    public void show() {
        new Handler(Looper.getMainLooper()).post(this::addView);
    }

}
