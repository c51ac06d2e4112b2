package com.torberex.gma.core.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a horizontal fling into a swipe to the left or to the right.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    /** Least horizontal distance, in pixels, of a swipe. */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /** Least horizontal speed, in pixels a second, of a swipe. */
    private static final int SWIPE_MIN_VELOCITY = 200;

    public enum SwipeDirection {
        LEFT, RIGHT
    }

    public interface OnSwipeListener {
        void onSwipe(SwipeDirection direction);
    }

    private final OnSwipeListener mListener;

    public SwipeGestureListener(OnSwipeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (start == null || end == null) {
            return false;
        }
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(dx) < Math.abs(dy) || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
            return false;
        }
        // a finger moving right swipes right, towards the previous tab
        mListener.onSwipe(dx > 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT);
        return true;
    }
}
