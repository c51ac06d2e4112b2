/*
 * Static helpers that build or start short view animations: a flip loaded from an animator
 * resource, platform fade-in and fade-out, a centred scale-up, and horizontal slides relative to
 * the parent. Methods that take a view or target start the animation at once. inFromRight and
 * outToRight only build and return an Animation, which the caller must attach to a view and start.
 */
package com.torberex.gma.core.helpers;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class AnimationHelper {

    public static final void flip(final Context context,final Object obj, final int timeout) {
        Log.v("public void flip(context='", context, "', object='", obj, "', timeOut='", timeout, "')");
        // The cast assumes the root of the gma_flipping resource is an ObjectAnimator. A fresh
        // animator is inflated on each call, and timeout becomes its duration in milliseconds.
        ObjectAnimator mFlipping = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.gma_flipping);
        mFlipping.setTarget(obj);
        mFlipping.setDuration(timeout);
        mFlipping.start();
    }

    public static final void flip(final Context context, final Object obj) {
        Log.v("public void flip(context='", context, "', object='", obj, "')");
        // Uses a fixed 500 ms duration for the flip.
        flip(context,obj, 500);
    }

    public static final void fadeIn(final Context context, final View view) {
        Log.v("public void fadeIn(context='", context, "', view='", view, "')");
        Animation animation = AnimationUtils.loadAnimation(context,
                android.R.anim.fade_in);
        view.startAnimation(animation);
    }

    public static final void fadeOut(final Context context, final View view) {
        Log.v("public void fadeOut(context='", context, "', view='", view, "')");
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        view.startAnimation(animation);
    }

    public static final void scaleUp(final View pView) {
        Log.v("public void scaleUp(view='", pView, "')");
        // The view grows from zero to full size on both axes around its own centre, with the pivot
        // at 0.5 of its width and height, over 140 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(140);
        pView.startAnimation(scaleAnimation);
    }

    /* Method for moving an Animation from right to left (WITHOUT FADING) */
    public static final Animation inFromRight() {
        Log.v("public Animation inFromRight()");
        // X moves from one parent width to the right (+1.0) back to the view's own position (0.0),
        // while Y stays put. With a 400 px parent, the view starts 400 px right of its place.
        Animation mInFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        mInFromRight.setDuration(240);
        // AccelerateInterpolator starts slowly and speeds up toward the end of the 240 ms.
        mInFromRight.setInterpolator(new AccelerateInterpolator());
        // The animation is not started here; the caller passes it to a view's startAnimation.
        return mInFromRight;
    }

    /* Method for moving an Animation from left to right (WITHOUT FADING) */
    public static final Animation outToRight() {
        Log.v("public Animation outToRight()");
        // Starts at its own position (0) and ends one parent width to the right (+1.0), so the view
        // travels left to right over 240 ms.
        Animation mOutToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        mOutToRight.setDuration(240);
        mOutToRight.setInterpolator(new AccelerateInterpolator());
        return mOutToRight;
    }
}
