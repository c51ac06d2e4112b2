/*
 * Shows and hides a modal loading overlay on an Activity window. The constructor builds a
 * full-screen translucent layer with a centered LoadingIndicatorView, attaches it to the window
 * once, and leaves it hidden. addOrRemoveLoadingIndicator(true) then shows it, starts the
 * animation and blocks window touches. Passing false reverses all three. mIsAlreadyAdded ties the
 * two paths together so repeated show calls have no effect.
 */
package com.torberex.gma.client.widgets.loadingindicator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class LoadingIndicator {
    private Context mContext;
    private Boolean mIsAlreadyAdded;

    private LoadingIndicatorView mLoadingIndicator;
    private RelativeLayout mLayoutIndicator;

    /**
     * The context is cast to Activity here and in the show and hide paths, so any other Context
     * type throws ClassCastException.
     */
    public LoadingIndicator(Context context) {
        Log.v("public LoadingIndicator(context='", context, "')");

        mIsAlreadyAdded = false;
        mContext = context;

        mLayoutIndicator = new RelativeLayout(mContext);
        // In the #AARRGGBB format, alpha 0x1A is 26 of 255, a black tint of about 10% opacity over
        // the screen.
        mLayoutIndicator.setBackgroundColor(Color.parseColor("#1A000000"));
        mLayoutIndicator.setTag(R.id.view_busy_indicator);

        mLoadingIndicator = new LoadingIndicatorView(context, 80);
        mLoadingIndicator.setAlpha(0);
        // The indicator is laid out as a square whose side is twice its radius field.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams((int) (mLoadingIndicator.radius * 2), (int) (mLoadingIndicator.radius * 2));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingIndicator.setLayoutParams(layoutParams);
        mLayoutIndicator.addView(mLoadingIndicator);
        mLayoutIndicator.requestDisallowInterceptTouchEvent(true);
        ((Activity) mContext).getWindow().addContentView(mLayoutIndicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayoutIndicator.setVisibility(View.GONE);
    }


    public void addOrRemoveLoadingIndicator(Boolean add) {
        Log.v("public void addOrRemoveLoadingIndicator(add='", add, "')");

        // Touch input is disabled while the indicator is shown; removeLoadingIndicator enables it again.
        if (add) {
            // Without this guard, a second show request would restart the animation and set the
            // flags again.
            if (!mIsAlreadyAdded) {
                ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                mLoadingIndicator.startAnimating();
                mIsAlreadyAdded = true;
                mLayoutIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            removeLoadingIndicator();
        }
    }


    // We remove the indicator and enable the Touch Input.
    private void removeLoadingIndicator() {
        Log.v("public void removeLoadingIndicator()");
        if (mLoadingIndicator != null) {
            mLoadingIndicator.stopAnimating();
        }
        // This runs even when the overlay is already hidden, so extra hide calls just restore the
        // hidden, touchable state.
        mLayoutIndicator.setVisibility(View.GONE);
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mIsAlreadyAdded = false;
    }

    public LoadingIndicatorView getLoadingIndicatorView() {
        return mLoadingIndicator;
    }
}
