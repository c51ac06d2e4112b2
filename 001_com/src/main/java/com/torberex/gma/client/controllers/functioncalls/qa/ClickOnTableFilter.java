/*
 * Drives the filter of the focused table in two steps. A call made while the filter is collapsed
 * expands it. A later call queues a Keystroke on the application's QA send-event queue, and that
 * event finds the focused table again when dispatched. Both branches reply with 0, and when no
 * table controller has focus an error is raised instead.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.view.KeyEvent;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.TableController;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.TableNode;
import com.torberex.gma.core.android.Log;

/**
 * click on the table filter of the focused table: expands it if collapsed, otherwise queues a key event typed into it
 */
public class ClickOnTableFilter extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        TableController tc = getFocusedTableFullScreenController();

        if (tc != null) {
            if (!tc.isFilterExpanded()) {
                tc.expandFilter();
            } else {
                Application application = ((AbstractClientActivity)getCurrentActivity()).getCurrentApplication();
                // This KeyEvent constructor takes a time, a character string, a device id and
                // flags, so the event carries an empty character string.
                KeyEvent event = new KeyEvent(0, "", 0, 0);
                application.addQASendEvent(new Keystroke(event));
            }

            returnValues(0);
        } else {
            raiseError("No filter action available because a table is not focused or is inline");
        }
    }

    /**
     * Returns the focused node's controller only when the node is a TableNode and its controller
     * is a TableController. Otherwise it returns null, which invoke reports as the error.
     */
    private TableController getFocusedTableFullScreenController(){

        AbstractNode focusedNode = ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().getUserInterfaceNode().getFocusedNode() ;

        if (focusedNode instanceof TableNode && focusedNode.getController() instanceof TableController) {
            return (TableController) focusedNode.getController();
        }

        return null;
    }

    /**
     * Queued event that keeps its KeyEvent until the QA queue calls dispatch.
     */
    private class Keystroke implements SendEvents.IEvent {

        KeyEvent mEvent ;

        public Keystroke(KeyEvent event) {
            Log.v("public Keystroke(event='", event, "')");
            mEvent = event;
        }

        @Override
        public void dispatch() {
            // The table is looked up at dispatch time, not when the event is queued, so if focus
            // has left a table by then the keystroke is dropped without a reply.
            TableController ttc = getFocusedTableFullScreenController();
            if (ttc != null) {
                ttc.typeInFilter(mEvent);
            }
        }
    }

}
