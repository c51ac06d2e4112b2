/*
 * Holds one background action node. Its five AUI attributes arrive as strings through
 * setAttribute, are kept as typed fields each paired with a presence flag, and are turned back
 * into strings by getAttribute. onAdded picks a timer or idle controller from the "isTimer" value
 * known at that moment, so that attribute must be set before onAdded to take effect. The name
 * attribute serves as action name, qualified name and action text for the background action
 * interface.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractIdleActionController;
import com.torberex.gma.client.controllers.IdleActionController;
import com.torberex.gma.client.controllers.TimerActionController;
import com.torberex.gma.core.android.Log;

public final class IdleActionNode extends AbstractNode implements
        IBackgroundActionNode {

    /**
     * Attributes this node handles itself; getAttributeTypes returns this same static array for
     * every instance.
     */
    private static final AttributeType[] mAttributeTypes = new AttributeType[] {
            AttributeType.HIDDEN, AttributeType.NAME, AttributeType.TAG,
            AttributeType.TIMEOUT, AttributeType.IS_TIMER };

    /**
     * Defaults reported by the getters and getAttribute while the matching attribute was never
     * set; the has flags below tell such a default apart from an explicitly sent value, and
     * nothing in this class resets them to false.
     */
    private Visibility mAuiHidden = Visibility.VISIBLE;
    private String mAuiName = "";
    private String mAuiTag = "";
    private int mAuiTimeout = 0;
    private boolean mAuiIsTimer = false;

    private boolean mHasAuiHidden = false;
    private boolean mHasAuiName = false;
    private boolean mHasAuiTag = false;
    private boolean mHasAuiTimeout = false;
    private boolean mHasAuiIsTimer = false;

    /**
     * Null until onAdded runs, which is the only place it is assigned.
     */
    private AbstractIdleActionController mIdleActionController;

    public IdleActionNode(Application app, int id, AbstractNode parent) {
        super(app, id, parent);
        Log.v("public IdleActionNode(app='", app, "', idRef='", id, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.IDLE_ACTION;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr) {
        // The five own attributes answer from their presence flags; any other type is left to the
        // superclass.
        switch (attr) {
            case HIDDEN:
                return mHasAuiHidden;
            case NAME:
                return mHasAuiName;
            case TAG:
                return mHasAuiTag;
            case TIMEOUT:
                return mHasAuiTimeout;
            case IS_TIMER:
                return mHasAuiIsTimer;
            default:
                return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr) {
        switch (attr) {
            case HIDDEN:
                // Values come back in string form: timeout through Integer.toString and isTimer as
                // "1" or "0", so an isTimer stored from "5" reads back as "1".
                return mAuiHidden.getDvmName();
            case NAME:
                return mAuiName;
            case TAG:
                return mAuiTag;
            case TIMEOUT:
                return Integer.toString(mAuiTimeout);
            case IS_TIMER:
                return mAuiIsTimer ? "1" : "0";
            default:
                return super.getAttribute(attr);
        }
    }

    @Override
    public void setAttribute(AttributeType attr, String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        // Each case parses first and raises its flag after, so a non-numeric timeout or isTimer
        // string makes Integer.parseInt throw NumberFormatException before the flag is set or the
        // superclass call is reached. Unlisted types reach only the superclass call.
        switch (attr) {
            case HIDDEN:
                mAuiHidden = Visibility.fromDvmName(value);
                mHasAuiHidden = true;
                break;
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
            case TIMEOUT:
                mAuiTimeout = Integer.parseInt(value);
                mHasAuiTimeout = true;
                break;
            case IS_TIMER:
                // Any nonzero integer counts as true: "0" gives false, while "1" or "-3" give
                // true.
                mAuiIsTimer = Integer.parseInt(value) != 0;
                mHasAuiIsTimer = true;
                break;
        }
        // Runs for every type, including the five handled above, after the local fields are
        // updated.
        super.setAttribute(attr, value);
    }

    /**
     * AUI "hidden" attribute
     */
    public final Visibility getAuiHidden() {
        return mAuiHidden;
    }

    /**
     * AUI "name" attribute
     */
    public final String getAuiName() {
        return mAuiName;
    }

    /**
     * AUI "tag" attribute
     */
    public final String getAuiTag() {
        return mAuiTag;
    }

    /**
     * AUI "timeout" attribute
     */
    public final int getAuiTimeout() {
        return mAuiTimeout;
    }

    /**
     * AUI "isTimer" attribute
     */
    public final boolean isAuiTimer() {
        return mAuiIsTimer;
    }

    /**
     * Returns whether or not the corresponding "hidden" AUI attribute exists
     */
    public final boolean hasAuiHidden() {
        return mHasAuiHidden;
    }

    /**
     * Returns whether or not the corresponding "name" AUI attribute exists
     */
    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    /**
     * Returns whether or not the corresponding "tag" AUI attribute exists
     */
    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }

    /**
     * Returns whether or not the corresponding "timeout" AUI attribute exists
     */
    public final boolean hasAuiTimeout() {
        return mHasAuiTimeout;
    }

    /**
     * Returns whether or not the corresponding "isTimer" AUI attribute exists
     */
    public final boolean hasAuiIsTimer() {
        return mHasAuiIsTimer;
    }

    @Override
    public final void onAdded() {
        Log.v("public void onAdded()");
        // The controller is fixed here: isAuiTimer true gives a TimerActionController, otherwise
        // an IdleActionController; a later isTimer change does not replace it.
        if( isAuiTimer() ){
            this.mIdleActionController=new TimerActionController(this);
        }else{
            this.mIdleActionController=new IdleActionController(this);
        }
    }

    @Override
    public AbstractIdleActionController getController() {
        return this.mIdleActionController;
    }

    @Override
    public boolean hasActionName(){
        return mHasAuiName;
    }
    
    @Override
    public String getActionName() {
        return mAuiName;
    }

    @Override
    public String getQualifiedActionName() {
        return mAuiName;
    }

    @Override
    public String getActionText() {
        return mAuiName;
    }

    @Override
    public boolean hasActionText() {
        // No separate text is reported because getActionText just returns the name.
        return false;   // the action text is the name value
    }

    @Override
    public boolean isActionActive() {
        // Always active; no attribute of this node affects it.
        return true;
    }
    
}
