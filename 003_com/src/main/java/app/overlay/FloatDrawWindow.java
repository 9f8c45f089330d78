package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import com.pelriren.ralrevan.widget.DrawView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 1x1 window at the top-left corner, holding a DrawView whose color is reapplied periodically.
 */
public class FloatDrawWindow {
    private DrawView drawView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public FloatDrawWindow(Context context) {
        initDrawView(context);
        initLayoutParams(context);
    }

    private void initLayoutParams(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 28) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so the window never takes key input from the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = 1;
        layoutParams.height = 1;
    }

    private void initDrawView(Context context) {
        drawView = new DrawView(context);
        // Runs immediately and then every 5 s for the life of the timer, whether or not the view
        // has been added yet.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            private void refreshColor() {
                drawView.setColor(33554431);
            }

            @Override
            public void run() {
                // The timer thread must not touch the view, so the update is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(this::refreshColor);
            }
        }, 0L, 5000L);
    }

    public void addView() {
        try {
            // Adding the same view twice throws; the exception is caught and logged.
            windowManager.addView(drawView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
