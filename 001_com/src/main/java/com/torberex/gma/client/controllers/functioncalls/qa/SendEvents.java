/*
 * Parses a JSON array of QA event descriptions into IEvent objects and queues them on the current
 * Application through addQASendEvent, returning how many were queued. Each entry's eventType
 * selects the kind. Keystroke text is split by parseKeySequence into one Keystroke per run of
 * plain text or bracketed special key. Mouse buttons, wheel, scroll, sleep and wait entries become
 * MouseClick, Wheel, Scroll, Sleep and Wait. Nothing acts at parse time: each dispatch later
 * resolves its target through the NodesManager, walking from the referenced node up to the first
 * ancestor with a controller, and drives that controller or its view.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.Application;
import com.torberex.gma.client.NodesManager;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.ActionBarMenuActionController;
import com.torberex.gma.client.controllers.ICompletableController;
import com.torberex.gma.client.controllers.IDialogContainer;
import com.torberex.gma.client.controllers.NavigatorDialogController;
import com.torberex.gma.client.controllers.PageController;
import com.torberex.gma.client.controllers.ScrollGridController;
import com.torberex.gma.client.controllers.TableController;
import com.torberex.gma.client.controllers.TopMenuCommandController;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.IActionNode;
import com.torberex.gma.client.model.MenuActionNode;
import com.torberex.gma.client.model.TableNode;
import com.torberex.gma.client.model.TopMenuCommandNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.widgets.AlertDialog;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ViewHelper;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add messages into the application's QA event queue.
 * The messages input are JSON object representing the message to execute later.
 */
@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal"})
public class SendEvents extends AbstractFunctionCall {

    // Unit of queued QA work; dispatch acts on the UI state at the moment it runs, not on the
    // state when the event was parsed.
    public interface IEvent {
        void dispatch();
    }

    private class MouseClick implements IEvent {

        /**
         * Press length handed to ViewHelper.clickOnView for every simulated click in this class.
         */
        private static final int PRESS_DURATION_MILLIS = 500;
        /**
         * Prefix of a sub-part name that targets a completer popup row; the row number follows the
         * last SPLITTER, as in COMPLETER_POPUP_3.
         */
        private final String COMPLETER_POPUP = "COMPLETER_POPUP";
        private final String SPLITTER = "_";

        /**
         * Node id looked up in the NodesManager at dispatch time; mSubIdRef and mSubPart come from
         * the event's supName and name and pick a view inside the controller, while mButton is 1,
         * 2 or 3.
         */
        int mIdRef;
        String mSubIdRef;
        int mButton;
        String mSubPart;

        public MouseClick(int idRef, String subIdRef, int button, String subPart) {
            Log.v("public MouseClick(idRef='",idRef,"', subIdRef='",subIdRef,"', button='",button,"', subPart='",subPart,"')");
            mIdRef = idRef;
            mButton = button;
            mSubIdRef = subIdRef;
            mSubPart = subPart;
        }

        @Override
        public void dispatch() {
            AbstractNode node = getNodesManager().getNode(mIdRef);
            if (node != null) {
                // Walk up to the first node that has a controller
                AbstractNode controllerNode = node;
                while (controllerNode != null && controllerNode.getController() == null)
                    controllerNode = controllerNode.getParent();
                if (controllerNode != null) {
                    AbstractController controller = controllerNode.getController();
                    // Branch order matters: menu, top-menu, navigator-dialog and page controllers
                    // each use their own click path, and only the remaining controllers reach the
                    // generic getView(mSubIdRef, mSubPart) click.
                    if (controller instanceof ActionBarMenuActionController) {
                        ((ActionBarMenuActionController)controller).onMenuItemClick((MenuItem)controller.getComponent());
                    } else if (controller instanceof TopMenuCommandController) {
                        TopMenuCommandController topMenuController = (TopMenuCommandController)controller;
                        topMenuController.onMenuItemClick(topMenuController.getMenuItem());
                    } else if (controller instanceof NavigatorDialogController) {
                        // Under a navigator dialog only action nodes fire an ActionEvent; any
                        // other node under such a controller is ignored.
                        if (node instanceof IActionNode) {
                            // AlertDialogClick
                            new ActionEvent((IActionNode)node).fire();
                        }
                    }
                    else if (controller instanceof PageController) {
                        // A page is clicked through its tab view, not through its content view.
                        ViewHelper.clickOnView(((PageController)controller).getTabView(), PRESS_DURATION_MILLIS, mButton);
                    } else {
                        if (controller instanceof ICompletableController) {
                            ICompletableController completableController = (ICompletableController)controller;
                            if (completableController.getCompleterController() != null) {
                                // A COMPLETER_POPUP sub-part is only treated as a popup row when
                                // the controller has a completer; without one the name is passed
                                // to getView like any other.
                                if (mSubPart.startsWith(COMPLETER_POPUP)) {
                                    String[] subPartTab = mSubPart.split(SPLITTER);
                                    // The row is 1-based in the event name and 0-based for
                                    // performItemClick: COMPLETER_POPUP_3 splits on '_' into
                                    // COMPLETER, POPUP and 3, and item 2 is clicked.
                                    String index = subPartTab[subPartTab.length-1];
                                    try {
                                        completableController.getCompleterController().getPopup().performItemClick(Integer.valueOf(index)-1);
                                    } catch (NoSuchFieldException nsfe) {
                                        raiseError("COMPLETER POPUP: no such field or illegal access exception: " + nsfe);
                                    } catch (IllegalAccessException iae) {
                                        raiseError("COMPLETER POPUP: Illegal access exception: " + iae);
                                    } catch (NumberFormatException nfe) {
                                        raiseError("Completer popup item click should have the following subname: COMPLETER_POPUP_1, COMPLETER_POPUP_2, ...: " + nfe);
                                    }
                                } else {
                                    ViewHelper.clickOnView(controller.getView(mSubIdRef, mSubPart), PRESS_DURATION_MILLIS, mButton);
                                }
                            } else {
                                ViewHelper.clickOnView(controller.getView(mSubIdRef, mSubPart), PRESS_DURATION_MILLIS, mButton);
                            }
                        } else {
                            ViewHelper.clickOnView(controller.getView(mSubIdRef, mSubPart), PRESS_DURATION_MILLIS, mButton);
                        }
                    }
                }
            } else {
                // A missing node is only logged; nothing is clicked and no error is raised.
                Log.e("[CLIENT][CONTROLLER] Unable to find node '",mIdRef,"'");
            }
        }
    }

    // Holds a duration that dispatch itself does not act on; the value is exposed through
    // getDuration. Being public and static, it can be built without a SendEvents instance.
    public static class Sleep implements IEvent {
        int mDuration;

        public Sleep(int duration) {
            Log.v("public Sleep(duration='",duration,"')");
            mDuration = duration;
        }

        public int getDuration() {
            return mDuration;
        }

        @Override
        public void dispatch() {
            // Do nothing by default
        }
    }

    // Waits for a completer popup to appear; dispatch blocks the thread it runs on while it polls.
    private class Wait implements IEvent {
        int mIdRef;
        String mWidgetType;
        String mName;
        String mSupName;

        public Wait(int idRef, String widgetType, String name, String supName) {
            Log.v("public Wait(idRef='",idRef,"', widgetType='",widgetType,"', name='",name,"', supName='",supName,"')");
            mIdRef = idRef;
            mWidgetType = widgetType;
            mName = name;
            mSupName = supName;
        }

        @Override
        public void dispatch() {
            AbstractNode node = getNodesManager().getNode(mIdRef);
            // A missing node, or one with no controlling ancestor, is ignored without logging.
            while (node != null && node.getController() == null)
                node = node.getParent();
            if (node != null) {
                AbstractController controller = node.getController();
                // Only completable controllers are waited on; for any other controller the event
                // returns at once.
                if (controller instanceof ICompletableController) {
                    // Wait until the popup is showing, for at most 5 seconds
                    for (int cpt = 0; cpt < 5 && !((ICompletableController)controller).getEdit().isPopupShowing(); cpt++)
                        try {
                            // The popup is checked before each one-second sleep, so a popup
                            // already showing ends the wait immediately, while one that appears
                            // mid-sleep is noticed up to a second late.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Log.e("[CLIENT][CONTROLLER] Interrupted: should never happens"+e);
                        }
                }
            }
        }
    }

    // Drives a wheel in the dialog owned by the target controller; mAction is the upper-cased
    // WHEELUP or WHEELDOWN from the event type, and mWheelId comes from the event's name.
    private class Wheel implements IEvent {
        int mIdRef;
        String mWheelId;
        String mSubIdRef;
        String mAction;

        public Wheel(int idRef, String subIdRef, String wheelId, String action) {
            Log.v("public Wheel(idRef='",idRef,"', subIdRef='",subIdRef,"', wheelId='",wheelId,"', action='",action,"')");
            mIdRef = idRef;
            mWheelId = wheelId;
            mSubIdRef = subIdRef;
            mAction = action;
        }

        @Override
        public void dispatch() {
            AbstractNode node = getNodesManager().getNode(mIdRef);
            if (node != null) {
                while (node != null && node.getController() == null)
                    node = node.getParent();
                if (node != null) {
                    AbstractController controller = node.getController();
                    // Only controllers that hold a dialog react; under any other controller the
                    // event does nothing.
                    if (controller instanceof IDialogContainer) {
                        AlertDialog dialog = ((IDialogContainer) controller).getDialog();
                        if (dialog != null) {
                            try {
                                // A numeric id selects the wheel through the int overload; text
                                // that parseInt rejects is passed to the String overload.
                                dialog.interactWithWheel(Integer.parseInt(mWheelId), mAction);
                            } catch(NumberFormatException nfe) {
                                dialog.interactWithWheel(mWheelId, mAction);
                            }
                        } else {
                            Log.e("[CLIENT][CONTROLLER] Dialog is not showing");
                        }
                    }
                }
            } else {
                Log.e("[CLIENT][CONTROLLER] Unable to find node '",mIdRef, "'");
            }
        }
    }

    // mScrollValue is the text after the first non-word character of the event type, e.g.
    // SCROLL:120 gives 120; the node id comes from the event's argument.
    private class Scroll implements IEvent {
        int mIdRef;
        String mScrollValue;
        String mWheelId;
        String mSubIdRef;
        String mAction;

        public Scroll(int idRef, String scrollValue, String subIdRef, String wheelId, String action) {
            Log.v("public Scroll(idRef='",idRef,"', scrollValue='",scrollValue,"', subIdRef='",subIdRef,"', wheelId='",wheelId,"', action='",action,"')");
            mIdRef = idRef;
            mScrollValue = scrollValue;
            mWheelId = wheelId;
            mSubIdRef = subIdRef;
            mAction = action;
        }

        @Override
        public void dispatch() {
            AbstractNode node = getNodesManager().getNode(mIdRef);
            if (node != null) {
                while (node != null && node.getController() == null)
                    node = node.getParent();
                if (node != null) {
                    AbstractController controller = node.getController();
                    // Tables and scroll grids move their row offset to the value; any other
                    // controller's view is scrolled vertically to that pixel position with x kept
                    // at 0.
                    if (controller instanceof TableController) {
                        ((TableController)controller).onOffsetChanged(Integer.parseInt(mScrollValue));
                    } else if (controller instanceof ScrollGridController) {
                        ((ScrollGridController)controller).onOffsetChanged(Integer.parseInt(mScrollValue));
                    } else {
                        controller.getView().scrollTo(0, Integer.parseInt(mScrollValue));
                    }
                }
            } else {
                Log.e("[CLIENT][CONTROLLER] Unable to find node '",mIdRef, "'");
            }
        }
    }

    // Wraps one KeyEvent built by parseKeySequence; the target is whichever node has focus when
    // dispatch runs, not a node named in the event.
    private class Keystroke implements IEvent {
        KeyEvent mEvent;

        Keystroke(KeyEvent event) {
            Log.v("public Keystroke(event='",event,"')");
            mEvent = event;
        }

        @Override
        public void dispatch() {
            AbstractNode node = getApplication().getUserInterfaceNode().getFocusedNode();
            AbstractController controller = node.getController();
            // Action, menu-action and top-menu-command nodes always get keys through their
            // controller, never through a view.
            if (node instanceof ActionNode || node instanceof MenuActionNode || node instanceof TopMenuCommandNode) {
                controller.sendKeyEvent(node, mEvent);
            } else if (node instanceof TableNode && controller instanceof TableController) {
                TableController tableController = (TableController)controller;
                // Text typed while a table's filter is expanded goes into the filter; a key with
                // no characters, such as an arrow, still goes to the table controller.
                if (tableController.isFilterExpanded() && mEvent.getCharacters()!=null) {
                    tableController.typeInFilter(mEvent);
                } else {
                    controller.sendKeyEvent(node,mEvent);
                }
            } else {
                View rootView = controller.getView();
                // With no root view the key is dropped without logging.
                if (rootView != null) {
                    // Function keys F1 to F12 aimed at a WebView skip the view and are sent
                    // through the controller.
                    boolean isFunctionKey = rootView instanceof WebView && mEvent.getKeyCode() >= KeyEvent.KEYCODE_F1 && mEvent.getKeyCode() <= KeyEvent.KEYCODE_F12;
                    // try to reach view first, and then dispatch directly from the controller if we fail
                    if (!isFunctionKey && rootView.isEnabled()) {
                        if (mEvent.getKeyCode()==KeyEvent.KEYCODE_UNKNOWN) { // unknown key can be a character such as "*", try to split the unknown stream to keydown and keyup for each character
                            char[] chars = mEvent.getCharacters().toCharArray();
                            KeyEvent[] keyEvents = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(chars);
                            // getEvents returns null when the virtual keyboard map cannot produce
                            // the characters, and then the whole text event goes to the
                            // controller; "ab" otherwise becomes four events, down and up for a,
                            // then down and up for b.
                            if (keyEvents != null) {
                                for (KeyEvent keyEvent : keyEvents) {
                                    rootView.dispatchKeyEvent(keyEvent);
                                }
                            } else {
                                controller.sendKeyEvent(node, mEvent);
                            }
                        } else {
                            // false means no view consumed the key, so it is resent through the
                            // controller; true ends the dispatch.
                            boolean res = rootView.dispatchKeyEvent(mEvent);
                            if (!res) {
                                Log.w("Send key '" + KeyEvent.keyCodeToString(mEvent.getKeyCode()) + "' from the controller, not from the view");
                                controller.sendKeyEvent(node, mEvent);
                            }
                        }
                    } else {
                        // Reached for WebView function keys and for disabled views.
                        Log.w("Send key '" + KeyEvent.keyCodeToString(mEvent.getKeyCode()) + "' from the controller, not from the view");
                        controller.sendKeyEvent(node, mEvent);
                    }
                }
            }
        }
    }

    public SendEvents() {
        // Default constructor
    }

    // Expects exactly one argument, a JSON array string whose objects hold eventType plus,
    // depending on the type, argument, name, supName or widgetType. Entries are queued in array
    // order while parsing, so a JSONException from a later entry, such as a missing key, raises an
    // error after earlier entries were already queued.
    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='",args,"')");
        if (args.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }
        try {
            int nbEvents = 0;
            String json = (String)args[0]; // json array of events
            JSONArray events = new JSONArray(json);
            Application application = getApplication();

            for (int idx = 0; idx < events.length(); idx++) {
                JSONObject event = events.getJSONObject(idx);
                String modifierStr = event.getString("eventType");
                // Splitting on non-word characters keeps the type word first and any parameter
                // after it, so "scroll:120" gives scroll and 120; upper-casing with Locale.US
                // makes type matching case-insensitive.
                String subTypes[] = modifierStr.split("\\W"); // get the event type
                if(subTypes[0]!=null) {
                    modifierStr = subTypes[0].toUpperCase(Locale.US);
                    if (modifierStr.equals("KEYSTROKE")) {
                        // One keystroke entry can expand into several queued events, so its count
                        // is added instead of 1.
                        int keystrokeCount = parseKeySequence(event.getString("argument"));
                        nbEvents += keystrokeCount;
                    } else if (modifierStr.equals("1") || // button 1
                            modifierStr.equals("2") || // button 2
                            modifierStr.equals("3") || // button 3
                            modifierStr.equalsIgnoreCase("left")) {
                        // Buttons 1 to 3 are used as given and LEFT, the upper-cased "left",
                        // becomes button 1; argument is the node id and name selects the sub-part.
                        application.addQASendEvent(new MouseClick(event.getInt("argument"),
                                event.getString("supName"),
                                modifierStr.equalsIgnoreCase("left") ? 1 : Integer.parseInt(modifierStr),
                                event.getString("name")));
                        nbEvents++;
                    } else if (modifierStr.equals("WHEELUP") || modifierStr.equals("WHEELDOWN")) {
                        application.addQASendEvent(new Wheel(event.getInt("argument"),
                                event.getString("supName"),
                                event.getString("name"),
                                modifierStr));
                        nbEvents++;
                    } else if (modifierStr.equals("SCROLL")) {
                        // The scroll amount comes from the event type itself, since argument holds
                        // the node id.
                        application.addQASendEvent(new Scroll(event.getInt("argument"),
                                subTypes[1],
                                event.getString("supName"),
                                event.getString("name"),
                                modifierStr));
                        nbEvents++;
                    } else if (modifierStr.equals("SLEEP")) {
                        application.addQASendEvent(new Sleep(event.getInt("argument")));
                        nbEvents++;
                    } else if (modifierStr.equals("WAIT")) {
                        application.addQASendEvent(new Wait(event.getInt("argument"),
                                event.getString("widgetType"),
                                event.getString("name"),
                                event.getString("supName")));
                        nbEvents++;
                    } else {
                        // Unknown types are logged and not counted, so the returned total can be
                        // smaller than the array length.
                        Log.d("[CLIENT][CONTROLLER] QA: event not handled yet:  ",event);
                    }
                } else {
                    Log.d("[CLIENT][CONTROLLER] EventType is null, skipping event ", event);
                }
            }

            StringBuilder log = new StringBuilder();
            log.append("QA: sendEvents");
            for (Object arg : args) {
                log.append(" ").append(arg);
            }
            Log.d(log.toString());
            returnValues(nbEvents);
        } catch (JSONException e) {
            // JSON parse errors and missing keys are reported as a raised error instead of a
            // return value.
            raiseError(e.getMessage());
        }
    }

    /**
     * Splits a key sequence into keystroke events and returns the number of events queued
     */
    private int parseKeySequence(String keySequence) {
        Log.v("private int parseKeySequence(keySequence='",keySequence,"')");
        Log.d("[CLIENT][CONTROLLER] QA: generate key event: ", keySequence);
        // A '<' closes any plain text gathered so far into one characters event, text up to '>' is
        // a special key name, and trailing text becomes a final characters event: "ab<ctrl-c>d"
        // queues "ab", Ctrl+C and "d" and returns 3.
        int nbEvents = 0;
        Application application = getApplication();
        String part = "";
        // loop on keystrokes
        for (int idx = 0; idx < keySequence.length(); ++idx) {
            char keyStroke = keySequence.charAt(idx);
            switch (keyStroke) {
                case '<':
                    // Empty text, as between "<x><y>", queues nothing, so adjacent special keys
                    // produce no empty events.
                    if (!part.equals("")) {
                        application.addQASendEvent(new Keystroke(new KeyEvent(0L, part, 0, 0)));
                        part = "";
                        nbEvents++;
                    }
                    break;
                case '>':
                    // A name that yields no key, such as the modifier-only CTRL-SHIFT, is dropped
                    // and not counted; a '>' with no '<' before it treats all text so far as a key
                    // name.
                    KeyEvent event = constructSpecialKeyEvent(part);
                    if (event != null) {
                        application.addQASendEvent(new Keystroke(event));
                        nbEvents++;
                    }
                    part = "";
                    break;
                default:
                    part += keyStroke;
                    break;
            }
        }
        if (!part.equals("")) {
            KeyEvent event = new KeyEvent(0L, part, 0, 0);
            application.addQASendEvent(new Keystroke(event));
            nbEvents++;
        }
        return nbEvents;
    }

    // Upper-cases the name, then either combines modifiers with one key or maps a single name.
    // "ctrl-c" splits on '-' or '+' into CTRL and C, giving META_CTRL_ON with KEYCODE_C; when
    // several non-modifier parts appear, the last one wins.
    private KeyEvent constructSpecialKeyEvent(String keySequence) {
        Log.v("private KeyEvent constructSpecialKeyEvent(keySequence='",keySequence,"')");
        String keySequenceUpper = keySequence.toUpperCase(Locale.US);
        KeyEvent keyEvent;
        if(keySequenceUpper.contains("-") || keySequenceUpper.contains("+")) {
            String[] tab = keySequenceUpper.split("[-+]");
            int key = 0;
            int meta = 0;
            for(String s : tab) {
                if(s.equals("CTRL") || s.equals("CONTROL")) {
                    meta |= KeyEvent.META_CTRL_ON;
                } else if(s.equals("SHIFT")) {
                    meta |= KeyEvent.META_SHIFT_ON;
                } else if(s.equals("ALT")) {
                    meta |= KeyEvent.META_ALT_ON;
                } else {
                    key = stringToKeyCode(s);
                }
            }
            // A combination without any recognised key returns null, which parseKeySequence skips.
            if(key != 0) {
                keyEvent = new KeyEvent(0L, 0L, KeyEvent.ACTION_MULTIPLE, key, 0, meta);
            } else {
                keyEvent = null;
            }
        } else {
            // A single name with no key code becomes a characters event of the upper-cased text,
            // so "<abc>" types ABC.
            int special = stringToKeyCode(keySequenceUpper);
            if(special == 0) {
                keyEvent = new KeyEvent(0L, keySequenceUpper, 0, 0);
            } else {
                keyEvent = new KeyEvent(KeyEvent.ACTION_MULTIPLE, special);
            }
        }
        return keyEvent;
    }

    /**
     * Returns the key code matching the key name, or 0 when the name is unknown
     */
    private int stringToKeyCode(String key) {

        // Named keys map to Android codes first; anything else is tried as a KEYCODE_ constant
        // name, so F5 resolves to KEYCODE_F5 and an unmatched name yields KEYCODE_UNKNOWN, which
        // is 0.
        Log.v("private int stringToKeyCode(key='",key,"')");
        int keyCode;
        if(key.equals("DOWN")) {
            keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
        } else if(key.equals("LEFT")) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else if(key.equals("UP")) {
            keyCode = KeyEvent.KEYCODE_DPAD_UP;
        } else if(key.equals("RIGHT")) {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else if(key.equals("BACKSPACE")) {
            keyCode = KeyEvent.KEYCODE_DEL;
        } else if(key.equals("DELETE") || key.equals("DEL")) {
            keyCode = KeyEvent.KEYCODE_FORWARD_DEL;
        } else if(key.equals("PAGEUP")) {
            keyCode = KeyEvent.KEYCODE_PAGE_UP;
        } else if(key.equals("PAGEDOWN")) {
            keyCode = KeyEvent.KEYCODE_PAGE_DOWN;
        } else if(key.equals("HOME")) {
            keyCode = KeyEvent.KEYCODE_MOVE_HOME;
        } else if(key.equals("RETURN")) {
            keyCode = KeyEvent.KEYCODE_ENTER;
        } else if(key.equals("ESC")) {
            keyCode = KeyEvent.KEYCODE_ESCAPE;
        } else if(key.equals("END")) {
            keyCode = KeyEvent.KEYCODE_MOVE_END;
        } else {
            keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        }
        return keyCode;
    }

    // Resolves the application from the current activity on each call, so events dispatched later
    // act on whichever application is current at that time.
    private Application getApplication() {
        return ((AbstractClientActivity)getCurrentActivity()).getCurrentApplication();
    }

    private NodesManager getNodesManager() {
        return getApplication().getNodesManager();
    }
}
