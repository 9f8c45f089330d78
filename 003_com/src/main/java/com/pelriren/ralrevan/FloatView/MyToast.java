/*
 * Shows a text message in its own overlay window above other apps and removes it after a delay. A
 * static makeText call builds a fresh instance holding text, color, vertical offset and duration.
 * show then adds the inflated view to the WindowManager on the main thread and arms a Timer that
 * later calls cancel, which removes the view again on the main thread.
 */
package com.pelriren.ralrevan.FloatView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;

import java.util.Timer;
import java.util.TimerTask;

public class MyToast {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    /**
     * Any value other than LENGTH_LONG is treated as the short duration by show.
     */
    private int timetype = LENGTH_SHORT;
    private String txt = "";
    private int txtcolor;


    private WindowManager.LayoutParams rootlp;
    private WindowManager mWm;
    private View mToast;
    private TextView mToast_txt;

    /**
     * Inflates the layout and prepares the window parameters, but puts nothing on screen until
     * show is called.
     */
    public MyToast(Context context) {
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mToast = View.inflate(context, R.layout.mytoast, null);
        mToast_txt = ((TextView) mToast.findViewById(R.id.mytoast_tv));
        initLayout();
    }

    private static MyToast getInstance(Context context) {
        return new MyToast(context);
    }

    private void initLayout() {

        rootlp = new WindowManager.LayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
        }
        // On API 28 and above the window may extend into the short-edge display cutout area.
        if (Build.VERSION.SDK_INT >= 28) {
            rootlp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Overlay window types need the overlay permission; without it addView throws and show
        // only prints the exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        rootlp.format = PixelFormat.RGBA_8888;

        // The window never takes key focus and lets touches outside its bounds pass to the windows
        // behind it.
        rootlp.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // With bottom gravity, the y value set by makeText is a distance up from the bottom edge,
        // so 100 places the message 100 pixels above it.
        rootlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        rootlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        rootlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }


    public void show() {
        new Handler(Looper.getMainLooper()).post(()-> {
            try {
                mToast_txt.setTextColor(txtcolor);
                mToast_txt.setText(txt);
                mWm.addView(mToast, rootlp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The delay is 1000 ms for short and 2000 ms for long, and it is scheduled even when
            // addView failed, in which case cancel's removeView throws and is caught.
            int timedelay = 1000;
            if (timetype == LENGTH_LONG) {
                timedelay = 2000;
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    MyToast.this.cancel();
                }
            }, timedelay);
        });
    }

    public static MyToast makeText(Context context, int resId, int time) {
        return makeText(context, context.getString(resId), time);
    }

    public static MyToast makeText(Context context, String txt, int time) {
        MyToast m = MyToast.getInstance(context);
        // Defaults are 100 pixels up and white text; the five-argument overload lets the caller
        // choose both.
        m.rootlp.y = 100;
        m.timetype = time;
        m.txt = txt;
        m.txtcolor = Color.WHITE;
        return m;
    }

    public static MyToast makeText(Context context, int resId, int time, int y, int txtcolor) {
        return makeText(context, context.getString(resId), time, y, txtcolor);
    }

    public static MyToast makeText(Context context, String txt, int time, int y, int txtcolor) {
        MyToast m = MyToast.getInstance(context);
        m.rootlp.y = y;
        m.timetype = time;
        m.txt = txt;
        m.txtcolor = txtcolor;
        return m;
    }

    public void cancel() {
        // Posting to the main looper runs the removal on the same thread as the add, because the
        // Timer calls this from its own thread.
        new Handler(Looper.getMainLooper()).post(()->{
            try {
                mWm.removeView(mToast);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
