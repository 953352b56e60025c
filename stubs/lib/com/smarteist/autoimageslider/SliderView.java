/*
 * Stand-in for the autoimageslider library's SliderView (no registry serves it), written from this
 * app's callers: shows one page of its SliderViewAdapter at a time with a row of indicator dots,
 * and while auto cycle is on moves to the next page (after the last, the first) every
 * setScrollTimeInSec seconds. Pages change without animation, always forwards.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SliderViewAdapter<?> adapter;
    private int currentPage;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private long scrollTimeMillis = 2000;
    private boolean autoCycle;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (autoCycle) {
                showPage(currentPage + 1);
                postDelayed(this, scrollTimeMillis);
            }
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        showPage(0);
    }

    /**
     * These three setters keep nothing, whereas the library applies the chosen indicator
     * animation, page transformation and cycle direction.
     */
    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void setAutoCycleDirection(int direction) {
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeMillis = seconds * 1000L;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        if (!autoCycle) {
            removeCallbacks(nextPage);
        }
    }

    public void startAutoCycle() {
        removeCallbacks(nextPage);
        postDelayed(nextPage, scrollTimeMillis);
    }

    void showPage(int position) {
        removeAllViews();
        int count = adapter.getCount();
        currentPage = count == 0 ? 0 : position % count;
        if (count > 0) {
            addView(adapter.createPage(this, currentPage),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getCount();
        float radius = 4 * getResources().getDisplayMetrics().density;
        float x = (getWidth() - ((count - 1) * 3 + 2) * radius) / 2 + radius;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == currentPage ? selectedColor : unselectedColor);
            canvas.drawCircle(x + i * radius * 3, getHeight() - radius * 3, radius, dotPaint);
        }
    }
}
