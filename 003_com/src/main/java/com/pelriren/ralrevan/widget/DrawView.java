/*
 * Fills its whole canvas with one color; setColor stores the color and invalidates so the next
 * draw uses it. The default color 0 is fully transparent.
 */
package com.pelriren.ralrevan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class DrawView extends View {
    private int color;

    public DrawView(Context context) {
        super(context);
    }


    public void setColor(int color) {
        this.color = color;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(color);
    }
}
