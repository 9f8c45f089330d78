/*
 * Draws a crosshair over the layout's own content: one vertical and one horizontal line through
 * the point passed to drawtenline. The crosshair stays until up() clears it. Both methods change
 * drawten and then invalidate, so onDraw repaints with the new state.
 */
package com.pelriren.ralrevan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyCanvasView extends RelativeLayout {

    private boolean drawten = false;

    public MyCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCanvasView(Context context) {
        this(context, null);
    }

    /**
     * The coordinates are canvas pixels. A value outside the canvas puts that line off-screen.
     */
    private short X_Coordinate, Y_Coordinate;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        System.out.println("canvascanvascanvascanvas:" + canvas.getWidth() + " " + canvas.getHeight());
        // When the flag is cleared, only the base layout content is drawn.
        if (!drawten) return;
        int Width = canvas.getWidth();
        int Height = canvas.getHeight();
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setTextSize(40);
        // The ARGB value has alpha 0x78 (120 of 255), which makes the lines partly transparent
        // white.
        paint.setColor(Color.parseColor("#78ffffff"));
        canvas.drawLine(X_Coordinate, 0, X_Coordinate, Height, paint);
        canvas.drawLine(0, Y_Coordinate, Width, Y_Coordinate, paint);
    }

    public void drawtenline(short x, short y) {
        this.X_Coordinate = x;
        this.Y_Coordinate = y;
        drawten = true;
        invalidate();
    }

    public void up() {
        System.out.println("canvascanvascanvascanvas");
        drawten = false;
        invalidate();
    }
}
