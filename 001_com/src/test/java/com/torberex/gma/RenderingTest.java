package com.torberex.gma;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberex.gma.client.GeneroNativeActivity;
import com.torberex.gma.core.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import standin.host.AndroidHost;
import thirdparty.com.daimajia.swipe.SwipeLayout;

/** Each kind of AUI node a program sends, shown by the activity and answering the user. */
@RunWith(RobolectricTestRunner.class)
public class RenderingTest {

    private final AndroidHost host = AndroidHost.get();
    private final Screen screen = new Screen(host);

    @After
    public void shutdown() {
        host.shutdown();
    }

    private void run(String program) {
        host.start(AppRunner.launchIntent().putExtra("PATH", new File(ConnectionsTest.APPS, program).getPath()));
    }

    @Test
    public void fieldsShowTheirValuesAndSendWhatTheUserChanged() {
        run("fields.42r");
        screen.waitFor("Plain label");
        for (String shown : new String[] {"Oslo", "Long text", "ann@example.com", "Member", "Red", "12/17/26", "12/17/26 10:30:00 AM", "10:30:00 AM", "3", "Small", "Large", "Hello"}) {
            assertTrue(shown + "\n" + AppRunner.screenText(host), screen.find(TextView.class, shown) != null);
        }
        // the label's style: red and bold
        TextView styled = (TextView) screen.find(TextView.class, "Plain label");
        assertTrue(host.runUntil(() -> styled.getCurrentTextColor() == android.graphics.Color.RED
                && (styled.getTypeface().getStyle() & android.graphics.Typeface.BOLD) != 0, Duration.ofSeconds(10)));
        // the program's image file and a glyph of its image font (both fetched from the program)
        GeneroNativeActivity activity = (GeneroNativeActivity) host.getFrontActivity();
        for (int image : new int[] {45, 46}) {
            ImageView view = (ImageView) Screen.find(activity.getCurrentApplication().getNodesManager().getNode(image).getController().getView(), ImageView.class, null);
            assertTrue("image " + image, host.runUntil(() -> view.getDrawable() != null, Duration.ofSeconds(30)));
        }
        EditText name = (EditText) screen.find(EditText.class, "Ann");
        name.setText("Bob");
        screen.click(screen.find(CheckBox.class, "Member"));
        screen.click(screen.find(TextView.class, "Red"));
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView items = (ListView) Screen.find(choice.getWindow().getDecorView(), ListView.class, null);
        items.performItemClick(items.getChildAt(1), 1, items.getItemIdAtPosition(1));
        host.runUntil(() -> false, Duration.ofMillis(500));
        View day = screen.find(TextView.class, "12/17/26");
        day.requestFocus();
        screen.click(day);
        assertTrue(host.runUntil(() -> dialogView(DatePicker.class, null) != null, Duration.ofSeconds(30)));
        ((DatePicker) dialogView(DatePicker.class, null)).updateDate(2027, 0, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> false, Duration.ofMillis(500));
        screen.click(screen.find(TextView.class, "Hello"));
        screen.waitFor("Hello Bob, Y, g, 2027-01-05");
    }

    @Test
    public void aTableShowsItsRowsAndAnswersATapAndASwipeToDelete() {
        try (RuntimeLog log = new RuntimeLog()) {
            run("table.42r");
            screen.waitFor("Tromso");
            assertTrue(AppRunner.screenText(host), screen.find(TextView.class, "290000") != null);
            // swipe the last row fully to the left: the table's delete action for that row
            SwipeLayout line = (SwipeLayout) ancestor(screen.find(TextView.class, "Tromso"), SwipeLayout.class);
            long now = SystemClock.uptimeMillis();
            int width = line.getWidth();
            line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width - 1, 10, 0));
            line.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, width / 2f, 10, 0));
            line.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, -width, 10, 0));
            line.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, -width, 10, 0));
            assertTrue(log.toString(), host.runUntil(() -> log.contains("{ActionEvent 0 {{idRef \"21\"}}}"), Duration.ofSeconds(30)));
            assertTrue(log.toString(), log.contains("{ConfigureEvent 0 {{idRef \"3\"}{currentRow \"2\"}}}"));
            // the program answers with the row; then a tap on the first row
            screen.waitFor("Row 2");
            screen.click(screen.find(TextView.class, "Oslo"));
            assertTrue(log.toString(), host.runUntil(() -> log.contains("{ConfigureEvent 0 {{idRef \"3\"}{currentRow \"0\"}}}"), Duration.ofSeconds(30)));
            // the filter in the action bar
            MenuItem filter = find(((Toolbar) screen.find(Toolbar.class, null)).getMenu(), "Filter");
            filter.expandActionView();
            ((EditText) filter.getActionView().findViewById(R.id.filter_edit)).setText("Ber");
            assertTrue(log.toString(), host.runUntil(() -> log.contains("{ConfigureEvent 0 {{idRef \"3\"}{filter \"Ber\"}}}"), Duration.ofSeconds(30)));
        }
    }

    @Test
    public void windowsSideBySideWithTheirActionBarFloatingButtonAndDrawerMenu() {
        try (RuntimeLog log = new RuntimeLog()) {
            run("windows.42r");
            GeneroNativeActivity activity = (GeneroNativeActivity) screen.waitFor("A1");
            // portrait: the split view shows the current (right) window; the left one is there
            assertTrue(AppRunner.screenText(host), Screen.find(activity.getWindow().getDecorView(), TextView.class, "Right pane") != null);
            assertTrue(activity.getCurrentApplication().getNodesManager().getNode(13).getController() != null);
            // the toolbar item and the dialog's action share the action bar
            Menu bar = ((Toolbar) screen.find(Toolbar.class, null)).getMenu();
            assertTrue(bar.findItem(32) != null && "Refresh".contentEquals(bar.findItem(32).getTitle()));
            // the navigator window's actions, in the action bar's drop-down list
            ActionBar actionBar = activity.getSupportActionBar();
            assertTrue(host.runUntil(() -> actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST && actionBar.getNavigationItemCount() == 2, Duration.ofSeconds(30)));
            screen.click(screen.find(FloatingActionButton.class, null));
            screen.waitFor("Pressed");
            assertTrue(log.toString(), log.contains("{ActionEvent 0 {{idRef \"31\"}}}"));
            // the top menu's command, from the drawer
            NavigationView drawer = activity.getCurrentApplication().getUserInterfaceNode().getController().getNavigationView();
            MenuItem open = find(drawer.getMenu(), "Open file");
            // (as the drawer does: its items have no ids)
            ((MenuBuilder) drawer.getMenu()).performItemAction(open, 0);
            assertTrue(log.toString(), host.runUntil(() -> log.contains("action open"), Duration.ofSeconds(30)));
        }
    }

    @Test
    public void containersHoldTheirChildrenAndAFolderTurnsItsPages() {
        run("containers.42r");
        screen.waitFor("In a stack");
        for (String shown : new String[] {"Address", "Street", "Left", "Right", "First page", "Second page", "On the first page", "Stacked group"}) {
            assertTrue(shown + "\n" + AppRunner.screenText(host), screen.find(TextView.class, shown) != null);
        }
        assertTrue(AppRunner.screenText(host), screen.find(TextView.class, "On the second page") == null);
        screen.click(screen.find(TextView.class, "Second page"));
        screen.waitFor("On the second page");
    }

    @Test
    public void menusTimerMessageAndPromptAnswerTheProgram() {
        try (RuntimeLog log = new RuntimeLog()) {
            run("dialogs.42r");
            // MENU in a dialog
            screen.waitFor("Choose");
            assertTrue(host.runUntil(() -> dialogView(TextView.class, "Two") != null, Duration.ofSeconds(30)));
            dialogView(TextView.class, "Two").performClick();
            screen.waitFor("Menu done");
            assertTrue(log.toString(), log.contains("action two"));
            // the idle action fires by itself
            screen.waitFor("Timer fired");
            assertTrue(log.toString(), log.contains("action tick"));
            // MENU as a list in a window without a form
            screen.waitFor("Pear");
            screen.click(screen.find(TextView.class, "Pear"));
            assertTrue(log.toString(), host.runUntil(() -> log.contains("action pear"), Duration.ofSeconds(30)));
            // a message, then a prompt
            screen.waitFor("Saved");
            assertTrue(host.runUntil(() -> dialogView(TextView.class, "Your age?") != null, Duration.ofSeconds(30)));
            ((EditText) dialogView(EditText.class, null)).setText("42");
            dialogView(TextView.class, "OK").performClick();
            assertTrue(log.toString(), host.runUntil(() -> log.contains("action accept"), Duration.ofSeconds(30)));
            assertTrue(log.toString(), log.contains("{value \"42\"}"));
        }
    }

    @Test
    public void aTimerKeepsFiringWhileTheProgramIsInTheBackground() {
        try (RuntimeLog log = new RuntimeLog()) {
            run("timer.42r");
            screen.waitFor("Tick 1");
            // another screen comes in front
            host.start(new android.content.Intent(host.getFrontActivity(), com.torberex.gma.monitor.AboutActivity.class));
            assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof com.torberex.gma.monitor.AboutActivity, Duration.ofSeconds(10)));
            assertTrue(log.toString(), host.runUntil(() -> log.toString().split("action tick", -1).length > 3, Duration.ofSeconds(30)));
            host.getFrontActivity().finish();
            screen.waitFor("Tick 3");
        }
    }

    private static View dialogView(Class<? extends View> kind, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : Screen.find(dialog.getWindow().getDecorView(), kind, text);
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            MenuItem found = item.hasSubMenu() ? find(item.getSubMenu(), title) : title.contentEquals(item.getTitle()) ? item : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View ancestor(View view, Class<?> kind) {
        while (!kind.isInstance(view)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
