package com.pelriren.ralrevan.widget.banner;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendored banner view (the API of the banner library com.youth.banner 1.4.x,
 * which no registry serves; RunnableTaskHandler beside it is a piece of it), with the members the
 * app calls: a ViewPager of images that loops and plays itself. Pages 1 to count hold the images;
 * page 0 repeats the last image and page count + 1 the first, so the pager wraps round. The default
 * style shows no title, so setBannerTitles only keeps the titles.
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    private static final int DELAY_TIME = 2000;

    public final BannerViewPager viewPager;
    public int currentItem;
    private int count;
    private boolean isScroll = true;
    private List<?> imageUrls = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private final List<View> imageViews = new ArrayList<>();
    private ImageLoader imageLoader;
    private final RunnableTaskHandler handler = new RunnableTaskHandler(Looper.getMainLooper());

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (count > 1) {
                currentItem = currentItem % (count + 1) + 1;
                if (currentItem == 1) {
                    viewPager.setCurrentItem(currentItem, false);
                    handler.postDelayed(task, 0);
                } else {
                    viewPager.setCurrentItem(currentItem);
                    handler.postDelayed(task, DELAY_TIME);
                }
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerViewPager(context);
        viewPager.addOnPageChangeListener(this);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    public Banner setViewPagerIsScroll(boolean isScroll) {
        this.isScroll = isScroll;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        this.imageUrls = imageUrls;
        this.count = imageUrls.size();
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner start() {
        imageViews.clear();
        for (int i = 0; i <= count + 1; i++) {
            Object url = i == 0 ? imageUrls.get(count - 1) : imageUrls.get((i - 1) % count);
            ImageView imageView = imageLoader.createImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            imageLoader.displayImage(getContext(), url, imageView);
        }
        currentItem = 1;
        viewPager.setAdapter(new BannerPagerAdapter());
        viewPager.setCurrentItem(1);
        viewPager.scrollable = isScroll && count > 1;
        handler.removeCallbacks(task);
        handler.postDelayed(task, DELAY_TIME);
        return this;
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(task);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentItem = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // On the copies at either end, jump without animation to the image they repeat.
        if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_DRAGGING) {
            if (currentItem == 0) {
                viewPager.setCurrentItem(count, false);
            } else if (currentItem == count + 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = imageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /** A ViewPager that ignores swipes while scrollable is false. */
    public static class BannerViewPager extends ViewPager {
        boolean scrollable = true;

        public BannerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scrollable && super.onTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return scrollable && super.onInterceptTouchEvent(ev);
        }
    }
}
