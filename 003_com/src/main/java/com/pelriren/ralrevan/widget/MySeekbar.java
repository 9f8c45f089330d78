/*
 * A compound control: a SeekBar between minus and plus buttons, with a label showing the value
 * times a unit plus a unit name. Each progress change hands the offset value to one reused
 * ProgressTask on a single-thread executor, which formats the number and posts it to uiHandler for
 * the label on the main thread. setRange shifts the SeekBar's zero-based progress by an offset, so
 * getProgress and setProgress work in range values. The style attribute chooses a light, enabled
 * look or a dark, disabled one, and canSeek follows it.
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

import app.ui.ids.StyleIds;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MySeekbar extends RelativeLayout{
    private ImageView jian,plus;
    private SeekBar mySeekbar;
    TextView valueText;
    /**
     * Gates the minus and plus buttons; setCanSeek keeps it equal to the SeekBar's enabled state.
     */
    boolean canSeek;
    /**
     * Multiplier applied to the offset value before display; 1 shows the value unchanged.
     */
    private double unit = 1;
    private String unitName = "";
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                valueText.setText((String)msg.obj);
            }
        }
    };
    private View contentLayout;
    /**
     * One task object serves every change; it reads its value field when the executor runs it, not
     * when it is queued.
     */
    private ProgressTask progressTask = new ProgressTask();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Added to SeekBar progress to give range values; set by setRange.
     */
    private int offset = 0;
    public MySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context,attrs);
        initListeners();
    }

    private void initListeners() {
        // Touches anywhere on the inflated layout are forwarded to the SeekBar through
        // BaseTools.dispatchTouchToView.
        contentLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return BaseTools.dispatchTouchToView(mySeekbar,event);
            }
        });
        mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Example: offset 10 and SeekBar progress 5 make the task display 15 times unit.
                progressTask.setValue(i + offset);
                // The executor is shut down on detach; a new one is made here so changes after
                // reattaching still update the label.
                if(executor.isShutdown()){
                    executor = Executors.newSingleThreadExecutor();
                }
                executor.execute(progressTask);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        jian.setOnClickListener(this::onDecreaseClicked);

        plus.setOnClickListener(this::onIncreaseClicked);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Attribute index 0 gives the initial progress (default 0) and index 1 the style (default
        // 1, the dark disabled look); the array is recycled once both are read.
        TypedArray t = getResources().obtainAttributes(attrs, StyleIds.MySeekbarProperties);
        contentLayout = LayoutInflater.from(context).inflate(R.layout.myseekbar, null);
        addView((RelativeLayout)contentLayout);
        // seekbar拖动选取值
        mySeekbar = contentLayout.findViewById(R.id.seekbar);
        // 选取值-1
        jian = contentLayout.findViewById(R.id.iv_jian);
        valueText = contentLayout.findViewById(R.id.tv_seek);
        // 选取值+1
        plus = contentLayout.findViewById(R.id.iv_plus);
        setSeekbarStyle(t.getInt(1,1));
        int seekStatus = t.getInt(0,0);
        t.recycle();
        // Set before initListeners attaches the change listener, so this initial value does not
        // update the label.
        mySeekbar.setProgress(seekStatus);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shutdown lets a queued label task finish but accepts no new ones.
        executor.shutdown();
    }

    private void onDecreaseClicked(View view) {
        if(canSeek){
            int now = mySeekbar.getProgress();
            // Bounds are in SeekBar terms, 0 to getMax, not range values; the resulting progress
            // change updates the label like a drag.
            if(now>0){
                // 小减
                int change = now - 1;
                mySeekbar.setProgress(change);
            }
        }
    }

    private void onIncreaseClicked(View view) {
        if(canSeek){
            int now = mySeekbar.getProgress();
            if(now<mySeekbar.getMax()){
                // 小加
                int change = now + 1;
                mySeekbar.setProgress(change);
            }
        }
    }

    class ProgressTask implements Runnable{

        int value = 0;
        public void setValue(int value){
            this.value = value;
        }
        @Override
        public void run() {
            // Formats to three decimals and trims from the end. Example: value 15, unit 0.1 gives
            // "1.500"; trailing zeros are skipped up to '5', leaving "1.5". Value 20, unit 1 gives
            // "20.000"; the zeros are skipped, the separator '.' or ',' is dropped, leaving "20".
            double changedVal = this.value * unit;
            String showVal = String.format("%.3f",changedVal);
            char[] chars = showVal.toCharArray();
            String result = showVal;
            for(int i=chars.length-1;i>=0;i--){
                if(chars[i] == '0'){
                    continue;
                }else if(chars[i] == '.' || chars[i] == ','){
                    result = new String(chars,0,i);
                }else{
                    result = new String(chars,0,i+1);
                }
                break;
            }
            // unitName is appended directly, with no space.
            Message msg = uiHandler.obtainMessage(1,result+unitName);
            msg.sendToTarget();
        }
    }
    /**
     * 设置滑动选值器可以获取选值
     */
    private void setCanSeek(boolean canSeek){
        this.canSeek = canSeek;
        mySeekbar.setEnabled(canSeek);
    }
    /**
     * Adds the offset back, so the result lies in the range given to setRange.
     */
    public int getProgress(){
        return mySeekbar.getProgress()+offset;
    }
    /**
     * Example: setRange(10, 50) sets the SeekBar max to 40, so progress 0 to 40 maps to 10 to 50;
     * the current progress is not changed.
     */
    public void setRange(int start,int max){
        offset = start;
        mySeekbar.setMax(max-start);
    }

    /**
     * Same drawables and enabled state as setSeekbarStyle with 0 for true and 1 for false; the old
     * progress-drawable bounds are copied so the new drawable draws in the same area.
     */
    public void setEnable(Boolean enable){
        Resources resources = getResources();
        if (enable){
            Drawable thumb = resources.getDrawable(R.mipmap.ic_thumb_white);
            mySeekbar.setThumb(thumb);
            Drawable temp =resources.getDrawable(R.drawable.seekbar_light);
            Rect bounds = mySeekbar.getProgressDrawable().getBounds();
            mySeekbar.setProgressDrawable(temp);
            mySeekbar.getProgressDrawable().setBounds(bounds);
            jian.setImageResource(R.mipmap.ic_seek_jian);
            plus.setImageResource(R.mipmap.ic_seek_plus);
            setCanSeek(true);
        }else {
            Drawable thumb = resources.getDrawable(R.mipmap.ic_thumb_dark);
            mySeekbar.setThumb(thumb);
            Drawable temp =resources.getDrawable(R.drawable.seekbar_dark);
            Rect bounds = mySeekbar.getProgressDrawable().getBounds();
            mySeekbar.setProgressDrawable(temp);
            mySeekbar.getProgressDrawable().setBounds(bounds);
            jian.setImageResource(R.mipmap.ic_seek_jian_dark);
            plus.setImageResource(R.mipmap.ic_seek_plus_dark);
            setCanSeek(false);
        }
    }
    /**
     * Takes a range value; example: with offset 10, setProgress(25) sets SeekBar progress 15.
     */
    public void setProgress(int progress) {
        mySeekbar.setProgress(progress - offset);
    }
    /**
     * 0 selects the light look and enables seeking, 1 the dark look and disables it; other values
     * change nothing.
     */
    public void setSeekbarStyle(int light) {
        Resources resources = getResources();
        if (light == 0) {
            Drawable thumb = resources.getDrawable(R.mipmap.ic_thumb_white);
            mySeekbar.setThumb(thumb);
            Drawable temp =resources.getDrawable(R.drawable.seekbar_light);
            Rect bounds = mySeekbar.getProgressDrawable().getBounds();
            mySeekbar.setProgressDrawable(temp);
            mySeekbar.getProgressDrawable().setBounds(bounds);
            jian.setImageResource(R.mipmap.ic_seek_jian);
            plus.setImageResource(R.mipmap.ic_seek_plus);
            setCanSeek(true);
        }else if(light == 1){
            Drawable thumb = resources.getDrawable(R.mipmap.ic_thumb_dark);
            mySeekbar.setThumb(thumb);
            Drawable temp =resources.getDrawable(R.drawable.seekbar_dark);
            Rect bounds = mySeekbar.getProgressDrawable().getBounds();
            mySeekbar.setProgressDrawable(temp);
            mySeekbar.getProgressDrawable().setBounds(bounds);
            jian.setImageResource(R.mipmap.ic_seek_jian_dark);
            plus.setImageResource(R.mipmap.ic_seek_plus_dark);
            setCanSeek(false);
        }
    }
    /**
     * Affects only label text built after this call; the current label is not redrawn.
     */
    public void setUnit(double unit){
        this.unit = unit;
    }
    public void setUnitName(String unitName){this.unitName = unitName;}
}
