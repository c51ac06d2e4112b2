/*
 * Replacement for the swipe layout library the client was built with (see the README), written
 * from the client's calls. Its last child is the surface; the children before it lie behind, at
 * the right edge. Dragging the surface to the left shows them (open); dragging it back, or close,
 * hides them. With ShowMode.PullOut the views behind move in with the surface, with LayDown they
 * stay in place.
 */
package thirdparty.com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown, PullOut
    }

    public enum Status {
        Middle, Open, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private float downX;
    private float startTranslation;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        place(surfaceOffset());
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** How far the views behind reach in from the right edge. */
    private int openDistance() {
        int distance = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            distance = Math.max(distance, getChildAt(i).getWidth());
        }
        return distance;
    }

    private float surfaceOffset() {
        View surface = surface();
        return surface == null ? 0 : surface.getTranslationX();
    }

    public Status getOpenStatus() {
        float offset = surfaceOffset();
        if (offset == 0) {
            return Status.Close;
        }
        return -offset >= openDistance() ? Status.Open : Status.Middle;
    }

    /** Puts the surface at that horizontal offset (0 closed, -openDistance open). */
    private void place(float offset) {
        View surface = surface();
        if (surface == null) {
            return;
        }
        surface.setTranslationX(offset);
        for (int i = 0; i < getChildCount() - 1; i++) {
            View behind = getChildAt(i);
            behind.setTranslationX(showMode == ShowMode.PullOut ? behind.getWidth() + offset : 0);
        }
        for (SwipeListener listener : listeners) {
            listener.onUpdate(this, (int) offset, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View behind = getChildAt(i);
            behind.layout(width - behind.getMeasuredWidth(), behind.getTop(), width, behind.getBottom());
        }
        place(surfaceOffset());
    }

    public void open(boolean smooth) {
        settle(-openDistance(), smooth);
    }

    public void close(boolean smooth) {
        settle(0, smooth);
    }

    private void settle(final float target, boolean smooth) {
        final Status before = getOpenStatus();
        final View surface = surface();
        if (surface == null) {
            return;
        }
        if (target == 0 && before != Status.Close) {
            for (SwipeListener listener : listeners) {
                listener.onStartClose(this);
            }
        }
        Runnable done = new Runnable() {
            @Override
            public void run() {
                place(target);
                for (SwipeListener listener : listeners) {
                    if (target == 0) {
                        listener.onClose(SwipeLayout.this);
                    } else {
                        listener.onOpen(SwipeLayout.this);
                    }
                }
            }
        };
        if (smooth) {
            surface.animate().translationX(target).setDuration(150).withEndAction(done).start();
        } else {
            done.run();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = surfaceOffset();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag(event);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void startDrag(MotionEvent event) {
        dragging = true;
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        getParent().requestDisallowInterceptTouchEvent(true);
        if (getOpenStatus() == Status.Close) {
            for (SwipeListener listener : listeners) {
                listener.onStartOpen(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = surfaceOffset();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag(event);
                }
                if (dragging) {
                    velocityTracker.addMovement(event);
                    place(Math.max(-openDistance(), Math.min(0, startTranslation + event.getX() - downX)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                dragging = false;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float xvel = velocityTracker.getXVelocity();
                float yvel = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                for (SwipeListener listener : listeners) {
                    listener.onHandRelease(this, xvel, yvel);
                }
                if (-surfaceOffset() > openDistance() / 2f) {
                    open(true);
                } else {
                    close(true);
                }
                return true;
            default:
                return true;
        }
    }
}
