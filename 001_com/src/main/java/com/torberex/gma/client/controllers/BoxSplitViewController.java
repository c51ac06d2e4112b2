/*
 * Presents a box node's children as a split view whose form follows the screen orientation. In
 * portrait, each child is a page of a ViewPager; otherwise the children sit side by side or
 * stacked, following the box orientation, in a LinearLayout with dividers. mChildrenViews holds
 * the children in add order and is the only lasting record: every add, remove or orientation
 * change calls invalidateLayout, which detaches everything and rebuilds the whole hierarchy from
 * that list. The root is a FrameLayoutF that takes the full size of its measure specs and holds
 * either the pager or the linear layout.
 */
package com.torberex.gma.client.controllers;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.BoxNode;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class BoxSplitViewController extends AbstractLayoutableController {

    /**
     * Landscape weights by child position, out of a weight sum of 1: with two children the first
     * gets 0.3 and the second 0.7, and a lone child gets 0.3; with more than two children every
     * child gets an equal share instead.
     */
    private static final float[] SPLIT_VIEW_PROPERTIES = new float[]{0.3f, 0.7f};
    private FrameLayout mLayout;
    private LinearLayout mLinearLayout;
    /**
     * Children in the order they were added; invalidateLayout rebuilds from this list, while the
     * pager, its adapter and the linear layout are refilled on each rebuild.
     */
    private List<View> mChildrenViews = new ArrayList<>();
    private SplitViewAdapter mSplitViewAdapter;
    private ViewPager mViewPager;
    private BoxNode mBoxNode;

    public BoxSplitViewController(BoxNode boxNode) {
        super(boxNode);
        Log.v("public BoxSplitViewController(node='", boxNode, "')");
        mBoxNode = boxNode;
        // Each container gets a LayoutTransition, so the platform animates views being added and
        // removed during a rebuild.
        mLayout = new FrameLayoutF(getActivity());
        mLayout.setLayoutTransition(new LayoutTransition());
        mSplitViewAdapter = new SplitViewAdapter();
        mViewPager = new ViewPager(getActivity());
        mViewPager.setAdapter(mSplitViewAdapter);
        mViewPager.setLayoutTransition(new LayoutTransition());
        setNameTag(mViewPager);
        mLinearLayout = new LinearLayout(getActivity());
        // The direction of the linear layout follows the box orientation, while the choice between
        // pager and linear layout follows the screen orientation.
        mLinearLayout.setOrientation(mBoxNode.getOrientation() == AbstractNode.Orientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mLinearLayout.setDividerDrawable(ActivityHelper.getDrawable(getActivity(), R.drawable.gma_drop_shadow));
        mLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mLinearLayout.setLayoutTransition(new LayoutTransition());
        // Add the view to the parent
        addViewToParent(mBoxNode, this, mLayout);
    }

    @Override
    public void onOrientationChanged() {
        Log.v("public void onOrientationChanged()");
        // The screen orientation decides between pager and linear layout, so a rotation needs a
        // full rebuild.
        invalidateLayout();
    }

    @Override
    public final ViewGroup getView() {
        return this.mLayout;
    }

    @Override
    public int getGridExtraWidth() {
        return 0;
    }

    @Override
    public int getGridExtraHeight() {
        return 0;
    }

    @Override
    public void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
        switch (attributeType) {
            case HIDDEN:
                // Only visibility is handled: a hidden value other than VISIBLE collapses the root
                // with GONE, and other attributes are ignored.
                if (mBoxNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE) {
                    this.mLayout.setVisibility(View.GONE);
                } else {
                    this.mLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemoved() {
        Log.v("public void onRemoved()");
        removeViewFromParent(mBoxNode, mLayout);
    }

    @Override
    public void removeView(AbstractNode node, View widget) {
        Log.v("public void removeView(node='", node, "', widget='", widget, "')");
        // Removing a view that is not in the list leaves the list unchanged, but the layout is
        // rebuilt either way.
        mChildrenViews.remove(widget);
        invalidateLayout();
    }

    @Override
    public void addView(AbstractNode child, AbstractController childController, View view) {
        Log.v("public void addView(child='", child, "', childController='", childController, "', view='", view, "')");
        // Nothing is attached here directly; the view joins the list, and the rebuild places it,
        // wrapping it if needed.
        mChildrenViews.add(view);
        invalidateLayout();
    }

    private boolean isPortraitOrientation() {
        // Only ORIENTATION_PORTRAIT counts as portrait; any other configuration value gets the
        // linear layout.
        return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void invalidateLayout() {
        Log.v("private void invalidateLayout()");
        // Every container and the adapter are cleared first; notifying after the clear lets the
        // pager drop its old pages, because getItemPosition reports every item as gone.
        mLayout.removeAllViews();
        mLinearLayout.removeAllViews();

        mViewPager.removeAllViews();
        mSplitViewAdapter.removeAllView();
        mSplitViewAdapter.notifyDataSetChanged();
        mLinearLayout.setWeightSum(1);

        // Each child is detached from whatever holds it, including a wrapper from the previous
        // rebuild, because a view that still has a parent cannot be added to another one.
        for (View view : mChildrenViews) {
            if (view.getParent() != null) {
                (((ViewGroup) view.getParent())).removeView(view);
            }
        }

        for (final View view : mChildrenViews) {
            View wrapperView = view;
            // A child that is not already a ScrollView is wrapped in a vertical ScrollView holding
            // a HorizontalScrollView, both filling their viewport, so it can scroll both ways; a
            // ScrollView child is used as it is.
            if (!(view instanceof ScrollView)) {
                ScrollView wrappedScrollView = new ScrollView(getActivity());

                final HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this.getActivity());
                horizontalScrollView.setFillViewport(true);
                // Nested scrolling is switched on only in portrait and only from API 21, where
                // setNestedScrollingEnabled is available on View.
                if (isPortraitOrientation() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    wrappedScrollView.setNestedScrollingEnabled(true);
                    horizontalScrollView.setNestedScrollingEnabled(true);
                }
                wrappedScrollView.setFillViewport(true);
                wrappedScrollView.addView(horizontalScrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                horizontalScrollView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                // Re-layout the children whenever the horizontal scroll view's bounds change
                horizontalScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        Log.v("public void onLayoutChange(v='", v, "', left='", left, "', top='", top, "', right='", right, "', bottom='", bottom, "', oldLeft='", oldLeft, "', oldTop='", oldTop, "', oldRight='", oldRight, "', oldBottom='", oldBottom, "')");

                        // Only a real change of bounds triggers a refresh. The refresh is posted
                        // so that requestLayout runs after the current layout pass, and it
                        // relayouts every child in the list, not just the wrapped one.
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            // layout has changed !
                            horizontalScrollView.post(new Runnable() {

                                @Override
                                public void run() {

                                    // refresh children inside horizontal scroll view
                                    for (View view : mChildrenViews) {
                                        view.requestLayout();
                                    }
                                }
                            });
                        }
                    }
                });

                wrapperView = wrappedScrollView;
            }

            if (isPortraitOrientation()) {
                mSplitViewAdapter.addView(wrapperView);
                mSplitViewAdapter.notifyDataSetChanged();
            } else {
                // Zero size along the orientation with a weight means that size comes entirely from the weight.
                final boolean horizontal = mLinearLayout.getOrientation() == LinearLayout.HORIZONTAL;
                // Example: for children A, B and C the count 3 is above 2, so each gets 1/3; for A
                // and B alone, A gets 0.3 and B gets 0.7.
                final float weight = mChildrenViews.size() > SPLIT_VIEW_PROPERTIES.length
                        ? 1f / mChildrenViews.size() : SPLIT_VIEW_PROPERTIES[mChildrenViews.indexOf(view)];
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        horizontal ? 0 : LinearLayout.LayoutParams.MATCH_PARENT,
                        horizontal ? LinearLayout.LayoutParams.MATCH_PARENT : 0, weight);
                mLinearLayout.addView(wrapperView, lp);
            }
        }
        if (isPortraitOrientation()) {
            mLayout.addView(mViewPager);
        } else {
            mLayout.addView(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * A PagerAdapter that offers views that were added to this object.
     */
    static private class SplitViewAdapter extends PagerAdapter {
        /**
         * list of all views
         */
        private List<View> mViews = new ArrayList<>();

        public void addView(View view) {
            Log.v("public void addView(view='", view, "')");
            this.mViews.add(view);
        }

        public void removeView(View view) {
            Log.v("public void removeView(view='", view, "')");
            this.mViews.remove(view);
        }

        void removeAllView() {
            Log.v("public void removeAllView()");
            this.mViews.clear();
        }

        @Override
        public int getCount() {
            return this.mViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            Log.v("public Object instantiateItem(collection='", collection, "', position='", position, "')");
            // The page view itself serves as the key object and is added at position 0 of the
            // pager; isViewFromObject matches keys by identity.
            View view = this.mViews.get(position);
            collection.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.v("public void destroyItem(collection='", container, "', position='", position, "', object='", object, "')");
            container.removeView((View) object);
        }

        /**
         * To be able to call notifyDataSetChanged()
         */
        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as gone makes the pager destroy and re-instantiate all pages on
            // each notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private class FrameLayoutF extends FrameLayout {

        public FrameLayoutF(Context context) {
            super(context);
            Log.v("public FrameLayoutF(context='", context, "')");
        }

        /**
         * If there is only one child, just force it to parent's size.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            Log.v("protected void onMeasure(widthMeasureSpec='", widthMeasureSpec, "', heightMeasureSpec='", heightMeasureSpec, "')");
            int childCount = getChildCount();
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            // With state 0, resolveSizeAndState returns the spec size in every mode here, so the
            // frame takes the full size of both specs whatever its children need; with zero or
            // several children, none are measured in this method.
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Compute top level layout size
            setMeasuredDimension(resolveSizeAndState(parentWidth, widthMeasureSpec, 0), resolveSizeAndState(parentHeight, heightMeasureSpec, 0));
            // Only handle a single child
            if (childCount == 1) {
                View child = getChildAt(0);
                // Force the measure to size of its parent (FILL_PARENT)
                int widthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
                child.measure(widthSpec, heightSpec);
            }
        }
    }

}
