/*
 * Plays an android.graphics.Movie inside a View, imitating the ImageView scale types other than
 * MATRIX. setSource decodes a raw resource, stream or file path and passes the result to setMovie.
 * setMovie records the start time, marks the movie as playing, and computes scale and offset
 * either now or after layout. onDraw picks the frame from elapsed uptime, draws it scaled, and
 * keeps invalidating while playing. At the end it restarts if loop is set and otherwise holds the
 * last frame; XML attributes can set loop and an initial resource.
 */
package com.pelriren.ralrevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.ui.ids.Styleable;

import java.io.IOException;
import java.io.InputStream;

public class GIFView extends View {
    /**
     * Shared by setMovie, setScaleType and onSizeChanged. It is posted when the view has no
     * measured size yet, so scale and offset are computed from real dimensions.
     */
    private Runnable frameUpdater = () -> updateFrame();
    private boolean loop; // 控制一段GIF是否循环播放
    private boolean playing; // 控制当前GIF播放状态
    private long startTime; // 当前阶段的起始时间
    private int offsetX;// X轴偏移量
    private int offsetY;// Y轴偏移量
    private float scaleX;// X轴向的缩放比
    private float scaleY;// Y轴向的缩放比
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    private Movie movie; // 当前播放的动画

    public GIFView(Context context) {
        this(context, null);
    }

    public GIFView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GIFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Offsets are in view pixels and depend on scaleX and scaleY, so computeScale must run first.
     * Example for CENTER_INSIDE: in a 200×100 space a 100×100 movie gets scale 1 and offsetX =
     * left padding + (200 − 100) / 2 = padding + 50.
     */
    private void computeOffset() {
        if (this.movie == null) {
            return;
        }
        int movieWidth = this.movie.width();
        int movieHeight = this.movie.height();
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        if (this.scaleType == ImageView.ScaleType.FIT_XY) {
            this.offsetX = paddingLeft;
            this.offsetY = paddingTop;
        } else if (this.scaleType == ImageView.ScaleType.FIT_START) {
            this.offsetX = paddingLeft;
            this.offsetY = paddingTop;
        } else if (this.scaleType == ImageView.ScaleType.FIT_CENTER) {
            // These scale types scale by height alone, so only the x offset varies: centered,
            // left-aligned or right-aligned.
            this.offsetX = (int) (paddingLeft + (availableWidth - movieWidth * this.scaleX) / 2.0F);
            this.offsetY = paddingTop;
        } else if (this.scaleType == ImageView.ScaleType.FIT_END) {
            this.offsetX = (int) (paddingLeft + availableWidth - movieWidth * this.scaleX);
            this.offsetY = paddingTop;
        } else if (this.scaleType == ImageView.ScaleType.CENTER) {
            // The movie is unscaled and centered. A movie larger than the space gets a negative
            // offset and is clipped on both sides. Padding is not added here.
            this.offsetX = (-(movieWidth - availableWidth) / 2);
            this.offsetY = (-(movieHeight - availableHeight) / 2);
        } else if (this.scaleType == ImageView.ScaleType.CENTER_CROP) {
            // The scaled movie covers the space, so half of the overflow is pushed off each side.
            // Example: space 200×100, movie 100×100, scale 2, scaled size 200×200, offsetY = −50.
            this.offsetX = (int) -(Math.abs(availableWidth - movieWidth * this.scaleX) / 2.0F);
            this.offsetY = (int) -(Math.abs(availableHeight - movieHeight * this.scaleY) / 2.0F);
        } else if (this.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            this.offsetX = (int) (paddingLeft + (availableWidth - movieWidth * this.scaleX) / 2.0F);
            this.offsetY = (int) (paddingTop + (availableHeight - movieHeight * this.scaleY) / 2.0F);
        }
    }

    private void computeScale() {
        if (this.movie == null) {
            return;
        }
        float movieWidth = this.movie.width();
        float movieHeight = this.movie.height();
        float availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        if (this.scaleType == ImageView.ScaleType.FIT_XY) {
            this.scaleX = (availableWidth / movieWidth);
            this.scaleY = (availableHeight / movieHeight);
        } else if ((this.scaleType == ImageView.ScaleType.FIT_START) || (this.scaleType == ImageView.ScaleType.FIT_CENTER) || (this.scaleType == ImageView.ScaleType.FIT_END)) {
            // Example: a 100×50 movie in a 300×100 space gets scale 2 on both axes, so it is 200
            // wide and leaves 100 of width unused.
            float heightScale = availableHeight / movieHeight;
            this.scaleY = heightScale;
            this.scaleX = heightScale;
        } else if (this.scaleType == ImageView.ScaleType.CENTER) {
            this.scaleY = 1.0F;
            this.scaleX = 1.0F;
        } else if (this.scaleType == ImageView.ScaleType.CENTER_CROP) {
            this.scaleX = (availableWidth / movieWidth);
            this.scaleY = (availableHeight / movieHeight);
            // The larger factor ensures that both dimensions fill the space.
            this.scaleX = Math.max(this.scaleX, this.scaleY);
            this.scaleY = this.scaleX;
        } else if (this.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            this.scaleX = (availableWidth / movieWidth);
            this.scaleY = (availableHeight / movieHeight);
            // The smaller factor ensures that the whole movie fits inside the space.
            this.scaleX = Math.min(this.scaleX, this.scaleY);
            this.scaleY = this.scaleX;
        }
    }

    private void readAttributes(AttributeSet attrs) {
        // 代码中创建时没有xml属性可读
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getResources().obtainAttributes(attrs, Styleable.GIFView);
        // Index 0 is the loop flag (default false) and index 1 an optional resource id, where −1
        // means none.
        this.loop = typedArray.getBoolean(0, false);
        int resourceId = typedArray.getResourceId(1, -1);
        if (resourceId != -1) {
            // Runs during construction, before measuring, so setMovie posts the scale work rather
            // than running it now.
            setSource(resourceId);
        }
        typedArray.recycle();
    }

    private void updateFrame() {
        computeScale();
        computeOffset();
    }

    public Bitmap getCurrentFrame() {
        if (this.movie == null) {
            return null;
        }
        // Draws the movie at its native size, at the last time set, into an RGB_565 bitmap, which
        // has no alpha channel. Returns null when no movie is set.
        Bitmap bitmap = Bitmap.createBitmap(this.movie.width(), this.movie.height(), Bitmap.Config.RGB_565);

        Canvas frameCanvas = new Canvas(bitmap);
        this.movie.draw(frameCanvas, 0, 0);

        return bitmap;
    }

    public Movie getMovie() {
        return this.movie;
    }


    /**
     * 根据起始时间计算当前帧并绘制，
     * 在这里判断一段动画是否播放结束
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.movie == null) {
            return;
        }
        // Elapsed milliseconds since startTime select the frame; e.g. 1500 ms into a 1000 ms movie
        // triggers the end handling below.
        int i = (int) (SystemClock.uptimeMillis() - this.startTime);
        if (i >= this.movie.duration()) {
            // Looping resets the clock and shows frame 0. Without looping, the first pass past the
            // end shows the last frame and clears playing, which ends the redraw chain.
            if (this.loop) {
                i = 0;
                this.startTime = SystemClock.uptimeMillis();
                this.playing = true;
            } else if (this.playing) {
                i = this.movie.duration();
                this.playing = false;
            }
        }
        this.movie.setTime(i);
        canvas.save();
        // The canvas is scaled, so the view-pixel offsets are divided by the scale to land in the
        // movie's coordinates.
        canvas.scale(this.scaleX, this.scaleY);
        this.movie.draw(canvas, this.offsetX / this.scaleX, this.offsetY / this.scaleY);
        canvas.restore();

        if (this.playing) {
            // Requesting another draw straight away keeps the animation advancing for as long as
            // playing is true.
            postInvalidate();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (this.movie != null) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

            width = View.MeasureSpec.getSize(widthMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);

            // 1073741824 equals MeasureSpec.EXACTLY. With any other mode the movie's native size
            // is used, ignoring an AT_MOST limit and padding. Without a movie the view measures
            // 0×0.
            if (widthMode != 1073741824) {
                width = this.movie.width();
            }
            if (heightMode != 1073741824) {
                height = this.movie.height();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is now known, so scale and offset are recomputed synchronously.
        updateFrame();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        // If a non-looping movie has already finished, setting loop to true restarts it: the next
        // onDraw sees elapsed ≥ duration, resets startTime and sets playing again.
        postInvalidate();
    }

    public void setMovie(Movie movie) {
        // Restarts playback from time 0. requestLayout lets onMeasure pick up the new movie's size
        // when a dimension is not fixed. A null movie makes the view measure 0×0 and draw nothing.
        this.movie = movie;
        this.startTime = SystemClock.uptimeMillis();
        this.playing = true;
        if ((getMeasuredHeight() == 0) || (getMeasuredWidth() == 0)) {
            post(this.frameUpdater);
        } else {
            this.frameUpdater.run();
        }
        requestLayout();
        postInvalidate();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.MATRIX) {
            // MATRIX is rejected because neither computeScale nor computeOffset has a case for it.
            throw new UnsupportedOperationException("不支持MATRIX类型缩放");
        }
        this.scaleType = scaleType;
        if ((getMeasuredHeight() == 0) || (getMeasuredWidth() == 0)) {
            post(this.frameUpdater);
        } else {
            this.frameUpdater.run();
        }
    }

    public void setSource(int resId) {
        // setSource(InputStream) decodes the whole stream before it returns, so the stream can be
        // closed immediately afterwards.
        InputStream inputStream = getResources().openRawResource(resId);
        setSource(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setSource(InputStream is) {
        setMovie(Movie.decodeStream(is));
    }

    public void setSource(String path) {
        setMovie(Movie.decodeFile(path));
    }
}
