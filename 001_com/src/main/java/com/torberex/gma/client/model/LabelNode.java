/*
 * Models a label in the client's node tree as thirty typed attributes, each paired with a flag
 * that records whether it was ever set. Attribute strings enter through setAttribute, which parses
 * each of the label's own types into its field, sets its flag and then always passes the pair on
 * to the superclass. getAttribute and hasAttribute read the values back as strings, with booleans
 * as "1" or "0", and send any other type to the superclass. The typed getters expose the parsed
 * values directly. onAdded decides whether the node builds its own LabelController, and the layout
 * overrides turn the size policy, width and height into grid and stack sizing values.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.LabelController;
import com.torberex.gma.core.android.Log;

/**
 * The class is final, so the setAttribute call in the constructor always runs this class's own
 * override and never a subclass's.
 */
public final class LabelNode
    extends AbstractDecorationNode
    implements IStackLayoutableNode, IAttributeNode
{
    /**
     * Lists the thirty types this node stores itself, in the same order as the cases of
     * hasAttribute, getAttribute and setAttribute. A type added here needs its own field, flag and
     * case in all three switches; otherwise those methods fall through to the superclass for it.
     * getAttributeTypes returns this shared array itself, not a copy.
     */
    private static final AttributeType[] mAttributeTypes =
        new AttributeType[] {
            AttributeType.BLINK,
            AttributeType.BOLD,
            AttributeType.CLONE_COLUMNS,
            AttributeType.CLONE_COUNT,
            AttributeType.COLOR,
            AttributeType.COLOR_CONDITION,
            AttributeType.COMMENT,
            AttributeType.DIM,
            AttributeType.FONT_PITCH,
            AttributeType.FORMAT,
            AttributeType.GRID_HEIGHT,
            AttributeType.GRID_WIDTH,
            AttributeType.HEIGHT,
            AttributeType.HIDDEN,
            AttributeType.IS_PASSWORD,
            AttributeType.JUSTIFY,
            AttributeType.NAME,
            AttributeType.POS_X,
            AttributeType.POS_Y,
            AttributeType.REVERSE,
            AttributeType.SAMPLE,
            AttributeType.SIZE_POLICY,
            AttributeType.STEP_X,
            AttributeType.STEP_Y,
            AttributeType.STYLE,
            AttributeType.TAG,
            AttributeType.TEXT,
            AttributeType.TTY_ATTR,
            AttributeType.UNDERLINE,
            AttributeType.WIDTH
        };

    /**
     * Stays null until onAdded or createController assigns it. onAdded does not assign it inside a
     * navigator window or when the parent is a value container, so getController can return null.
     */
    private LabelController mController = null;

    /**
     * Typed attribute values, each holding its default until setAttribute parses a value for it.
     * getAttribute reports the default even while the matching flag is still false, so a fresh
     * node reads GRID_WIDTH as "1", BOLD as "0" and COLOR as the name of Color.BLACK.
     */
    private boolean mAuiBlink = false;

    private boolean mAuiBold = false;

    private int mAuiCloneColumns = 0;

    private int mAuiCloneCount = 0;

    private Color mAuiColor = Color.BLACK;

    private String mAuiColorCondition = "";

    private String mAuiComment = "";

    private boolean mAuiDim = false;

    private FontPitch mAuiFontPitch = FontPitch.DEFAULT;

    private String mAuiFormat = "";

    private int mAuiGridHeight = 1;

    private int mAuiGridWidth = 1;

    private SizeAttribute mAuiHeight = new SizeAttribute();

    private Visibility mAuiHidden = Visibility.VISIBLE;

    private boolean mAuiIsPassword = false;

    private TextJustify mAuiJustify = TextJustify.LEFT;

    private String mAuiName = "";

    private int mAuiPosX = 0;

    private int mAuiPosY = 0;

    private boolean mAuiReverse = false;

    private String mAuiSample = "";

    private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;

    private int mAuiStepX = 0;

    private int mAuiStepY = 0;

    private String mAuiStyle = "";

    private String mAuiTag = "";

    private String mAuiText = "";

    private String mAuiTtyAttr = "";

    private boolean mAuiUnderline = false;

    private SizeAttribute mAuiWidth = new SizeAttribute();

    /**
     * Presence flags, one per value field above. setAttribute sets a flag only after its value
     * parsed without throwing, and nothing in this class clears one, so a flag that becomes true
     * stays true for the life of the node.
     */
    private boolean mHasAuiBlink = false;

    private boolean mHasAuiBold = false;

    private boolean mHasAuiCloneColumns = false;

    private boolean mHasAuiCloneCount = false;

    private boolean mHasAuiColor = false;

    private boolean mHasAuiColorCondition = false;

    private boolean mHasAuiComment = false;

    private boolean mHasAuiDim = false;

    private boolean mHasAuiFontPitch = false;

    private boolean mHasAuiFormat = false;

    private boolean mHasAuiGridHeight = false;

    private boolean mHasAuiGridWidth = false;

    private boolean mHasAuiHeight = false;

    private boolean mHasAuiHidden = false;

    private boolean mHasAuiIsPassword = false;

    private boolean mHasAuiJustify = false;

    private boolean mHasAuiName = false;

    private boolean mHasAuiPosX = false;

    private boolean mHasAuiPosY = false;

    private boolean mHasAuiReverse = false;

    private boolean mHasAuiSample = false;

    private boolean mHasAuiSizePolicy = false;

    private boolean mHasAuiStepX = false;

    private boolean mHasAuiStepY = false;

    private boolean mHasAuiStyle = false;

    private boolean mHasAuiTag = false;

    private boolean mHasAuiText = false;

    private boolean mHasAuiTtyAttr = false;

    private boolean mHasAuiUnderline = false;

    private boolean mHasAuiWidth = false;

    /**
     * Creates a node of this class.
     *
     * @param application
     * @param id
     * @param parent
     */
    public LabelNode(final Application application,
        final int id,
        final AbstractNode parent)
    {
        // The superclass is built first, and this class's field initializers run only after it
        // returns. They have therefore already set their defaults before the body below stores the
        // initial size policy, so they cannot overwrite it.
        super(application, id, parent);

        Log.v("public LabelNode(app='", application, "', idRef='", id, "', parent='", parent, "')");

        /* Labels default to the initial size policy */
        setAttribute(AttributeType.SIZE_POLICY, SizePolicy.INITIAL.getDvmName());
    }

    /*
     * (non-Javadoc)
     * @see com.torberex.gma.client.model.AbstractNode#getType()
     */
    @Override
    public final NodeType getType()
    {
        return NodeType.LABEL;
    }

    /*
     * (non-Javadoc)
     * @see com.torberex.gma.client.model.AbstractNode#getAttributeTypes()
     */
    @Override
    public AttributeType[] getAttributeTypes()
    {
        return mAttributeTypes;
    }

    /*
     * (non-Javadoc)
     * @see com.torberex.gma.client.model.AbstractNode#hasAttribute(com.torberex.gma.client.model.AbstractNode.AttributeType)
     */
    @Override
    public final boolean hasAttribute(AttributeType attr)
    {
        // Answers from this node's own flag for each of its thirty types, so such a type reports
        // present only after setAttribute stored it; SIZE_POLICY is stored by the constructor and
        // so is present from the start. Every other type breaks out of the switch and is answered
        // by the superclass. A null attr throws NullPointerException at the switch.
        switch (attr)
        {

            case BLINK:
                return mHasAuiBlink;
                
            case BOLD:
                return mHasAuiBold;
                
            case CLONE_COLUMNS:
                return mHasAuiCloneColumns;
                
            case CLONE_COUNT:
                return mHasAuiCloneCount;
                
            case COLOR:
                return mHasAuiColor;
                
            case COLOR_CONDITION:
                return mHasAuiColorCondition;
                
            case COMMENT:
                return mHasAuiComment;
                
            case DIM:
                return mHasAuiDim;
                
            case FONT_PITCH:
                return mHasAuiFontPitch;
                
            case FORMAT:
                return mHasAuiFormat;
                
            case GRID_HEIGHT:
                return mHasAuiGridHeight;
                
            case GRID_WIDTH:
                return mHasAuiGridWidth;
                
            case HEIGHT:
                return mHasAuiHeight;
                
            case HIDDEN:
                return mHasAuiHidden;
                
            case IS_PASSWORD:
                return mHasAuiIsPassword;
                
            case JUSTIFY:
                return mHasAuiJustify;
                
            case NAME:
                return mHasAuiName;
                
            case POS_X:
                return mHasAuiPosX;
                
            case POS_Y:
                return mHasAuiPosY;
                
            case REVERSE:
                return mHasAuiReverse;
                
            case SAMPLE:
                return mHasAuiSample;
                
            case SIZE_POLICY:
                return mHasAuiSizePolicy;
                
            case STEP_X:
                return mHasAuiStepX;
                
            case STEP_Y:
                return mHasAuiStepY;
                
            case STYLE:
                return mHasAuiStyle;
                
            case TAG:
                return mHasAuiTag;
                
            case TEXT:
                return mHasAuiText;
                
            case TTY_ATTR:
                return mHasAuiTtyAttr;
                
            case UNDERLINE:
                return mHasAuiUnderline;
                
            case WIDTH:
                return mHasAuiWidth;
            default:
                break;

        }

        return super.hasAttribute(attr);
    }

    /*
     * (non-Javadoc)
     * @see com.torberex.gma.client.model.AbstractNode#getAttribute(com.torberex.gma.client.model.AbstractNode.AttributeType)
     */
    @Override
    public final String getAttribute(AttributeType attr)
    {
        // Turns each typed field back into a string: booleans as "1" or "0", integers in decimal,
        // enums by their DVM name, sizes through SizeAttribute.toString and text as stored. The
        // original input is not kept, so after setAttribute(BOLD, "5") this returns "1", and after
        // POS_X "007" it returns "7".
        switch (attr)
        {

            case BLINK:
                return mAuiBlink ? "1" : "0";
                
            case BOLD:
                return mAuiBold ? "1" : "0";

            case CLONE_COLUMNS:
                return Integer.toString(mAuiCloneColumns);

            case CLONE_COUNT:
                return Integer.toString(mAuiCloneCount);

            case COLOR:
                return mAuiColor.getDvmName();
                
            case COLOR_CONDITION:
                return mAuiColorCondition;
                
            case COMMENT:
                return mAuiComment;
                
            case DIM:
                return mAuiDim ? "1" : "0";
                
            case FONT_PITCH:
                return mAuiFontPitch.getDvmName();
                
            case FORMAT:
                return mAuiFormat;
                
            case GRID_HEIGHT:
                return Integer.toString(mAuiGridHeight);

            case GRID_WIDTH:
                return Integer.toString(mAuiGridWidth);
                
            case HEIGHT:
                return mAuiHeight.toString();
                
            case HIDDEN:
                return mAuiHidden.getDvmName();
                
            case IS_PASSWORD:
                return mAuiIsPassword ? "1" : "0";
                
            case JUSTIFY:
                return mAuiJustify.getDvmName();
                
            case NAME:
                return mAuiName;
                
            case POS_X:
                return Integer.toString(mAuiPosX);

            case POS_Y:
                return Integer.toString(mAuiPosY);                
                
            case REVERSE:
                return mAuiReverse ? "1" : "0";

            case SAMPLE:
                return mAuiSample;
                
            case SIZE_POLICY:
                return mAuiSizePolicy.getDvmName();

            case STEP_X:
                return Integer.toString(mAuiStepX);

            case STEP_Y:
                return Integer.toString(mAuiStepY);
                
            case STYLE:
                return mAuiStyle;
                
            case TAG:
                return mAuiTag;
                
            case TEXT:
                return mAuiText;
                
            case TTY_ATTR:
                return mAuiTtyAttr;
                
            case UNDERLINE:
                return mAuiUnderline ? "1" : "0";
                
            case WIDTH:
                return mAuiWidth.toString();
                
            default:
                break;

        }

        return super.getAttribute(attr);
    }

    @Override
    public void setAttribute(final AttributeType attr,
        final String value)
    {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

        // Own types are parsed before anything is forwarded. If Integer.parseInt fails, for
        // example on "abc", an empty string or null, it throws NumberFormatException out of this
        // method. In that case the field and its flag keep their old values and the superclass
        // call below is skipped.
        switch (attr)
        {

            // Boolean attributes arrive as integers: "0" gives false and any other number, such as
            // "1", "2" or "-1", gives true. A text value such as "true" throws instead of being
            // read as a boolean.
            case BLINK:
                mAuiBlink = Integer.parseInt(value) == 0 ? false : true;
                mHasAuiBlink = true;
                break;

            case BOLD:
                mAuiBold = Integer.parseInt(value) == 0 ? false : true;
                mHasAuiBold = true;
                break;

            // Integer attributes take any int value that parses, negative ones included; this
            // method checks no range.
            case CLONE_COLUMNS:
                mAuiCloneColumns = Integer.parseInt(value);
                mHasAuiCloneColumns = true;
                break;

            case CLONE_COUNT:
                mAuiCloneCount = Integer.parseInt(value);
                mHasAuiCloneCount = true;
                break;

            case COLOR:
                mAuiColor = Color.fromDvmName(value);
                mHasAuiColor = true;
                break;

            case COLOR_CONDITION:
                // Text attributes are stored exactly as given, with no parsing, so a null value is
                // kept and later returned by getAttribute and the getter. The numeric cases throw
                // on the same null.
                mAuiColorCondition = value;
                mHasAuiColorCondition = true;
                break;

            case COMMENT:
                mAuiComment = value;
                mHasAuiComment = true;
                break;

            case DIM:
                mAuiDim = Integer.parseInt(value) == 0 ? false : true;
                mHasAuiDim = true;
                break;

            case FONT_PITCH:
                mAuiFontPitch = FontPitch.fromDvmName(value);
                mHasAuiFontPitch = true;
                break;

            case FORMAT:
                mAuiFormat = value;
                mHasAuiFormat = true;
                break;

            case GRID_HEIGHT:
                mAuiGridHeight = Integer.parseInt(value);
                mHasAuiGridHeight = true;
                break;

            case GRID_WIDTH:
                mAuiGridWidth = Integer.parseInt(value);
                mHasAuiGridWidth = true;
                break;

            // Builds a new SizeAttribute instead of changing the old one. A caller that already
            // holds the earlier object from getAuiHeight or getHeight keeps seeing the old size.
            case HEIGHT:
                mAuiHeight = new SizeAttribute(value);
                mHasAuiHeight = true;
                break;

            case HIDDEN:
                mAuiHidden = Visibility.fromDvmName(value);
                mHasAuiHidden = true;
                break;

            case IS_PASSWORD:
                mAuiIsPassword = Integer.parseInt(value) == 0 ? false : true;
                mHasAuiIsPassword = true;
                break;

            case JUSTIFY:
                mAuiJustify = TextJustify.fromDvmName(value);
                mHasAuiJustify = true;
                break;

            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;

            case POS_X:
                mAuiPosX = Integer.parseInt(value);
                mHasAuiPosX = true;
                break;

            case POS_Y:
                mAuiPosY = Integer.parseInt(value);
                mHasAuiPosY = true;
                break;

            case REVERSE:
                mAuiReverse = Integer.parseInt(value) == 0 ? false : true;
                mHasAuiReverse = true;
                break;
            case SAMPLE:
                mAuiSample = value;
                mHasAuiSample = true;
                break;

            // A new policy changes what getGridWidthLayoutFlags and getGridHeightLayoutFlags
            // return on their next call; for example, switching from INITIAL to DYNAMIC changes
            // both results from 4 to 3.
            case SIZE_POLICY:
                mAuiSizePolicy = SizePolicy.fromDvmName(value);
                mHasAuiSizePolicy = true;
                break;

            case STEP_X:
                mAuiStepX = Integer.parseInt(value);
                mHasAuiStepX = true;
                break;

            case STEP_Y:
                mAuiStepY = Integer.parseInt(value);
                mHasAuiStepY = true;
                break;

            case STYLE:
                mAuiStyle = value;
                mHasAuiStyle = true;
                break;

            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;

            case TEXT:
                mAuiText = value;
                mHasAuiText = true;
                break;

            case TTY_ATTR:
                mAuiTtyAttr = value;
                mHasAuiTtyAttr = true;
                break;

            case UNDERLINE:
                mAuiUnderline = Integer.parseInt(value) == 0 ? false : true;
                mHasAuiUnderline = true;
                break;

            case WIDTH:
                mAuiWidth = new SizeAttribute(value);
                mHasAuiWidth = true;
                break;
            default:
                break;

        }
        // Runs for every type, the node's own included, so the superclass sees each value this
        // method accepted. It is skipped only when parsing above threw.
        super.setAttribute(attr, value);
    }
    
    public final boolean isAuiBlink()
    {
        return mAuiBlink;
    }

    @Override
    public final boolean isAuiBold()
    {
        return mAuiBold;
    }

    public final int getAuiCloneColumns()
    {
        return mAuiCloneColumns;
    }

    public final int getAuiCloneCount()
    {
        return mAuiCloneCount;
    }

    @Override
    public final Color getAuiColor()
    {
        return mAuiColor;
    }

    public final String getAuiColorCondition()
    {
        return mAuiColorCondition;
    }

    public final String getAuiComment()
    {
        return mAuiComment;
    }

    public final boolean isAuiDim()
    {
        return mAuiDim;
    }

    @Override
    public final FontPitch getAuiFontPitch()
    {
        return mAuiFontPitch;
    }

    public final String getAuiFormat()
    {
        return mAuiFormat;
    }

    @Override
    public final int getAuiGridHeight()
    {
        return mAuiGridHeight;
    }

    @Override
    public final int getAuiGridWidth()
    {
        return mAuiGridWidth;
    }

    @Override
    public final SizeAttribute getAuiHeight()
    {
        return mAuiHeight;
    }

    @Override
    public final Visibility getAuiHidden()
    {
        return mAuiHidden;
    }

    @Override
    public final boolean isAuiIsPassword()
    {
        return mAuiIsPassword;
    }

    @Override
    public final TextJustify getAuiJustify()
    {
        return mAuiJustify;
    }

    public final String getAuiName()
    {
        return mAuiName;
    }

    @Override
    public final int getAuiPosX()
    {
        return mAuiPosX;
    }

    @Override
    public final int getAuiPosY()
    {
        return mAuiPosY;
    }

    @Override
    public final boolean isAuiReverse()
    {
        return mAuiReverse;
    }

    public final String getAuiSample()
    {
        return mAuiSample;
    }

    public final SizePolicy getAuiSizePolicy()
    {
        return mAuiSizePolicy;
    }

    public final int getAuiStepX()
    {
        return mAuiStepX;
    }

    public final int getAuiStepY()
    {
        return mAuiStepY;
    }

    public final String getAuiStyle()
    {
        return mAuiStyle;
    }

    public final String getAuiTag()
    {
        return mAuiTag;
    }

    public final String getAuiText()
    {
        return mAuiText;
    }

    public final String getAuiTtyAttr()
    {
        return mAuiTtyAttr;
    }

    @Override
    public final boolean isAuiUnderline()
    {
        return mAuiUnderline;
    }

    @Override
    public final SizeAttribute getAuiWidth()
    {
        return mAuiWidth;
    }

    /**
     * Report the presence flags without looking at the values. This lets a caller tell a stored
     * value from a default that happens to be equal, for example a DIM set to "0" from a DIM never
     * set.
     */
    public final boolean hasAuiBlink()
    {
        return mHasAuiBlink;
    }

    @Override
    public final boolean hasAuiBold()
    {
        return mHasAuiBold;
    }

    public final boolean hasAuiCloneColumns()
    {
        return mHasAuiCloneColumns;
    }

    public final boolean hasAuiCloneCount()
    {
        return mHasAuiCloneCount;
    }

    @Override
    public final boolean hasAuiColor()
    {
        return mHasAuiColor;
    }

    public final boolean hasAuiColorCondition()
    {
        return mHasAuiColorCondition;
    }

    public final boolean hasAuiComment()
    {
        return mHasAuiComment;
    }

    public final boolean hasAuiDim()
    {
        return mHasAuiDim;
    }

    @Override
    public final boolean hasAuiFontPitch()
    {
        return mHasAuiFontPitch;
    }

    public final boolean hasAuiFormat()
    {
        return mHasAuiFormat;
    }

    @Override
    public final boolean hasAuiGridHeight()
    {
        return mHasAuiGridHeight;
    }

    @Override
    public final boolean hasAuiGridWidth()
    {
        return mHasAuiGridWidth;
    }

    @Override
    public final boolean hasAuiHeight()
    {
        return mHasAuiHeight;
    }

    @Override
    public final boolean hasAuiHidden()
    {
        return mHasAuiHidden;
    }

    @Override
    public final boolean hasAuiIsPassword()
    {
        return mHasAuiIsPassword;
    }

    @Override
    public final boolean hasAuiJustify()
    {
        return mHasAuiJustify;
    }

    public final boolean hasAuiName()
    {
        return mHasAuiName;
    }

    @Override
    public final boolean hasAuiPosX()
    {
        return mHasAuiPosX;
    }

    @Override
    public final boolean hasAuiPosY()
    {
        return mHasAuiPosY;
    }

    @Override
    public final boolean hasAuiReverse()
    {
        return mHasAuiReverse;
    }

    public final boolean hasAuiSample()
    {
        return mHasAuiSample;
    }

    /**
     * True from construction onward, because the constructor stores the initial policy through
     * setAttribute.
     */
    public final boolean hasAuiSizePolicy()
    {
        return mHasAuiSizePolicy;
    }

    public final boolean hasAuiStepX()
    {
        return mHasAuiStepX;
    }

    public final boolean hasAuiStepY()
    {
        return mHasAuiStepY;
    }

    public final boolean hasAuiStyle()
    {
        return mHasAuiStyle;
    }

    public final boolean hasAuiTag()
    {
        return mHasAuiTag;
    }

    public final boolean hasAuiText()
    {
        return mHasAuiText;
    }

    public final boolean hasAuiTtyAttr()
    {
        return mHasAuiTtyAttr;
    }

    @Override
    public final boolean hasAuiUnderline()
    {
        return mHasAuiUnderline;
    }

    @Override
    public final boolean hasAuiWidth()
    {
        return mHasAuiWidth;
    }

    /*
     * (non-Javadoc)
     * @see com.torberex.gma.client.model.AbstractNode#onAdded()
     */
    @Override
    public final void onAdded()
    {
        Log.v("public void onAdded()");

        // Don't create a controller if we are in a navigator
        final WindowNode windowNode = getAncestor(WindowNode.class);

        // Only a window ancestor of type NAVIGATOR stops the controller from being made. When no
        // window ancestor is found (null), the check below decides.
        if ((windowNode != null) &&
            (windowNode.getAuiWindowType() == WindowType.NAVIGATOR))
        {
            return;
        }

        // When the parent is a value container, no controller is made here. A controller bound to
        // a container and a value node can be made through createController instead; otherwise a
        // controller with neither is built now.
        if (!(getParent() instanceof IValueContainerNode))
        {
            mController = createController(null, null);
        }
    }

    @Override
    public LabelController getController()
    {
        return mController;
    }

    @Override
    public LabelController createController(final IValueContainerNode valueContainerNode,
        final IValueNode valueNode)
    {
        Log.v("public LabelController createController(valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");

        // Replaces any controller built earlier, so getController always returns the one created
        // last.
        mController = new LabelController(this, valueContainerNode, valueNode);

        return mController;
    }

    //
    // Layout
    //

    @Override
    public SizeAttribute getWidth()
    {
        // Returns the same SizeAttribute objects that getAuiWidth and getAuiHeight return, so a
        // WIDTH or HEIGHT stored through setAttribute is seen here at once.
        return mAuiWidth;
    }

    @Override
    public SizeAttribute getHeight()
    {
        return mAuiHeight;
    }

    @Override
    public int getGridWidthLayoutFlags()
    {
        // The constructor sets this flag and this class never clears it, so in practice only the
        // policy value decides the result. DYNAMIC gives 3, INITIAL gives 4 and any other policy
        // gives 8. A fresh label therefore returns 4 until SIZE_POLICY is set to something else.
        if (hasAuiSizePolicy())
        {
            if (mAuiSizePolicy == SizePolicy.DYNAMIC)
            {
                return 3;
            }
            else if (mAuiSizePolicy == SizePolicy.INITIAL)
            {
                return 4;
            }
        }
        return 8;
    }

    @Override
    public int getGridHeightLayoutFlags()
    {
        // Uses the same choice as the width flags, so for any policy a label's width and height
        // flags are equal.
        if (hasAuiSizePolicy())
        {
            if (mAuiSizePolicy == SizePolicy.DYNAMIC)
            {
                return 3;
            }
            else if (mAuiSizePolicy == SizePolicy.INITIAL)
            {
                return 4;
            }
        }
        return 8;
    }

    @Override
    public int getGridMinimumHeight()
    {
        // A label asks the grid for at least one text line of height and sets no minimum width,
        // whatever its attributes.
        return Application.TEXT_LINE_HEIGHT;
    }

    @Override
    public int getGridMinimumWidth()
    {
        return 0;
    }

    @Override
    public int getStackHeightFlags()
    {
        // Returns a fixed flag value of 1 and, below, a minimum stack height of 0. Neither value
        // depends on any attribute set on the node.
        return 1;
    }

    @Override
    public int getStackMinimumHeight()
    {
        return 0;
    }
}
