/*
 * A popup window built on a caller-supplied content view, with an animation style and a bitmap
 * background, that sends clicks on selected child views to one callback. The child ids are given
 * to the constructor, and setItemClickListener later wires each of them to the listener.
 */
package com.pelriren.ralrevan.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.pelriren.ralrevan.debug.R;

public class ClickablePopupWindow extends PopupWindow {

    public ClickablePopupWindow(View contentView, int[] ids, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // 设置动画效果
        setAnimationStyle(R.style.pop_add);
        // 设置背景
        setBackgroundDrawable(new BitmapDrawable());
        this.ids = ids;
    }
    private int[] ids;
    /**
     * Does nothing when ids is null; otherwise every id must name a view inside the content view,
     * because the findViewById result is used without a check.
     */
    public void setItemClickListener(OnPopupItemClickListener listener){
        if(ids == null){
            return;
        }
        View contentView = getContentView();
        for(int i=0;i<ids.length;i++){
            contentView.findViewById(ids[i]).setOnClickListener((v) -> listener.onItemClick(v));
        }
    }
    public interface OnPopupItemClickListener{
        void onItemClick(View v);
    }
}
