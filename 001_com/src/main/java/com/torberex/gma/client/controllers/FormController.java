/*
 * Hosts a form's content in a vertical ScrollView wrapping a horizontal scroll view, both set to
 * fill their viewport; child views go into the horizontal one. ScrollView children are resized to
 * the vertical view's size through layout-change listeners, kept per view in a map so removeView
 * can detach them. Attribute updates toggle visibility, refresh the window icon through the
 * UserInterfaceNode ancestor, and switch to the tab of the visible id. The scroll position is
 * saved and restored, with the restore posted to run later. The two nested scroll view classes
 * ignore scrollBy during requestChildFocus and intercept touches only when they can scroll.
 */
package com.torberex.gma.client.controllers;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FormNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.core.android.Log;

import java.util.HashMap;
import java.util.Map;

public class FormController extends AbstractController {

    /**
     * Bundle keys for the horizontal scroll view's offsets.
     */
    private static final String SCROLL_Y = "SCROLL_Y";
    private static final String SCROLL_X = "SCROLL_X";
    private final FormNode mFormNode;
    private final VerticalScrollView mVerticalScrollView;
    private final HorizontalScrollView mHorizontalScrollView;
    /**
     * Maps each ScrollView child to the listener registered for it on mVerticalScrollView; entries
     * are removed in removeView.
     */
    private final Map<View, View.OnLayoutChangeListener> mLayoutListeners = new HashMap<>();

    public FormController(final FormNode formNode) {
        super(formNode);
        Log.v("public FormController(formNode='", formNode, "')");

        mFormNode = formNode;

        // Set up the layout

        // ScrollViews is setup with fillViewport = true :
        // >> Defines whether this ScrollView should stretch its content to fill the viewport of the ScrollView,
        //    even if the content does not fill the viewport.
        //    This is equivalent of the behaviour of "stretch the widget to the full size of the container
        //    widget" for general Genero rules about layouts.
        mVerticalScrollView = new VerticalScrollView(getActivity());
        mVerticalScrollView.setFillViewport(true);

        mHorizontalScrollView = new HorizontalScrollView(getActivity());
        mHorizontalScrollView.setFillViewport(true);
        // setElevation exists only from API 21 (Lollipop), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mHorizontalScrollView.setElevation(10);
        }
        // The horizontal view fills the vertical one; only the vertical view is handed to the
        // parent and returned by getView.
        mVerticalScrollView.addView(mHorizontalScrollView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addViewToParent(mFormNode, this, mVerticalScrollView);
    }

    @Override
    public final View getView() {
        return mVerticalScrollView;
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        switch (attributeType) {
            case HIDDEN:
                boolean shouldBeHidden = mFormNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE;
                // INVISIBLE also counts as hidden, so a view already INVISIBLE is left INVISIBLE
                // when it should be hidden.
                boolean isHidden = mVerticalScrollView.getVisibility() != View.VISIBLE;
                // Calls setVisibility only when the state actually changes.
                if (shouldBeHidden != isHidden) {
                    mVerticalScrollView.setVisibility(shouldBeHidden ? View.GONE : View.VISIBLE);
                }
                break;

            case IMAGE:
                // The form image is shown as the window icon, so the UserInterfaceNode controller
                // refreshes it.
                mFormNode.getAncestor(UserInterfaceNode.class)
                        .getController()
                        .updateWindowIcon();
                break;

            case VISIBLE_ID:
                int currentVisibleId = mFormNode.getAuiVisibleId();
                // -1 means no visible id. Any other id is looked up in the nodes manager and
                // passed to switchTabTo.
                if (currentVisibleId != -1) {
                    AbstractNode newChild = mFormNode.getNodesManager().getNode(currentVisibleId);
                    UserInterfaceController userInterfaceController = mFormNode.getAncestor(UserInterfaceNode.class).getController();
                    userInterfaceController.switchTabTo(newChild);
                }
                break;
        }
    }

    @Override
    public final void onRemoved() {
        Log.v("public void onRemoved()");

        removeViewFromParent(mFormNode, mVerticalScrollView);
    }

    @Override
    public final void addView(AbstractNode child, AbstractController childController, View view) {
        Log.v("public void addView(child='", child, "', childController='", childController, "', view='", view, "')");

        // The listener below keeps a reference to this same params object and later overwrites its
        // width and height.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // For ScrollView children, the params get the vertical scroll view's pixel size whenever
        // its bounds change. For example, a rotation from 1080x1920 to 1920x1080 resizes the child
        // to 1920x1080 and then requests a new layout.
        if (view instanceof ScrollView) {

            View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Log.v("public void onLayoutChange(v='", v, "', left='", left, "', top='", top,
                            "', right='", right, "', bottom='", bottom, "', oldLeft='", oldLeft,
                            "', oldTop='", oldTop, "', oldRight='", oldRight, "', oldBottom='", oldBottom, "')");

                    // Passes with unchanged bounds are ignored, so a requestLayout is not issued
                    // on every layout pass.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        layoutParams.width = mVerticalScrollView.getWidth();
                        layoutParams.height = mVerticalScrollView.getHeight();
                        view.requestLayout();
                    }
                }

            };
            mVerticalScrollView.addOnLayoutChangeListener(listener);
            mLayoutListeners.put(view, listener);
        }

        mHorizontalScrollView.addView(view, layoutParams);
    }

    @Override
    public final void removeView(AbstractNode node, View view) {
        Log.v("public void removeView(node='", node, "', view='", view, "')");

        // remove returns null for children that were not ScrollViews, since no listener was
        // registered for them.
        View.OnLayoutChangeListener listener = mLayoutListeners.remove(view);
        if (listener != null) {
            mVerticalScrollView.removeOnLayoutChangeListener(listener);
        }
        mHorizontalScrollView.removeView(view);
    }

    /**
     * Adjust the view to be fully visible by scrolling
     *
     * @param view The view to display fully in this form
     */
    private void ensureItemFullyVisible(View view) {
        Log.v("private void ensureItemFullyVisible(view='", view, "')");
        int[] coord = new int[2];
        view.getLocationInWindow(coord);
        int viewHeight = view.getHeight();
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The view is clipped when its visible height is smaller than its full height.
        boolean fullyVisible = rect.height() == viewHeight;
        if (!fullyVisible) {
            // If the view's bottom in window coordinates lies within the visible rect, the top is
            // the clipped part and the scroll goes upward. For example, height 100 with 60 visible
            // and the top clipped gives delta -40.
            boolean goTop = coord[1] + viewHeight <= rect.bottom;
            int delta = viewHeight - rect.height();
            if (goTop) {
                delta = -delta;
            }
            mHorizontalScrollView.scrollBy(0, delta);
        }
    }

    /**
     * Make Sure that the and its components are visible on the screen
     */
    public void ensureItemVisible(View view) {
        Log.v("public void ensureItemVisible(view='", view, "')");
        int[] coord = new int[2];
        view.getLocationInWindow(coord);

        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when no pixel of the view is visible. In that case
        // the code scrolls to the view's bottom; otherwise it only corrects a partial clip.
        boolean isPartiallyVisible = view.getGlobalVisibleRect(rect);
        if (!isPartiallyVisible) {
            mHorizontalScrollView.scrollTo(0, view.getBottom());
        } else {
            ensureItemFullyVisible(view);
        }
    }

    public boolean isVisibleOnScreen(View view) {
        Rect scrollBounds = new Rect();
        mHorizontalScrollView.getHitRect(scrollBounds);
        // getLocalVisibleRect fills the rect, and its boolean alone decides the result.
        if (view.getLocalVisibleRect(scrollBounds)) {
            // Any portion of the view, even a single pixel, is within the visible window
            return true;
        } else {
            // NONE of the view is within the visible window
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        Log.v("public void onSaveInstanceState(state='", state, "')");
        // Offsets are read from the horizontal view and stored before the superclass saves the
        // children.
        state.putInt(SCROLL_Y, mHorizontalScrollView.getScrollY());
        state.putInt(SCROLL_X, mHorizontalScrollView.getScrollX());
        // save state of children FormFieldNode
        super.onSaveInstanceState(state);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        Log.v("public void onRestoreInstanceState(state='", state, "')");
        // restore the scroll position
        final int x = state.getInt(SCROLL_X);
        final int y = state.getInt(SCROLL_Y);
        // Posting defers the scroll until after the restored content is laid out; before that, the
        // offsets could be clamped to the still-empty content.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.scrollTo(x, y);
            }
        });
    }

    public static class VerticalScrollView extends ScrollView {

        /**
         * While false, scrollBy calls are dropped.
         */
        private boolean mScrollable;

        public VerticalScrollView(Context context) {
            super(context);
            Log.v("public ScrollView(context='", context, "')");
            mScrollable = true;
        }

        @Override
        public void requestChildFocus(View child, View focused) {
            Log.v("public void requestChildFocus(child='", child, "', focused='", focused, "')");
            // Any scrollBy made while the superclass handles the focus change is ignored, and
            // scrolling is re-enabled right after.
            setScrollingEnabled(false);
            super.requestChildFocus(child, focused);
            setScrollingEnabled(true);
        }

        public void setScrollingEnabled(boolean enabled) {
            Log.v("public void setScrollingEnabled(enabled='", enabled, "')");
            mScrollable = enabled;
        }

        @Override
        public void scrollBy(int x, int y) {
            Log.v("public void scrollBy(x='", x, "', y='", y, "')");
            if (mScrollable) {
                super.scrollBy(x, y);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            Log.v("public boolean onInterceptTouchEvent(event='", ev, "')");
            // Don't do anything with intercepted touch events if
            // we are at the top and can't scroll.
            return (getScrollY() != 0 || canScrollVertically(1)) && super.onInterceptTouchEvent(ev);
        }
    }

    public static class HorizontalScrollView extends android.widget.HorizontalScrollView {

        private boolean mScrollable;

        public HorizontalScrollView(Context context) {
            super(context);
            Log.v("public HorizontalScrollView(context='", context, "')");
            mScrollable = true;
        }

        @Override
        public void requestChildFocus(View child, View focused) {
            Log.v("public void requestChildFocus(child='", child, "', focused='", focused, "')");
            setScrollingEnabled(false);
            super.requestChildFocus(child, focused);
            setScrollingEnabled(true);
        }

        public void setScrollingEnabled(boolean enabled) {
            Log.v("public void setScrollingEnabled(enabled='", enabled, "')");
            mScrollable = enabled;
        }

        @Override
        public void scrollBy(int x, int y) {
            Log.v("public void scrollBy(x='", x, "', y='", y, "')");
            if (mScrollable) {
                super.scrollBy(x, y);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            Log.v("public boolean onInterceptTouchEvent(event='", ev, "')");
            // Don't do anything with intercepted touch events if we are at the left and can't scroll
            return (getScrollX() != 0 || canScrollHorizontally(1)) && super.onInterceptTouchEvent(ev);
        }
    }

}
