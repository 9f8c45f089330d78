/*
 * A ScrollView whose flings run slower: fling multiplies the vertical velocity by scrollFactor,
 * 0.2 unless changed through setScoll_v, before passing it on. Example: velocity 5000 becomes
 * 1000.
 */
package com.pelriren.ralrevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SlowScrollView extends ScrollView {
    private float scrollFactor = 0.2f;
    public SlowScrollView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }
    public void fling(int velocityY){
        // The int cast truncates toward zero: 0.2 times -7 is -1.4, which becomes -1.
        super.fling((int) (scrollFactor * velocityY));
    }

    public SlowScrollView(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    public SlowScrollView(Context context){
        super(context);
    }
    public void setScoll_v(float scoll_v) {
        scrollFactor = scoll_v;
    }
}
