package com.torberex.gma;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import standin.host.AndroidHost;

/** What a user does on the screen in front: find a view, wait for a text, click, press an action. */
final class Screen {

    private final AndroidHost host;

    Screen(AndroidHost host) {
        this.host = host;
    }

    /** Waits until the text shows; the activity that shows it. */
    Activity waitFor(String text) {
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> find(TextView.class, text) != null, Duration.ofSeconds(30)));
        return host.getFrontActivity();
    }

    /** Clicks a view, or the list item or clickable view that holds it. */
    void click(View view) {
        for (View item = view; item.getParent() instanceof View; item = (View) item.getParent()) {
            if (item.hasOnClickListeners()) {
                item.performClick();
                return;
            }
            if (item.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** Presses the action with the given node id from the action bar's menu. */
    void pressAction(int actionId) {
        Toolbar bar = (Toolbar) find(Toolbar.class, null);
        assertTrue(AppRunner.screenText(host), bar.getMenu().performIdentifierAction(actionId, 0));
    }

    /** The first shown view of the given kind in the activity in front, with the given text if any. */
    View find(Class<? extends View> kind, String text) {
        Activity front = host.getFrontActivity();
        return front == null ? null : find(front.getWindow().getDecorView(), kind, text);
    }

    static View find(View view, Class<? extends View> kind, String text) {
        if (kind.isInstance(view) && view.getVisibility() == View.VISIBLE
                && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), kind, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
