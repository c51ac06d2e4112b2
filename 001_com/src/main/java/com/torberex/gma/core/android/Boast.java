package com.torberex.gma.core.android;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

/** This class represents toast message
 */
public class Boast {

	/**
	 * The wrapped toast; the constructor rejects null, so it is never null afterwards.
	 */
	private Toast internalToast;
	/**
	 * The Boast shown last across all instances. It is volatile so a show on another thread sees
	 * the latest one to cancel.
	 */
	private static volatile Boast globalBoast;
	
	/** Construct a Boast.
	 * @param toast The toast which will be used and managed by this Boast.
	 */
	private Boast(Toast toast) {
		Log.v("private Boast(toast='", toast, "')");

		if (toast == null)
			throw new NullPointerException("Boast.Boast(Toast) requires a non-null parameter");
		internalToast = toast;
	}


	/**
	 * @see Toast#makeText(Context, CharSequence, int).
	 * @param context
	 * @param charSequence
	 * @param duration
	 * @return the new Boast.
	 */
	public static Boast makeText(Context context, CharSequence charSequence, int duration) {
		return new Boast(Toast.makeText(context, charSequence, duration));
	}

	/**
	 * @see Toast#makeText(Context, int, int).
	 * @param context
	 * @param resId
	 * @param duration
	 * @return the new Boast.
	 */
	public static Boast makeText(Context context, int resId, int duration) throws Resources.NotFoundException {
		return new Boast(Toast.makeText(context, resId, duration));
	}

	/**
	 * @see Toast#makeText(Context, CharSequence, int).
	 * The new Boast will have the Toast.LENGTH_SHORT duration.
	 * @param context
	 * @param charSequence
	 * @return the new Boast.
	 */
	public static Boast makeText(Context context, CharSequence charSequence) {
		Log.v("public Boast makeText(context='", context, "', text='", charSequence, "')");

		return new Boast(Toast.makeText(context, charSequence, Toast.LENGTH_SHORT));
	}

	/**
	 * @see Toast#makeText(Context, int, int).
	 * The new Boast will have the Toast.LENGTH_SHORT duration.
	 * @param context
	 * @param resId
	 * @return the new Boast.
	 */
	public static Boast makeText(Context context, int resId) throws Resources.NotFoundException {
		return new Boast(Toast.makeText(context, resId, Toast.LENGTH_SHORT));
	}

	/**
	 * @param context
	 * @param charSequence
	 * @param duration
	 */
	public static void showText(Context context, CharSequence charSequence, int duration) {

		Log.v("public void showText(context='", context, "', text='", charSequence, "', duration='", duration, "')");
		Log.d("[CORE] Toast displayed: ", charSequence);

		makeText(context, charSequence, duration).show();

	}

	/**
	 * @param context
	 * @param resId
	 * @param duration
	 * @throws Resources.NotFoundException
	 */
	public static void showText(Context context, int resId, int duration) throws Resources.NotFoundException {

		// Resolves resId once for the log. An unknown id throws Resources.NotFoundException here,
		// before any toast is made.
		Log.d("[CORE] Toast displayed: ", context.getString(resId));

		makeText(context, resId, duration).show();

	}

	/**
	 * @param context
	 * @param charSequence
	 */
	public static void showText(Context context, CharSequence charSequence) {

		Log.v("public void showText(context='", context, "', text='", charSequence, "')");
		Log.d("[CORE] Toast displayed: ", charSequence);

		makeText(context, charSequence, Toast.LENGTH_SHORT).show();

	}

	/**
	 * @param context
	 * @param resId
	 * @throws Resources.NotFoundException
	 */
	public static void showText(Context context, int resId) throws Resources.NotFoundException {

		Log.d("[CORE] Toast displayed: ", context.getString(resId));

		makeText(context, resId, Toast.LENGTH_SHORT).show();

	}

	/**
	 * @see Toast#cancel().
	 */
	public void cancel() {
		Log.v("public void cancel()");
		
		internalToast.cancel();
	}

	/** Shows the toast, cancelling the currently visible Boast, if any. */
	public void show() {
		Log.v("public void show()");
		
		// By default, replaces any toast still on screen instead of waiting behind it.
		show(true);
	}


	/**
	 * @see Toast#getView().
	 * @return the view of the toast.
	 */
	public View getView() {
		return internalToast.getView();
	}

	/**
	 * @see Toast#setText(CharSequence).
	 * @param charSequence
	 */
	public void setText(CharSequence charSequence) {
		Log.v("public void setText(charSequence='", charSequence, "')");
		
		internalToast.setText(charSequence);
    }

	/** This method displays a toast and, if the parameter cancelCurrent is true and if another Boast has been shown, it cancels it.
	 *
	 * @param cancelCurrent A boolean which cancels the current visible toast, if any, before showing. Indeed, it allows to keep a displayed toast visible until its duration has elapsed.
	 */
	public void show(boolean cancelCurrent) {
		Log.v("public void show(cancelCurrent='", cancelCurrent, "')");
		
		// With cancelCurrent false the earlier toast keeps running. This Boast still replaces
		// globalBoast, so only it can be cancelled by the next show.
		if (cancelCurrent && (globalBoast != null)) {
			//We cancel the visible toast, if any.
			globalBoast.cancel();
		}

		//Remember this Boast so that the next call can cancel it.
		globalBoast = this;

		internalToast.show();
    }
}
