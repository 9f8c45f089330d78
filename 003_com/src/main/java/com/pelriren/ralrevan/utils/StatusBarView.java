/*
 * An empty View subclass with no drawing or behaviour of its own, usable as a placeholder from
 * code or layouts.
 */
package com.pelriren.ralrevan.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {
    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);  //调用有2个参数的构造函数，该函数可以在xml文件中可使用
    }

    public StatusBarView(Context context) {
        super(context);  //调用有1个参数的构造函数
    }
}
