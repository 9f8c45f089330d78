/*
 * A compound control: a SeekBar between minus and plus buttons, reporting range values through
 * OnValueChangeListener. A drag by the user, or a step made by the minus or plus button, is
 * reported as a commit; any other progress change, such as setProgress, as a plain change. The
 * buttons first report onTrackingStart with the old progress and set manualChange, so the change
 * they cause counts as a commit. setRange shifts SeekBar progress by an offset so values are in
 * range terms.
 */
package com.pelriren.ralrevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.BaseTools;

import app.ui.ids.StyleIds;

public class PressGunSeekbar extends RelativeLayout{
    private ImageView jian,plus;
    private SeekBar mySeekbar;

    private OnValueChangeListener listener;
    private double unit = 1;
    private String unitName = "";
    private View contentView;
    private int offset = 0;
    /**
     * Set true by the buttons before they change progress and cleared once that change has been
     * reported as a commit.
     */
    public boolean manualChange = false;
    // create instance
    public PressGunSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context,attrs);
        initListeners();
    }
    // set listeners
    private void initListeners() {
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return BaseTools.dispatchTouchToView(mySeekbar,event);
            }
        });
        mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // fromUser or a pending button step means commit; example: offset 5 and progress 3
                // report 8.
                if(b || manualChange){
                    if (listener != null){
                        listener.onProgressCommit(i + offset);
                    }
                    manualChange = false;
                }else{
                    if(listener != null){
                        listener.onProgressChange(i+offset);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 变化开始
               if(listener != null) {
                   // Passes the SeekBar's own progress without the offset, unlike onProgressChange
                   // and onProgressCommit.
                   listener.onTrackingStart(seekBar.getProgress());
               }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 变化结束
            }
        });
        jian.setOnClickListener(this::onDecreaseClicked);

        plus.setOnClickListener(this::onIncreaseClicked);
    }
    // init views
    private void initViews(Context context, AttributeSet attrs) {
        // Attribute index 0 gives the initial progress (default 0); it is applied before
        // initListeners, so no callback fires for it.
        TypedArray t = getResources().obtainAttributes(attrs, StyleIds.MySeekbarProperties);
        contentView = LayoutInflater.from(context).inflate(R.layout.pressgunseekbar, null);
        addView((RelativeLayout) contentView);
        // seekbar拖动选取值
        mySeekbar = contentView.findViewById(R.id.seekbar);
        // 选取值-1
        jian = contentView.findViewById(R.id.iv_jian);
        // 选取值+1
        plus = contentView.findViewById(R.id.iv_plus);
        int seekStatus = t.getInt(0,0);
        t.recycle();
        mySeekbar.setProgress(seekStatus);
    }
    // 点击减1
    private void onDecreaseClicked(View view) {
        int now = mySeekbar.getProgress();
        // Bounds are SeekBar progress 0 to getMax; at a bound nothing is reported.
        if (now > 0) {
            // 小减
            int change = now - 1;
            // Set before setProgress so the change it triggers is reported as a commit rather than
            // a plain change.
            manualChange = true;
            if(listener!=null){
                listener.onTrackingStart(mySeekbar.getProgress());
            }
            mySeekbar.setProgress(change);
        }
    }
    // 点击加1
    private void onIncreaseClicked(View view) {
        int now = mySeekbar.getProgress();
        if(now<mySeekbar.getMax()) {
            // 小加
            int change = now + 1;
            manualChange = true;
            if(listener!=null){
                listener.onTrackingStart(mySeekbar.getProgress());
            }
            mySeekbar.setProgress(change);
        }
    }
    /*
         get
     */
    public int getProgress() {
        return mySeekbar.getProgress() + offset;
    }

    /*
         set
     */
    // 设置范围上下限  范围为【start,max】
    public void setRange(int start,int max) {
        // Example: setRange(5, 25) makes the SeekBar max 20, so progress 0 to 20 maps to 5 to 25.
        offset = start;
        mySeekbar.setMax(max - start);
    }
    // 加号绑定监听
    public void setAddOnClickListener(OnClickListener listener) {
        // Replaces the built-in plus-step handler, so the buttons no longer report through
        // OnValueChangeListener.
        plus.setOnClickListener(listener);
    }
    // seekbar绑定监听
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Replaces the internal listener, so OnValueChangeListener callbacks stop.
        mySeekbar.setOnSeekBarChangeListener(listener);
    }
    // 设置进度条进度
    public void setProgress(int progress) {
        // Takes a range value; the resulting change is reported through onProgressChange.
        mySeekbar.setProgress(progress - offset);
    }
    // 设置seekbar状态改变回调
    public void setSeekbarStatus(OnValueChangeListener listener){
        this.listener = listener;
    }
    // 减号绑定监听
    public void setSubstractOnClickListener(OnClickListener listener) {
        jian.setOnClickListener(listener);
    }

    public void setUnit(double unit){
        this.unit = unit;
    }
    public void setUnitName(String unitName){
        this.unitName = unitName;
    }
    public interface OnValueChangeListener{
        void onProgressChange(int value);
        void onProgressCommit(int value);
        void onTrackingStart(int startValue);
    }
}
