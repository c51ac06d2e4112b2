/*
 * Turns touches and keys on a node's widget into focus requests, key events and value/cursor
 * ConfigureEvents, and moves Android focus onto a view when asked. registerListeners attaches a
 * key listener and a touch listener. On a tap, the touch listener first has the currently focused
 * node's controller flush its edited value and cursors. It then stores the touch in
 * mMotionEventData and fires CURRENT_WINDOW, CURRENT_ROW or CURSOR events for the touched node.
 * setFocus later posts a runnable on the application's DVM input handler that retries
 * requestFocus, replays the stored touch once focus lands, and clears that state. Subclasses
 * supply node and widget values and the value node, while mMoveEvent and mUpEvent carry gesture
 * state between the touch listener and that runnable.
 */
package com.torberex.gma.client.controllers;

import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.model.AbstractMultipleValuesContainerNode;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.ButtonEditNode;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.TextEditNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.FRadioButton;
import com.torberex.gma.client.widgets.FSpinnerEditText;
import com.torberex.gma.client.widgets.GeneroListView;
import com.torberex.gma.client.widgets.RadioGroup;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

public abstract class AbstractFocusableController extends AbstractLayoutableController {

    static final String SELECTION_END = "SELECTION_END";
    static final String SELECTION_START = "SELECTION_START";
    static final String WIDGET_VALUE = "WIDGET_VALUE";

    /**
     * Used only in the give-up log message. It matches the retry budget in setFocus, 50 re-posts ×
     * VIEW_FOCUS_ASK_DELAY_MS = 50 × 200 ms = 10000 ms, but does not drive any timing itself.
     */
    private static final int VIEW_FOCUS_DELAY_MS = 10000;
    /**
     * Delay between two requestFocus attempts in the setFocus runnable.
     */
    private static final int VIEW_FOCUS_ASK_DELAY_MS = 200;
    /**
     * Touch snapshot taken in sendFocusAndFocusedNodeValueIfModified, then consumed and set back
     * to null by the setFocus runnable to replay the tap once the view has focus. While it is
     * null, the runnable calls onFocusedChanged instead of replaying.
     */
    private MotionEventData mMotionEventData;
    /**
     * Set on the first ACTION_MOVE over a vertically scrollable, non-web view whose node is not
     * focused. While set, touches go to Android and the ending ACTION_UP sends no focus request.
     * Cleared by that ACTION_UP, by ACTION_CANCEL, or by a touch on the already focused node or a
     * RadioGroup.
     */
    private boolean mMoveEvent = false;
    /**
     * True when the focus request came from an ACTION_UP, so the replay in setFocus also
     * dispatches a synthetic up. Cleared after that replay, on ACTION_CANCEL, or when a web-view
     * move sends the request instead.
     */
    private boolean mUpEvent = false;

    public AbstractFocusableController( final AbstractNode node ) {
        super(node);

        Log.v("public AbstractFocusableController(node='", node, "')");
    }

    protected final void registerListeners( final AbstractNode node, final View view ) {
        Log.v("protected void registerListeners(node='", node, "', view='", view, "')");

        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey( final View v, final int keyCode, final KeyEvent event ) {
                Log.v("public boolean onKey(v='", v, "', keyCode='", keyCode, "', event='", event, "')");

                // A form field whose text edit wants returns lets Enter reach the widget (return
                // false), so the key is typed into the field rather than forwarded as an action
                // key.
                if (node instanceof FormFieldNode) {
                    final TextEditNode textEditNode = node.getFirstChild(TextEditNode.class);
                    if (textEditNode != null && textEditNode.isAuiWantReturns()) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            return false;
                        }
                    }
                }

                // F1–F12, Tab, Enter and any key with Ctrl or Alt held are consumed on both down
                // and up. Only the ACTION_UP or ACTION_MULTIPLE part is forwarded, so one press
                // yields one forwarded key event. sendKeyEvent flushes the value before firing it.
                if ((keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) || keyCode == KeyEvent.KEYCODE_TAB
                        || keyCode == KeyEvent.KEYCODE_ENTER || event.isCtrlPressed() || event.isAltPressed()) {
                    if (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                        sendKeyEvent(node, event);
                    }

                    return true;
                }

                // Every other key falls through to Android's normal handling, such as typing into
                // the field.
                return false;
            }
        });

        /**
         * This OnTouchListener requests the focus for the touched node and manages the pressed state of the widget.
         */
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch( final View v, final MotionEvent motionEvent ) {
                Log.v("public boolean onTouch(widget='", v, "', motionEvent='", motionEvent, "')");

                // getAncestor is dereferenced directly, so the touched node must sit under a
                // UserInterfaceNode.
                final AbstractNode focusedNode = node.getAncestor(UserInterfaceNode.class).getFocusedNode();

                // Nodes outside of any dialog let android handle the event
                if (node instanceof IValueContainerNode && (((IValueContainerNode)node).getAuiDialogType() == AbstractNode.DialogType.NONE)) {
                    return false;
                }

                final boolean isArrayNode = node instanceof AbstractMultipleValuesContainerNode;

                // Touching the node that already has focus, or a RadioGroup, needs no focus
                // request. Android handles the touch and any pending drag state is dropped.
                if (focusedNode == node || view instanceof RadioGroup) {
                    mMoveEvent = false;

                    return false;
                }

                // True when the view can scroll up or down. Only then does a drag enter move mode,
                // which suppresses the focus request for the gesture.
                final boolean scrollableIDG = !view.canScrollVertically(-1) && !view.canScrollVertically(1) ? false : true;
                final boolean isWebView = view instanceof WebView;
                final boolean isRadioButtonWidget = view instanceof FRadioButton;
                // A node with a ButtonEditNode child gets an image view for its button and another
                // view for its text. Both flags below tell the controller which part was tapped.
                final boolean isButtonEditImageWidget = node.getFirstChild(ButtonEditNode.class) != null && v instanceof ImageView;
                final boolean isButtonEditNonImageWidget = node.getFirstChild(ButtonEditNode.class) != null && !(v instanceof ImageView);
                final boolean isArrayWidgetImageWidget = isArrayNode && (v instanceof ImageView);

                switch ( motionEvent.getActionMasked() ) {
                    case MotionEvent.ACTION_MOVE:
                        // Only the first move of a gesture acts. A web view requests focus right
                        // away, with no up to replay because mUpEvent is false. A scrollable view
                        // enters move mode instead.
                        if (!mMoveEvent) {
                            if (isWebView) {
                                mUpEvent = false;
                                sendFocusAndFocusedNodeValueIfModified(focusedNode, node, motionEvent, view);
                            } else if (scrollableIDG) {
                                mMoveEvent = true;
                            }
                        }

                        break;
                    case MotionEvent.ACTION_DOWN:
                        // These icon-like widgets get pressed feedback set here on down and
                        // cleared on ACTION_UP.
                        if (isButtonEditImageWidget || isArrayWidgetImageWidget || isRadioButtonWidget) {
                            v.setPressed(true);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap without a drag flushes the focused node's value and requests focus
                        // for this node. Setting mUpEvent first makes the later replay include the
                        // up event.
                        if (!mMoveEvent) {
                            mUpEvent = true;
                            sendFocusAndFocusedNodeValueIfModified(focusedNode, node, motionEvent, view);

                            // The ButtonEditController learns whether the tap hit the button image
                            // (true) or the text part (false). The RadioGroupController receives
                            // the exact FRadioButton that was tapped.
                            if (isButtonEditImageWidget) {
                                ((ButtonEditController)node.getController()).setButtonPressed(true);
                                v.setPressed(false);
                            } else if (isButtonEditNonImageWidget) {
                                ((ButtonEditController)node.getController()).setButtonPressed(false);
                            } else if (isArrayWidgetImageWidget) {
                                v.setPressed(false);
                            } else if (isRadioButtonWidget) {
                                ((RadioGroupController)node.getController()).setButtonPressed((FRadioButton)v);
                                v.setPressed(false);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture resets both flags, so neither a drag nor an up
                        // replay leaks into the next touch.
                        mMoveEvent = false;
                        mUpEvent = false;
                        break;
                    default:
                        break;
                }

                //Swallowing the moving event
                if (mMoveEvent) {
                    // A drag ends here. The switch saw mMoveEvent set, so this up sent no focus
                    // request, and it is still passed to Android by returning false.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        mMoveEvent = false;
                    }

                    return false;
                }

                // Arrays let android handle the event, other nodes consume it
                final boolean returnValue = isArrayNode ? false : true;

                if (returnValue) {
                    Log.d("[CLIENT][CONTROLLER] Touch event consumed by our own");
                } else {
                    Log.d("[CLIENT][CONTROLLER] Touch event handled by android");
                }

                return returnValue;
            }
        });
    }

    /**
     * The previously focused non-array node pushes its edited value and cursors through its
     * controller before the focus request, so that value reaches the runtime before focus moves.
     * Array nodes are skipped.
     */
    private void sendFocusAndFocusedNodeValueIfModified( final AbstractNode focusedNode, final AbstractNode node, final MotionEvent motionEvent, final View view ) {
        Log.v("private void sendFocusAndFocusedNodeValueIfModified(focusedNode='", focusedNode, "', node='", node, "', motionEvent='", motionEvent, "', view='", view, "')");

        // Send the currently focused node new cursor & value
        final boolean isArrayNode = focusedNode instanceof AbstractMultipleValuesContainerNode;

        if (focusedNode != null && !isArrayNode) {
            final AbstractController controller = focusedNode.getController();

            if (controller instanceof AbstractFocusableController) {
                ((AbstractFocusableController)controller).sendValueAndCursorsIfModified();
            }
        }

        // The constructor takes eventTime before downTime, and the arguments are passed in that
        // order.
        mMotionEventData = new MotionEventData(motionEvent.getX(), motionEvent.getY(), motionEvent.getMetaState(), motionEvent.getEventTime(), motionEvent.getDownTime());
        sendFocusRequest(node, motionEvent, view);
    }

    /**
     * Touch-driven default that always sends position 0. Subclasses can override it to derive a
     * row or cursor from the motion event.
     */
    protected void sendFocusRequest( final AbstractNode node, final MotionEvent motionEvent, final View view ) {
        Log.v("protected void sendFocusRequest(node='", node, "', motionEvent='", motionEvent, "', view='", view, "')");

        sendFocusRequest(node, 0);
    }

    /**
     * row has two roles: it is the current row for multi-value containers and the caret position
     * for every other node.
     */
    protected void sendFocusRequest( final AbstractNode node, final int row ) {
        Log.v("protected void sendFocusRequest(node='", node, "', position='", row, "')");

        final UserInterfaceNode uiNode = node.getAncestor(UserInterfaceNode.class);
        final WindowNode windowNode = node.getAncestor(WindowNode.class);

        // If we're on a new window
        if (windowNode != uiNode.getCurrentWindowNode()) {
            // We notify the DVM config
            final ConfigureEvent configEvent = new ConfigureEvent(uiNode);
            // When the node's window is not the current one, CURRENT_WINDOW with the window's id
            // ref fires before the row or cursor event. The node must have a WindowNode ancestor,
            // because windowNode is dereferenced here.
            configEvent.add(AbstractNode.AttributeType.CURRENT_WINDOW, Integer.toString(windowNode.getIdRef())).fire();
        }

        // Arrays receive CURRENT_ROW. Other nodes receive CURSOR and CURSOR2 set to the same
        // number, which is a bare caret with no selection; for example row 0 from a touch puts the
        // caret at the start.
        if (node instanceof AbstractMultipleValuesContainerNode) {
            final ConfigureEvent configEvent = new ConfigureEvent(node);
            configEvent.add(AbstractNode.AttributeType.CURRENT_ROW, Integer.toString(row)).fire();
        } else {
            final ConfigureEvent configEvent = new ConfigureEvent(node);
            configEvent.add(AbstractNode.AttributeType.CURSOR, Integer.toString(row)).add(AbstractNode.AttributeType.CURSOR2, Integer.toString(row)).fire();
        }
    }

    /**
     * Returns the posted runnable so a caller can keep or cancel it. Returns null and posts
     * nothing when the view, the application or its DVM input handler is missing.
     */
    Runnable setFocus(final View view, final AbstractNode node) {
        Log.v("protected void setFocus(view='", view, "', node='", node, "')");

        if (view != null) {
            final Application application = node.getApplication();

            if (application != null) {
                final Handler inputHandler = application.getDvmInputHandler();

                if (inputHandler != null) {
                    // The retry counter lives in a view tag and starts at 0 for each call.
                    view.setTag(R.id.view_focused_counter, Integer.valueOf(0));
                    final Runnable myRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // A view that is not focusable in touch mode is only logged and never
                            // retried.
                            if(view.isFocusable() && view.isFocusableInTouchMode() ) {
                                if (!view.hasFocus() && view.isEnabled()) {
                                    // Each attempt raises the counter, and while it is 50 or less
                                    // the runnable re-posts itself 200 ms later. Counter 1 to 50
                                    // re-post, and counter 51 logs an error and stops, so there
                                    // are at most 51 requestFocus calls. A disabled view skips
                                    // this branch and is handled as done.
                                    final Integer counter = ((Integer) view.getTag(R.id.view_focused_counter)) + 1;

                                    Log.d("[CLIENT][CONTROLLER] Widget ", view.getClass().getSimpleName(), //
                                            " from node ", node.getClass().getSimpleName(), " hasn't the focus. Asking again (", counter, ")");

                                    view.requestFocus();
                                    view.setTag(R.id.view_focused_counter, Integer.valueOf(counter));

                                    if (counter <= 50) {
                                        inputHandler.postDelayed(this, VIEW_FOCUS_ASK_DELAY_MS);
                                    } else {
                                        Log.e("[CLIENT][CONTROLLER] Widget ", view.getClass().getSimpleName(), //
                                        		" from node ", node.getClass().getSimpleName(), " cannot have the focus. Waited ", VIEW_FOCUS_DELAY_MS, "ms.");
                                    }
                                } else {
                                    view.setTag(R.id.view_focused_counter, Integer.valueOf(0));

                                    // We've a MotionEventData, so we simulate that the user pressed on the view
                                    if (mMotionEventData != null) {
                                        final float x = mMotionEventData.x;
                                        final float y = mMotionEventData.y;

                                        // The synthetic events are stamped with the current uptime
                                        // while keeping the recorded duration. For example, down
                                        // 1000 ms and event 1120 ms give an up 120 ms after the
                                        // new downTime.
                                        final long downTime = SystemClock.uptimeMillis();
                                        final long eventTime = downTime + (mMotionEventData.eventTime - mMotionEventData.downTime);

                                        // A RadioGroup gets no replayed events, but the stored
                                        // data and the callback below still apply. For every other
                                        // view a down is replayed, and an up only when the touch
                                        // was an ACTION_UP.
                                        if(!(view instanceof RadioGroup)) {
                                            final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, mMotionEventData.meta);

                                            view.dispatchTouchEvent(downEvent);
                                            downEvent.recycle();

                                            /**
                                             * When a MotionEvent.ACTION_UP has been received, it is simulated here as well.
                                             * Once done, we reset the boolean.
                                             */
                                            if (mUpEvent) {
                                                final MotionEvent upEvent = MotionEvent.obtain(downTime, eventTime,
                                                        MotionEvent.ACTION_UP, x, y, mMotionEventData.meta);

                                                // A ListView's adapter is refreshed before the up is
                                                // replayed. The cast requires the adapter to be a
                                                // BaseAdapter.
                                                if (view instanceof ListView) {
                                                    ((BaseAdapter)((ListView)view).getAdapter()).notifyDataSetChanged();
                                                }
                                                view.dispatchTouchEvent(upEvent);
                                                upEvent.recycle();

                                                mUpEvent = false;
                                            }
                                        }

                                        // Clearing the data keeps a later setFocus that no touch
                                        // triggered from replaying this stale tap.
                                        mMotionEventData = null;

                                        onFocusedChangedByMotionEvent(true);
                                    } else {
                                        onFocusedChanged(true);
                                    }
                                }
                            } else {
                                Log.d("[CLIENT][CONTROLLER] View ", view.getClass().getSimpleName(), " not focusable");
                            }
                        }
                    };

                    inputHandler.post(myRunnable);
                    return myRunnable;
                } else {
                    Log.d("[CLIENT][CONTROLLER] Unable to give the focus: handler not found");
                }
            } else {
                Log.d("[CLIENT][CONTROLLER] Unable to give the focus: application not found");
            }
        } else {
            Log.d("[CLIENT][CONTROLLER] Unable to give the focus to the view");
        }

        return null;
    }

    /**
     * Targets this controller's own view.
     */
    public Runnable setFocus(AbstractNode node) {
        Log.v("protected void setFocus(node='", node, "')");
        return setFocus(getView(), node);
    }

    /**
     * No-op hook. Subclasses add cursor attributes to the event, and both send...IfModified
     * methods call it before the emptiness check.
     */
    protected void addCursorsChangeIfModified( final ConfigureEvent configureEvent ) {
        Log.v("protected void addCursorsChangeIfModified(configureEvent='", configureEvent, "')");
    }

    protected abstract String getNodeValue();

    protected abstract String getWidgetValue();

    /**
     * Supplies the VALUE attribute sent when the widget value changed. Overrides can transform the
     * widget text before sending.
     */
    protected String getValueToSend() {
        return getWidgetValue();
    }

    /**
     * A null value node turns off both send...IfModified methods. sendValue does not check it.
     */
    protected IValueNode getValueNode() {
        return null;
    }

    @Override
    public final void sendKeyEvent( final AbstractNode node, final KeyEvent keyEvent ) {
        Log.v("public void sendKeyEvent(node='", node, "', keyEvent='", keyEvent, "')");

        final com.torberex.gma.client.userevents.KeyEvent keyEventToSend = new com.torberex.gma.client.userevents.KeyEvent(node, keyEvent);

        sendValueAndCursorsIfModified();
        keyEventToSend.fire();
    }

    protected void sendValue( final String value ) {
        Log.v("protected void sendValue(value='", value, "')");

        final ConfigureEvent configureEvent = new ConfigureEvent(getValueNode());
        configureEvent.add(AbstractNode.AttributeType.VALUE, value);
        configureEvent.fire();
    }

    /**
     * Compares the widget value with the node value and adds cursors through the hook. The event
     * fires only when something was added, so an unchanged value with no cursor change sends
     * nothing.
     */
    public void sendValueAndCursorsIfModified() {
        Log.v("public void sendValueAndCursorsIfModified()");

        if (getValueNode() != null) {
            final ConfigureEvent configureEvent = new ConfigureEvent(getValueNode());

            if (hasWidgetValueChanged(this.getNodeValue())) {
                configureEvent.add(AbstractNode.AttributeType.VALUE, this.getValueToSend());
            }
            addCursorsChangeIfModified(configureEvent);
            if (!configureEvent.isEmpty()) {
                configureEvent.fire();
            }
        }
    }

    /**
     * This one sends a value only if it is different than given one, and not the value of the view because they can get different
     */
    public void sendValueAndCursorIfModified(String value){
        Log.v("public void sendValueAndCursorsIfModified(value='", value, "')");

        if (getValueNode() != null) {
            final ConfigureEvent configureEvent = new ConfigureEvent(getValueNode());

            // Compares the widget value with the given value and sends the given value, not the
            // widget's own text.
            if (hasWidgetValueChanged(value)) {
                configureEvent.add(AbstractNode.AttributeType.VALUE, value);
            }
            addCursorsChangeIfModified(configureEvent);
            if (!configureEvent.isEmpty()) {
                configureEvent.fire();
            }
        }
    }

    /**
     * A null widget value counts as unchanged. A non-null widget value against a null node value
     * counts as changed, because equals(null) is false.
     */
    public boolean hasWidgetValueChanged() {
        final String value = this.getWidgetValue();

        return value != null && !value.equals(this.getNodeValue());
    }

    public boolean hasWidgetValueChanged(final String valueToTest) {
        final String value = this.getWidgetValue();

        return value != null && !value.equals(valueToTest);
    }

    /**
     * Get the dialog for which -if any- the last touched node belongs
     * @return the ActionNode of the dialog
     */
    public ActionNode getDialogTouchedNode(AbstractNode node) {
        // Returns null when the node has no WindowNode ancestor.
        final WindowNode windowNode = node.getAncestor(WindowNode.class);
        if (windowNode != null) {
            return windowNode.getDialogTouchedNode();
        }
        return null;
    }

    public abstract void registerDialogTouchedListener();

    /**
     * Resets the cursor to the beginning (pos 0)
     *
     * @param editText
     *            editText
     */
    void resetCursor(final EditText editText) {
        Log.v("protected void resetCursor(editText='", editText, "')");

        editText.setSelection(0, 0);
    }

    /** Sets the cursor or the selection to the given positions
     *
     * @param editText
     * @param cursor
     * @param cursor2
     */
    void handleCursor(final EditText editText, final int cursor, final int cursor2) {
        Log.v("protected void handleCursor(editText='", editText, "', cursor='", cursor, "', cursor2='", cursor2, "')");

        // The caret is hidden while the selection changes and shown again afterwards.
        editText.setCursorVisible(false);

        final Editable editable = editText.getText();
        // cursor 0 with cursor2 −1 selects all, so "abc" gives 0..3. cursor2 above cursor and
        // within the length selects a range, so (1,3) on "abcd" selects "bc". Otherwise the caret
        // goes to cursor if it is within the length, and the selection is left alone if it is not.
        if ((cursor2 == -1) && (cursor == 0)) {
            // Select all
            editText.setSelection(0, editable.toString().length());
        } else if ( (cursor2 > cursor) && (editable.toString().length() >= cursor2) ){
            // Select between cursor and cursor2
            editText.setSelection(cursor, cursor2);
        } else {
            // No selection (= cursor at given location)
            if (editable.length() >= cursor) {
                editText.setSelection(cursor);
            }
        }

        editText.setCursorVisible(true);
    }

    /**
     * A node with a dialog type is editable only when active and in an INPUT, INPUT_ARRAY or
     * CONSTRUCT dialog. A node without one needs only to be active.
     */
    protected boolean isEditable( final IValueContainerNode valueNode ) {
        if (valueNode.hasAuiDialogType()) {
            return valueNode.isAuiActive() && (valueNode.getAuiDialogType() == AbstractNode.DialogType.INPUT || valueNode.getAuiDialogType() == AbstractNode.DialogType.INPUT_ARRAY ||
                                                valueNode.getAuiDialogType() == AbstractNode.DialogType.CONSTRUCT);
        }

        return valueNode.isAuiActive();
    }

    public void onFocusedChanged( final boolean hasFocus ) {
        Log.v("public void onFocused()");

        final View view = getView();

        // Gaining focus hides the soft keyboard for spinner-edit, checkbox and list widgets or a
        // disabled view. getView() must not be null here.
        if (hasFocus && (view instanceof FSpinnerEditText || view instanceof CheckBox || view instanceof GeneroListView || !view.isEnabled())) {
            ActivityHelper.hideSoftKeyboard(getActivity());
        }
    }

    /**
     * Called when focus came from a replayed touch. By default it behaves like onFocusedChanged,
     * and subclasses can override it to tell the two cases apart.
     */
    public void onFocusedChangedByMotionEvent( final boolean hasFocus ) {
        Log.v("public void onFocusedChangedByMotionEvent()");
        onFocusedChanged(hasFocus);
    }

    String replaceNumericSeparators( final String value, final String toReplaceDecimalSep, final AbstractNode.VarType varType ) {
        Log.v("public replaceNumericSeparators(value='", value, "', toReplaceDecimalSep='", toReplaceDecimalSep, "', varType='", varType, "')");

        // An empty value is returned as it is, and value must not be null.
        if (value.isEmpty()) {
            return value;
        }

        String editedEditText = value;
        // Integer types are returned unchanged. For other types only the first '.' or ',' becomes
        // toReplaceDecimalSep, so "1.234,5" with "," gives "1,234,5". The separator is a regex
        // replacement string, so '$' or '\' in it are special.
        if (varType == AbstractNode.VarType.SMALLINT || varType == AbstractNode.VarType.INTEGER || varType == AbstractNode.VarType.BIGINT) {
            // Nothing to do here -> no decimal separator
        } else {
            editedEditText = value.replaceFirst("([,.])", toReplaceDecimalSep);
        }

        return editedEditText;
    }

    /**
     * Plain copy of the touch fields that setFocus needs, so the MotionEvent object itself is not
     * kept after dispatch.
     */
    private static class MotionEventData {

        public final float x;
        public final float y;
        public final int meta;
        final long downTime;
        final long eventTime;

        MotionEventData( final float x, final float y, final int meta, final long eventTime, final long downTime ) {
            this.x = x;
            this.y = y;
            this.meta = meta;
            this.eventTime = eventTime;
            this.downTime = downTime;
        }

        @Override
        public String toString() {
            return "{ X: '" + this.x + "'; Y: '" + this.y + "'; META: '" + this.meta + "'; eventTime: '" + this.eventTime + "'; downTime: '" + this.downTime + "'; }";
        }
    }
}
