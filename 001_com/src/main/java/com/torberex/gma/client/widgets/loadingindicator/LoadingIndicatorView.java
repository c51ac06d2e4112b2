package com.torberex.gma.client.widgets.loadingindicator;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A busy spinner: translucent bars set around a circle of the given radius, one of them bright at a
 * time, the bright one going round while it animates. It shows only while it animates.
 */
public class LoadingIndicatorView extends RelativeLayout {

    private static final int BAR_COUNT = 12;
    private static final long STEP_MILLIS = 80;

    /** The circle's radius, in pixels: the view is a square of twice this side. */
    public float radius;

    private final LoadingIndicatorBarView[] mBars = new LoadingIndicatorBarView[BAR_COUNT];
    private int mBrightBar;
    private boolean mAnimating;
    private int mShownCount;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            mBars[mBrightBar].setAlpha(0.5f);
            mBrightBar = (mBrightBar + 1) % BAR_COUNT;
            mBars[mBrightBar].setAlpha(1f);
            if (mAnimating) {
                postDelayed(this, STEP_MILLIS);
            }
        }
    };

    public LoadingIndicatorView(Context context, int radius) {
        super(context);
        this.radius = radius;
        int barLength = radius / 2;
        int barWidth = Math.max(2, radius / 6);
        for (int i = 0; i < BAR_COUNT; i++) {
            LoadingIndicatorBarView bar = new LoadingIndicatorBarView(context, barWidth / 2f);
            LayoutParams params = new LayoutParams(barWidth, barLength);
            params.addRule(CENTER_HORIZONTAL);
            bar.setLayoutParams(params);
            // each bar stands at the top, turned about the circle's centre
            bar.setPivotX(barWidth / 2f);
            bar.setPivotY(radius);
            bar.setRotation(i * 360f / BAR_COUNT);
            bar.setAlpha(0.5f);
            mBars[i] = bar;
            addView(bar);
        }
        setAlpha(0f);
    }

    public void startAnimating() {
        setAlpha(1f);
        if (!mAnimating) {
            mAnimating = true;
            post(mStep);
        }
    }

    public void stopAnimating() {
        mAnimating = false;
        removeCallbacks(mStep);
        setAlpha(0f);
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    /** Counts one more showing of the indicator. */
    public void increaseCountLoadingIndicator() {
        mShownCount++;
    }

    public int getCountLoadingIndicator() {
        return mShownCount;
    }
}
