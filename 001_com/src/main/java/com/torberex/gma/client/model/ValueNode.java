/*
 * Models a value node with eleven attributes covering text styles, color, image, a password flag,
 * name, tag and value. Each attribute is held in a typed field with a presence flag and is parsed,
 * re-encoded and reported the same way as in TreeItemNode, with every attribute forwarded to
 * AbstractNode. onAdded obtains a line controller from an AbstractMultipleValuesContainerNode
 * ancestor, and onRemoved hands it back to that container. In between, attribute-change and style
 * callbacks are passed on to that controller, but only when one was obtained.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

import java.util.List;

public final class ValueNode extends AbstractNode implements IValueNode, IAttributeNode {
    private static final AttributeType[] mAttributeTypes = {
        AttributeType.BLINK,
        AttributeType.BOLD,
        AttributeType.COLOR,
        AttributeType.DIM,
        AttributeType.IMAGE,
        AttributeType.IS_PASSWORD,
        AttributeType.NAME,
        AttributeType.REVERSE,
        AttributeType.TAG,
        AttributeType.UNDERLINE,
        AttributeType.VALUE
    };
    private boolean mAuiBlink = false;
    private boolean mAuiBold = false;
    /**
     * Color starts as Color.BLACK, so getAttribute(COLOR) returns BLACK's getDvmName() even before
     * any COLOR attribute arrives. Only hasAuiColor distinguishes that default from an explicitly
     * set black.
     */
    private Color mAuiColor = Color.BLACK;
    private boolean mAuiDim = false;
    private String mAuiImage = "";
    private boolean mAuiIsPassword = false;
    private String mAuiName = "";
    private boolean mAuiReverse = false;
    private String mAuiTag = "";
    private boolean mAuiUnderline = false;
    private String mAuiValue = "";
    private boolean mHasAuiBlink = false;
    private boolean mHasAuiBold = false;
    private boolean mHasAuiColor = false;
    private boolean mHasAuiDim = false;
    private boolean mHasAuiImage = false;
    private boolean mHasAuiIsPassword = false;
    private boolean mHasAuiName = false;
    private boolean mHasAuiReverse = false;
    private boolean mHasAuiTag = false;
    private boolean mHasAuiUnderline = false;
    private boolean mHasAuiValue = false;

    /**
     * This stays null until onAdded finds a multiple-values container ancestor. onRemoved,
     * onSetAttributes and onUpdateStylesFromDecorationNode check it for null, so a node outside
     * such a container ignores those callbacks, while getController can return null.
     */
    private AbstractLineController mLineController;

    public ValueNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public ValueNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.VALUE;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr) {
        switch(attr) {
            case BLINK:
                return mHasAuiBlink;
            case BOLD:
                return mHasAuiBold;
            case COLOR:
                return mHasAuiColor;
            case DIM:
                return mHasAuiDim;
            case IMAGE:
                return mHasAuiImage;
            case IS_PASSWORD:
                return mHasAuiIsPassword;
            case NAME:
                return mHasAuiName;
            case REVERSE:
                return mHasAuiReverse;
            case TAG:
                return mHasAuiTag;
            case UNDERLINE:
                return mHasAuiUnderline;
            case VALUE:
                return mHasAuiValue;
            default:
                return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr)
    {
        switch(attr) {
            case BLINK: {
                // Every boolean attribute is encoded as "1" for true and "0" for false, matching
                // what setAttribute accepts back.
                String expAuiBlink = (mAuiBlink
                    ? "1"
                    : "0");

                return expAuiBlink;
            }
            case BOLD: {
                String expAuiBold = (mAuiBold
                    ? "1"
                    : "0");

                return expAuiBold;
            }
            case COLOR: {
                // The color is encoded with getDvmName, while setAttribute decodes it with
                // Color.fromDvmName.
                String expAuiColor = mAuiColor.getDvmName();

                return expAuiColor;
            }
            case DIM: {
                String expAuiDim = (mAuiDim
                    ? "1"
                    : "0");

                return expAuiDim;
            }
            case IMAGE: {
                return mAuiImage;
            }
            case IS_PASSWORD: {
                String expAuiIsPassword = (mAuiIsPassword
                    ? "1"
                    : "0");

                return expAuiIsPassword;
            }
            case NAME: {
                return mAuiName;
            }
            case REVERSE: {
                String expAuiReverse = (mAuiReverse
                    ? "1"
                    : "0");

                return expAuiReverse;
            }
            case TAG: {
                return mAuiTag;
            }
            case UNDERLINE: {
                String expAuiUnderline = (mAuiUnderline
                    ? "1"
                    : "0");

                return expAuiUnderline;
            }
            case VALUE: {
                return mAuiValue;
            }
            default:
                return super.getAttribute(attr);
        }
    }

    @Override
    public void setAttribute(AttributeType attr, String value)
    {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

        switch(attr) {
            case BLINK:
                // Any nonzero integer means true, so "3" gives true and "0" gives false.
                // Non-numeric text makes Integer.parseInt throw before the presence flag is
                // touched.
                mAuiBlink = Integer.parseInt(value) != 0;
                mHasAuiBlink = true;
                break;
            case BOLD:
                mAuiBold = Integer.parseInt(value) != 0;
                mHasAuiBold = true;
                break;
            case COLOR:
                mAuiColor = Color.fromDvmName(value);
                mHasAuiColor = true;
                break;
            case DIM:
                mAuiDim = Integer.parseInt(value) != 0;
                mHasAuiDim = true;
                break;
            case IMAGE:
                // The image, name, tag and value attributes are stored verbatim, without parsing.
                mAuiImage = value;
                mHasAuiImage = true;
                break;
            case IS_PASSWORD:
                mAuiIsPassword = Integer.parseInt(value) != 0;
                mHasAuiIsPassword = true;
                break;
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case REVERSE:
                mAuiReverse = Integer.parseInt(value) != 0;
                mHasAuiReverse = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
            case UNDERLINE:
                mAuiUnderline = Integer.parseInt(value) != 0;
                mHasAuiUnderline = true;
                break;
            case VALUE:
                mAuiValue = value;
                mHasAuiValue = true;
                break;
        }

        // Every attribute, whether or not it matched a case above, is forwarded to the base class
        // after the local copy is updated.
        super.setAttribute(attr, value);
    }

    public final boolean isAuiBlink() {
        return mAuiBlink;
    }

    public final boolean isAuiBold() {
        return mAuiBold;
    }

    @Override
    public final Color getAuiColor() {
        return mAuiColor;
    }

    public final boolean isAuiDim() {
        return mAuiDim;
    }

    public final String getAuiImage() {
        return mAuiImage;
    }

    @Override
    public final boolean isAuiIsPassword() {
        return mAuiIsPassword;
    }

    @Override
    public final String getAuiName() {
        return mAuiName;
    }

    @Override
    public final boolean isAuiReverse() {
        return mAuiReverse;
    }

    public final String getAuiTag() {
        return mAuiTag;
    }

    @Override
    public final boolean isAuiUnderline() {
        return mAuiUnderline;
    }

    @Override
    public final String getAuiValue() {
        return mAuiValue;
    }

    /**
     * Each flag is set by the matching setAttribute branch and is never cleared in this class.
     */
    public final boolean hasAuiBlink() { return mHasAuiBlink; }
    public final boolean hasAuiBold() { return mHasAuiBold; }
    public final boolean hasAuiColor() { return mHasAuiColor; }
    public final boolean hasAuiDim() { return mHasAuiDim; }
    public final boolean hasAuiImage() { return mHasAuiImage; }
    public final boolean hasAuiIsPassword() { return mHasAuiIsPassword; }
    @Override
    public final boolean hasAuiName() { return mHasAuiName; }
    public final boolean hasAuiReverse() { return mHasAuiReverse; }
    public final boolean hasAuiTag() { return mHasAuiTag; }
    public final boolean hasAuiUnderline() { return mHasAuiUnderline; }
    @Override
    public final boolean hasAuiValue() { return mHasAuiValue; }

    @Override
    public final void onAdded()
    {
        Log.v("public void onAdded()");

        // If there is no ancestor of this container type, the node gets no line controller and the
        // whole setup below is skipped.
        final AbstractMultipleValuesContainerNode containerNode = getAncestor(AbstractMultipleValuesContainerNode.class);

        if(containerNode != null) {
            // The controller the container returns for this node is kept so that attribute and
            // style changes can be routed to it and onRemoved can hand it back.
            mLineController = containerNode.addLineController(this);
            mLineController.onValueNodeAdded(this);//tell line controller that there is a value node

            // This step requires an IValueContainerNode ancestor that has an
            // AbstractDecorationNode child, because neither lookup result is checked for null
            // before use.
            AbstractDecorationNode styleProvider = getAncestor(IValueContainerNode.class).getFirstChild(AbstractDecorationNode.class);
            // The decoration node's attributes are reset first, and then the line controller is
            // asked to apply styles for this node through onUpdateStylesFromDecorationNode.
            styleProvider.resetAttributes();
            onUpdateStylesFromDecorationNode();
        }
    }

    @Override
    public AbstractLineController getController() {
        return mLineController;
    }

    @Override
    public final void onRemoved()
    {
        Log.v("public void onRemoved()");

        // Only a node that received a controller in onAdded has one to return. The container is
        // looked up again here because no reference to it is kept.
        if(mLineController != null) {
            AbstractMultipleValuesContainerNode containerNode = getAncestor(AbstractMultipleValuesContainerNode.class);

            if(containerNode != null) {
                containerNode.removeLineController(mLineController);
            }
        }
    }

    @Override
    public void onSetAttributes(List<AttributeType> attributes) {
        Log.v("public void onSetAttributes(attributes='", attributes, "')");
        // This routes through the two-argument overload with this node as the sender, so changes
        // on the value node itself reach the controller the same way as changes reported by
        // another sender.
        onSetAttributes(this, attributes);
    }

    @Override
    public void onUpdateStyles() {
        // This method only logs. Styles reach the controller through
        // onUpdateStylesFromDecorationNode instead.
        Log.v("public void onUpdateStyles()");
    }

    /**
     * Each attribute is reported to the controller separately with the original sender, and
     * invalidate is then called once for the whole batch. For example, a list [BOLD, COLOR] gives
     * two onSetAttribute calls and a single invalidate. An empty list still triggers invalidate,
     * and with no controller the whole list is ignored.
     */
    public void onSetAttributes(AbstractNode sender, List<AttributeType> attributes) {
        Log.v("public void onSetAttributes(node='", sender, "', attributes='", attributes, "')");
        if(mLineController != null) {
            for (AttributeType attr : attributes) {
                mLineController.onSetAttribute(sender, attr);
            }
            mLineController.invalidate();
        }
    }

    public void onUpdateStylesFromDecorationNode() {
        Log.v("public void onUpdateStylesFromDecorationNode()");

        if(mLineController != null) {//only when attached to a container
            // The controller receives this node itself, not the decoration node, when it applies
            // styles.
            mLineController.onUpdateStyles(this);
        }
    }
}
