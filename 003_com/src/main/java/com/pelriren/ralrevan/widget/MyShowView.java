/*
 * An arrow image that rotates on each click and then forwards the click to the caller's listener.
 * Clicks alternate between a 0 to 90 degree expand rotation and a 90 to 0 collapse, and expanded
 * flips after each one. setOnClickListener stores the caller's listener and registers the view
 * itself with the superclass, so the rotation always runs before that listener.
 */
package com.pelriren.ralrevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pelriren.ralrevan.debug.R;

@SuppressLint("AppCompatCustomView")
public class MyShowView extends ImageView implements View.OnClickListener{
    private RotateAnimation expandAnimation;
    private RotateAnimation collapseAnimation;
    private OnClickListener clickListener;
    /**
     * Starts false, so the first click expands.
     */
    private boolean expanded = false;

    public MyShowView(Context context){
        this(context,null);
    }

    public MyShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.mipmap.ic_jiantou);
        initAnimations();
    }

    private void collapse() {
        startAnimation(collapseAnimation);
    }

    private void initAnimations(){
        // Both rotations turn about the view's centre over 300 ms, and fillAfter keeps the final
        // angle after the animation ends.
        expandAnimation = new RotateAnimation(
                0,
                90,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f
        );
        expandAnimation.setDuration(300);
        expandAnimation.setFillAfter(true);
        collapseAnimation = new RotateAnimation(
                90,
                0,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f
        );
        collapseAnimation.setDuration(300);
        collapseAnimation.setFillAfter(true);
    }

    private void expand() {
        startAnimation(expandAnimation);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onClick(View view) {
        if(expanded){
            collapse();
        }else{
            expand();
        }
        // Toggled after the animation starts, so the caller's listener sees the new state through
        // isExpanded.
        expanded = !expanded;
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        super.setOnClickListener(this);
    }
}
