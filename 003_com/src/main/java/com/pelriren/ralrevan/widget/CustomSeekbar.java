/*
 * Wraps a SeekBar in an inflated layout with minus and plus buttons and a label that shows the
 * current value. The bar always counts from 0, so progress is stored shifted by progressOffset;
 * getProgress, setprocess and the change listener add or subtract that offset. Each change hands
 * the shifted value to one shared ProgressTextTask. That task runs on a static single-thread
 * executor, formats value × unit plus unitName, and sends the text back through uiHandler. The
 * style, set from XML or from setSeekbarStyle, decides both the look and whether the bar responds.
 */
package com.pelriren.ralrevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.BaseTools;

import app.ui.ids.Styleable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * SeekBar外层封装类，为SeekBar添加增减按钮以及进度显示值
 */
public class CustomSeekbar extends RelativeLayout {


    private View rootLayout;

    TextView valueView;
    private SeekBar seekBar;
    private ImageView minusView;
    private ImageView plusView;

    /**
     * 为 false 时不可用，点击不响应
     */
    boolean canSeek;


    /**
     * Runs on the main looper, so setText happens on the UI thread. Only message code 1 from
     * ProgressTextTask is handled; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String text = (String) msg.obj;
                valueView.setText(text);
            }
        }
    };

    /**
     * 进度每变化一次代表的数值
     */
    private double unit = 1;

    /**
     * 单位
     */
    private String unitName = "";


    /**
     * A single task instance is reused for every change, so each setValue overwrites the previous
     * value. A run that starts later formats whatever value it finds at that moment.
     */
    private ProgressTextTask progressTextTask = new ProgressTextTask();
    /**
     * Static, so every CustomSeekbar in the process shares one worker thread, and their label
     * updates run in submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * initView must run first, because bindListeners attaches listeners to the views that initView
     * looks up.
     */
    public CustomSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);

        bindListeners();
    }


    private void bindListeners() {

        rootLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the inflated layout go to BaseTools.dispatchTouchToView with the
                // SeekBar as the target, and its result decides whether the touch is consumed.
                return BaseTools.dispatchTouchToView(seekBar, event);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for drags and for setProgress calls alike, so button taps and setprocess
                // also refresh the label. Example: after setRange(10, 20), bar progress 3 is shown
                // as 13 × unit.
                progressTextTask.setValue(progress + progressOffset);
                executor.execute(progressTextTask);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });




        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the canSeek flag blocks the tap; the ImageViews themselves stay clickable.
                // At progress 0 nothing happens.
                if (!canSeek) {
                    return;
                }
                int progress = seekBar.getProgress();
                if (progress > 0) {
                    seekBar.setProgress(progress - 1);
                }
            }
        });

        plusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canSeek) {
                    return;
                }
                int progress = seekBar.getProgress();
                // The upper bound is getMax, which setRange sets to max − min.
                if (progress < seekBar.getMax()) {
                    seekBar.setProgress(progress + 1);
                }
            }
        });
    }

    /**
     * 完成布局导入和控件初始化
     *
     * @param context 用于加载布局
     * @param attrs   xml布局中定义的属性
     */
    private void initView(Context context, AttributeSet attrs) {
        Resources resources = getResources();
        // Index 0 of MySeekbarProperties is the initial progress and index 1 is the style, which
        // defaults to 1 (dark, not adjustable).
        TypedArray ta = resources.obtainAttributes(attrs, Styleable.MySeekbarProperties);

        // Inflated with a null parent, so the root's layout_ attributes are not applied, and
        // addView gives it default params instead.
        rootLayout = LayoutInflater.from(context).inflate(R.layout.custom_seekbar, null, false);
        addView((RelativeLayout) rootLayout);
        seekBar = (SeekBar) rootLayout.findViewById(R.id.seekbar);
        minusView = (ImageView) rootLayout.findViewById(R.id.iv_jian);
        valueView = (TextView) rootLayout.findViewById(R.id.tv_seek);
        plusView = (ImageView) rootLayout.findViewById(R.id.iv_plus);


        setSeekbarStyle(ta.getInt(1, 1));

        int alphaProgress = ta.getInt(0, 0);
        ta.recycle();
        // This is set raw while progressOffset is still 0. It also runs before bindListeners, so
        // the label is not updated by this call.
        seekBar.setProgress(alphaProgress);
    }

    /**
     * 设置是否可以调节
     *
     * @param canSeek 是否可以响应点击
     */
    private void setCanSeek(boolean canSeek) {
        this.canSeek = canSeek;
        seekBar.setEnabled(canSeek);
    }

    /**
     * 拖动滑块，获取当前进度值 请调用此方法
     *
     * @return 当前进度值
     */
    public int getProgress() {
        // Maps the zero-based bar progress back to the caller's range; e.g. after setRange(5, 15),
        // bar progress 4 returns 9.
        return seekBar.getProgress() + progressOffset;
    }

    private int progressOffset = 0;

    /**
     * 设置进度条的可选范围
     *
     * @param min 最小值
     * @param max 最大值
     */
    public void setRange(int min, int max) {
        // Stored as an offset plus a span: setRange(5, 15) gives offset 5 and max 10. The bar's
        // current progress is not moved, so the value it stands for shifts by the new offset.
        progressOffset = min;
        seekBar.setMax(max - min);
    }

    /**
     * @param style 0为浅色样式，可以调节；1为深色样式，不可调节
     */
    public void setSeekbarStyle(int style) {

        Resources r = getResources();
        if (style == 0) {
            Drawable d = r.getDrawable(R.mipmap.ic_thumb_white);
            seekBar.setThumb(d);

            d = r.getDrawable(R.drawable.seekbar_light);
            // The bounds are read from the outgoing drawable before the swap, because the
            // replacement starts without them. A style other than 0 or 1 changes nothing.
            Rect progressBounds = seekBar.getProgressDrawable().getBounds();
            seekBar.setProgressDrawable(d);
            // 重新应用原有的范围
            seekBar.getProgressDrawable().setBounds(progressBounds);

            minusView.setImageResource(R.mipmap.ic_seek_jian);
            plusView.setImageResource(R.mipmap.ic_seek_plus);


            setCanSeek(true);
        } else if (style == 1) {

            Drawable d = r.getDrawable(R.mipmap.ic_thumb_dark);
            seekBar.setThumb(d);
            d = r.getDrawable(R.drawable.seekbar_dark);
            Rect progressBounds = seekBar.getProgressDrawable().getBounds();
            seekBar.setProgressDrawable(d);
            // 重新应用原有的范围
            seekBar.getProgressDrawable().setBounds(progressBounds);

            minusView.setImageResource(R.mipmap.ic_seek_jian_dark);
            plusView.setImageResource(R.mipmap.ic_seek_plus_dark);

            setCanSeek(false);
        }
    }


    /**
     * 调整单位
     * eg 在0.1-0.7的Seekbar范围，定义unit=0.1，那么内部回调返回5时，前端展示0.5
     */
    public void setUnit(double unit) {
        this.unit = unit;
    }

    /**
     * 单位（附加在展示的数值后面）
     * eg 定义单位是秒，则前端展示1秒
     */
    public void setUnitName(String s) {
        unitName = s;
    }

    public void setprocess(int process) {
        // Takes a value in the caller's range; e.g. setprocess(12) after setRange(10, 20) sets bar
        // progress 2. SeekBar clamps results that fall outside 0..max.
        seekBar.setProgress(process - progressOffset);
    }


    /**
     * 在非ui线程计算当前进度的展示文本
     */
    class ProgressTextTask implements Runnable {

        int value = 0;

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public void run() {
            // Uses the default locale, whose decimal separator may be a comma; that is why the
            // loop below checks for both. Example: value 5 with unit 0.1 gives 0.500.
            String f = String.format("%.3f", value * unit);

            // 去掉不必要的后缀0
            char[] chars = f.toCharArray();
            int len = chars.length;
            // Walks back from the end past trailing zeros, so 0.500 becomes 0.5 and 2.000 becomes
            // 2. A whole value such as 10 is written as 10.000, so the walk stops at the separator
            // before it reaches the integer zeros.
            for (int i = len - 1; i >= 0; i--) {
                if (chars[i] == '0') {
                    continue;
                }

                if (chars[i] == '.' || chars[i] == ',') {
                    f = new String(chars, 0, i); // 连同小数点一起去掉
                } else {
                    f = new String(chars, 0, i + 1); // 切片是左闭右开的
                }
                break;
            }

            uiHandler.obtainMessage(1, f + unitName).sendToTarget();
        }
    }
}
