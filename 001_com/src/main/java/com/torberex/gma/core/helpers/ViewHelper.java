package com.torberex.gma.core.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class ViewHelper {
    private static final int BUTTON_LEFT = 1;
    private static final int BUTTON_MIDDLE = 2;
    private static final int BUTTON_RIGHT = 3;

    /**
     * @param activity The activity containing the action bar
     * @return The view of the action bar
     */
    public static ViewGroup getActionBar(Activity activity) {
        // The id is resolved by its resource name at runtime, in the activity's own package.
        final int id = activity.getResources().getIdentifier("action_bar", "id", activity.getPackageName());
        return (ViewGroup) activity.getWindow().getDecorView().findViewById(id);
    }

    /**
     * @param activity The activity containing the menu
     * @return The layout containing all menu items
     */
    public static ViewGroup getMenuView(Activity activity) {
        // A null action bar throws here. ActionMenuView is matched by class-name suffix, so any
        // class whose name ends that way qualifies. Returns null when there is none.
        ViewGroup actionBar = getActionBar(activity);

        for (int i = 0; i < actionBar.getChildCount(); i++) {
            View view = actionBar.getChildAt(i);

            if (view.getClass().getName().endsWith("ActionMenuView")) {
                return (ViewGroup) view;
            }
        }

        return null;
    }

    /**
     * @param activity The activity containing the menu item
     * @param item The menu item component to get the view from
     * @return A TextView representing the menu item
     */
    public static TextView getMenuItemView(Activity activity, MenuItem item) {
        // A hidden item is never looked up and gives null.
        if (!item.isVisible())
            return null;

        ViewGroup menuView = getMenuView(activity);

        for (int i = 0; i < menuView.getChildCount(); i++) {
            if (menuView.getChildAt(i) instanceof TextView) {
                TextView view = (TextView) menuView.getChildAt(i);

                String text = view.getText().toString();
                String contentDescription = view.getContentDescription() != null ? view.getContentDescription().toString() : "";

                // An item showing text is matched on its text. An item with empty text is matched
                // on its content description instead. Both are compared to the item title, and the
                // first matching child wins.
                if (!text.isEmpty()) {
                    if (text.equals(item.getTitle().toString())) {
                        return view;
                    }
                }
                else if (!contentDescription.isEmpty()) {
                    if (contentDescription.equals(item.getTitle().toString())) {
                        return view;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Touch a ui component using its view - left mouse button
     * @param view The component to be touched
     */
    public static void clickOnView(View view) {
        Log.v("public void clickOnView(view='", view, "')");

        // Left-button tap lasting 100 ms.
        clickOnView(view, 100, BUTTON_LEFT);
    }

    /**
     * Touch a ui component using its view
     * @param view The component to be touched
     * @param duration The duration of the touch event in ms
     * @param touchButtonId (optional) The button to touch (1=left, 2=middle, 3=right)
     */
    public static void clickOnView(View view, int duration, int touchButtonId) {
        Log.v("public void clickOnView(view='", view, "', duration='", duration, "', button='", touchButtonId, "')");

        if (view != null) {
            View root = view.getRootView();

            // The right button is simulated as a long press by adding the long-press timeout, e.g.
            // 100 ms plus a 500 ms timeout gives 600 ms.
            if (touchButtonId == ViewHelper.BUTTON_RIGHT) {
                duration += ViewConfiguration.getLongPressTimeout();
            }

            int[] viewPosition = new int[2];
            view.getLocationInWindow(viewPosition);

            // Touches the view's centre in window coordinates, matching a dispatch to the root
            // view. Integer division drops half pixels, e.g. width 101 gives offset 50.
            float x = viewPosition[0] + (view.getWidth() / 2);
            float y = viewPosition[1] + (view.getHeight() / 2);

            // Both events belong to the gesture that starts at the down time; the up comes the
            // duration later.
            long downEventTime = SystemClock.uptimeMillis();
            long upEventTime = downEventTime + duration;
            root.dispatchTouchEvent(MotionEvent.obtain(downEventTime, downEventTime, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(downEventTime, upEventTime, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /**
     * True only when the whole view is visible. The clipped visible rectangle must be at least as
     * large as the view in both dimensions, so a partly scrolled-off view gives false.
     */
    public static boolean visibleOnScreen(View view) {
        Log.v("public boolean visibleOnScreen(view='", view, "')");

        Rect bounds = new Rect();
        boolean globalVisibleRect = view.getGlobalVisibleRect(bounds);

        int width = bounds.width();
        int height = bounds.height();

        return globalVisibleRect && (view.getWidth() <= width) && (view.getHeight() <= height);
    }

    public enum Tooltip {
        SHOW_ABOVE, SHOW_BELOW
    }

    public static boolean showTooltip(View view, CharSequence text) {
        Log.v("public boolean showTooltip(view='", view, "', text='", text, "')");

        return showTooltip(view, text, Tooltip.SHOW_ABOVE);
    }

    public static boolean showTooltip(View view, CharSequence text, Tooltip tooltip) {
        Log.v("public boolean showTooltip(view='", view, "', text='", text, "', tooltip='", tooltip, "')");

        // Null or empty text shows nothing and returns false.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        int[] location = new int[2];
        Rect displayFrame = new Rect();
        view.getLocationOnScreen(location);
        view.getWindowVisibleDisplayFrame(displayFrame);
        Context context = view.getContext();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int viewCenterX = location[0] + viewWidth / 2;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int estimatedToastHeight = (int) context.getResources().getDimension(R.dimen.tooltip_height);

        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Shows below when the view's top is nearer the screen top than the estimated toast
        // height, even if SHOW_ABOVE was asked for.
        boolean shouldShowTooltipBelow = location[1] < estimatedToastHeight || tooltip == Tooltip.SHOW_BELOW;
        if (shouldShowTooltipBelow) {
            // Show below
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, location[1] - displayFrame.top + viewHeight + 20);
        } else {
            // Show above
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, location[1] - displayFrame.top - estimatedToastHeight);
        }

        cheatSheet.show();

        return true;
    }
}
