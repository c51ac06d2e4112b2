/*
 * Keeps the attribute state of a combo box node: each attribute is held as a typed field, with a
 * separate flag that records whether it was ever set. setAttribute parses string values into these
 * fields and then passes every call to the superclass. getAttribute turns the fields back into
 * strings, writing booleans as "0" or "1". Typed getters expose the values and flags to other
 * code. createController builds and keeps a ComboBoxController, so getController returns null
 * until createController has run. The grid and stack layout methods return fixed flag numbers,
 * except grid width, which depends on the size policy.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.ComboBoxController;
import com.torberex.gma.core.android.Log;

public final class ComboBoxNode extends AbstractDecorationNode implements IStackLayoutableNode, IAttributeNode {

	/**
	 * The attribute types this node reports through getAttributeTypes. The array is static and
	 * handed out as-is, so any change a caller makes to it is seen by every ComboBoxNode.
	 */
	private static final AttributeType[] mAttributeTypes = {
		AttributeType.BLINK,
		AttributeType.BOLD,
		AttributeType.COLOR,
		AttributeType.COLOR_CONDITION,
		AttributeType.COMMENT,
		AttributeType.DIM,
		AttributeType.FONT_PITCH,
		AttributeType.GRID_HEIGHT,
		AttributeType.GRID_WIDTH,
		AttributeType.HEIGHT,
		AttributeType.HIDDEN,
		AttributeType.INITIALIZER,
		AttributeType.IS_PASSWORD,
		AttributeType.JUSTIFY,
		AttributeType.NAME,
		AttributeType.POS_X,
		AttributeType.MAX_LENGTH,
		AttributeType.POS_Y,
		AttributeType.QUERY_EDITABLE,
		AttributeType.REVERSE,
		AttributeType.SAMPLE,
		AttributeType.SCROLL,
		AttributeType.SHIFT,
		AttributeType.SIZE_POLICY,
		AttributeType.STYLE,
		AttributeType.TAG,
		AttributeType.TEXT,
		AttributeType.TTY_ATTR,
		AttributeType.UNDERLINE,
		AttributeType.WIDTH,
		AttributeType.PLACEHOLDER
	};

	/**
	 * Holds the controller built by the last createController call and stays null before that
	 * call.
	 */
	private ComboBoxController mController;

	/**
	 * These defaults are what the typed getters and getAttribute return until setAttribute stores
	 * a parsed value, even while the matching has-flag is still false.
	 */
	private boolean mAuiBlink = false;
	private boolean mAuiBold = false;
	private Color mAuiColor = Color.BLACK;
	private String mAuiColorCondition = "";
	private String mAuiComment = "";
	private boolean mAuiDim = false;
	private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
	private int mAuiGridHeight = 1;
	private int mAuiGridWidth = 1;
	private SizeAttribute mAuiHeight = new SizeAttribute();
	private Visibility mAuiHidden = Visibility.VISIBLE;
	private String mAuiInitializer = "";
	private boolean mAuiIsPassword = false;
	private TextJustify mAuiJustify = TextJustify.LEFT;
	private int mAuiMaxLength = 0;
	private String mAuiName = "";
	private String mAuiPlaceHolder = "";
	private int mAuiPosX = 0;
	private int mAuiPosY = 0;
	private boolean mAuiQueryEditable = false;
	private boolean mAuiReverse = false;
	private String mAuiSample = "";
	private boolean mAuiScroll = false;
	private Shift mAuiShift = Shift.NONE;
	private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;
	private String mAuiStyle = "";
	private String mAuiTag = "";
	private String mAuiText = "";
	private String mAuiTtyAttr = "";
	private boolean mAuiUnderline = false;
	private SizeAttribute mAuiWidth = new SizeAttribute();

	/**
	 * Each flag turns true the first time its attribute goes through setAttribute, and no shown
	 * code resets it. It tells a default value apart from one that was set explicitly.
	 */
	private boolean mHasAuiBlink = false;
	private boolean mHasAuiBold = false;
	private boolean mHasAuiColor = false;
	private boolean mHasAuiColorCondition = false;
	private boolean mHasAuiComment = false;
	private boolean mHasAuiDim = false;
	private boolean mHasAuiFontPitch = false;
	private boolean mHasAuiGridHeight = false;
	private boolean mHasAuiGridWidth = false;
	private boolean mHasAuiHeight = false;
	private boolean mHasAuiHidden = false;
	private boolean mHasAuiInitializer = false;
	private boolean mHasAuiIsPassword = false;
	private boolean mHasAuiJustify = false;
	private boolean mHasAuiMaxLength = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiPlaceHolder = false;
	private boolean mHasAuiPosX = false;
	private boolean mHasAuiPosY = false;
	private boolean mHasAuiQueryEditable = false;
	private boolean mHasAuiReverse = false;
	private boolean mHasAuiSample = false;
	private boolean mHasAuiScroll = false;
	private boolean mHasAuiShift = false;
	private boolean mHasAuiSizePolicy = false;
	private boolean mHasAuiStyle = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;
	private boolean mHasAuiTtyAttr = false;
	private boolean mHasAuiUnderline = false;
	private boolean mHasAuiWidth = false;

	/**
	 * The size policy is set explicitly after field initialisation. This makes mHasAuiSizePolicy
	 * true from construction, so getGridWidthLayoutFlags returns 4 for a fresh node instead of
	 * falling through to 8.
	 */
	public ComboBoxNode(Application app, int idRef, AbstractNode parent) {
		super(app, idRef, parent);
		Log.v("public ComboBoxNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
		this.setAttribute(AttributeType.SIZE_POLICY, SizePolicy.INITIAL.getDvmName());
	}

	@Override
	final public NodeType getType() {
		return NodeType.COMBO_BOX;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
	final public boolean hasAttribute(AttributeType attr) {
		// Reports the has-flag for each attribute this class stores. Any other type is answered by
		// the superclass.
		switch (attr) {
		case BLINK:
			return mHasAuiBlink;
		case BOLD:
			return mHasAuiBold;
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
		case GRID_HEIGHT:
			return mHasAuiGridHeight;
		case GRID_WIDTH:
			return mHasAuiGridWidth;
		case HEIGHT:
			return mHasAuiHeight;
		case HIDDEN:
			return mHasAuiHidden;
		case INITIALIZER:
			return mHasAuiInitializer;
		case IS_PASSWORD:
			return mHasAuiIsPassword;
		case JUSTIFY:
			return mHasAuiJustify;
		case MAX_LENGTH:
			return mHasAuiMaxLength;
		case NAME:
			return mHasAuiName;
		case PLACEHOLDER:
			return mHasAuiPlaceHolder;
		case POS_X:
			return mHasAuiPosX;
		case POS_Y:
			return mHasAuiPosY;
		case QUERY_EDITABLE:
			return mHasAuiQueryEditable;
		case REVERSE:
			return mHasAuiReverse;
		case SAMPLE:
			return mHasAuiSample;
		case SCROLL:
			return mHasAuiScroll;
		case SHIFT:
			return mHasAuiShift;
		case SIZE_POLICY:
			return mHasAuiSizePolicy;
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
			return super.hasAttribute(attr);
		}
	}

	@Override
	final public String getAttribute(AttributeType attr) {
		// Booleans are written as "1" and "0". setAttribute treats any nonzero integer as true, so
		// a stored "5" reads back as "1".
		final String OFF = "0";
		final String ON = "1";
		switch (attr) {
		case BLINK:
			return mAuiBlink ? ON : OFF;
		case BOLD:
			return mAuiBold ? ON : OFF;
		case COLOR:
			// Enum attributes are written with getDvmName, the counterpart of the fromDvmName
			// parsing in setAttribute.
			return mAuiColor.getDvmName();
		case COLOR_CONDITION:
			return mAuiColorCondition;
		case COMMENT:
			return mAuiComment;
		case DIM:
			return mAuiDim ? ON : OFF;
		case FONT_PITCH:
			return mAuiFontPitch.getDvmName();
		case GRID_HEIGHT:
			return Integer.toString(mAuiGridHeight);
		case GRID_WIDTH:
			return Integer.toString(mAuiGridWidth);
		case HEIGHT:
			// The size is written in the form produced by SizeAttribute.toString, which comes from
			// its value and unit.
			return mAuiHeight.toString();
		case HIDDEN:
			return mAuiHidden.getDvmName();
		case INITIALIZER:
			return mAuiInitializer;
		case IS_PASSWORD:
			return mAuiIsPassword ? ON : OFF;
		case JUSTIFY:
			return mAuiJustify.getDvmName();
		case MAX_LENGTH:
			return Integer.toString(mAuiMaxLength);
		case NAME:
			return mAuiName;
		case PLACEHOLDER:
			return mAuiPlaceHolder;
		case POS_X:
			return Integer.toString(mAuiPosX);
		case POS_Y:
			return Integer.toString(mAuiPosY);
		case QUERY_EDITABLE:
			return mAuiQueryEditable ? ON : OFF;
		case REVERSE:
			return mAuiReverse ? ON : OFF;
		case SAMPLE:
			return mAuiSample;
		case SCROLL:
			return mAuiScroll ? ON : OFF;
		case SHIFT:
			return mAuiShift.getDvmName();
		case SIZE_POLICY:
			return mAuiSizePolicy.getDvmName();
		case STYLE:
			return mAuiStyle;
		case TAG:
			return mAuiTag;
		case TEXT:
			return mAuiText;
		case TTY_ATTR:
			return mAuiTtyAttr;
		case UNDERLINE:
			return mAuiUnderline ? ON : OFF;
		case WIDTH:
			return mAuiWidth.toString();
		default:
			// Types not handled here, such as those added by AbstractDecorationNode, are read from
			// the superclass.
			return super.getAttribute(attr);
		}
	}

	@Override
	public void setAttribute(AttributeType attr, String value) {
		// Each case parses the value first and only then sets its has-flag. If Integer.parseInt
		// rejects a value such as "" or "true", the NumberFormatException leaves both the field
		// and its flag unchanged, and super.setAttribute is never reached.
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

		switch (attr) {
		case BLINK:
			// Any nonzero integer counts as on. For example "0" gives false, while "1" and "-3"
			// both give true.
			mAuiBlink = (Integer.parseInt(value) != 0);
			mHasAuiBlink = true;
			break;
		case BOLD:
			mAuiBold = (Integer.parseInt(value) != 0);
			mHasAuiBold = true;
			break;
		case COLOR:
			// Enum values go through fromDvmName. How an unknown name is handled depends on that
			// method, not on this switch.
			mAuiColor = Color.fromDvmName(value);
			mHasAuiColor = true;
			break;
		case COLOR_CONDITION:
			this.mAuiColorCondition = value;
			mHasAuiColorCondition = true;
			break;
		case COMMENT:
			mAuiComment = value;
			mHasAuiComment = true;
			break;
		case DIM:
			mAuiDim = (Integer.parseInt(value) != 0);
			mHasAuiDim = true;
			break;
		case FONT_PITCH:
			mAuiFontPitch = FontPitch.fromDvmName(value);
			mHasAuiFontPitch = true;
			break;
		case GRID_HEIGHT:
			mAuiGridHeight = Integer.parseInt(value);
			mHasAuiGridHeight = true;
			break;
		case GRID_WIDTH:
			mAuiGridWidth = Integer.parseInt(value);
			mHasAuiGridWidth = true;
			break;
		case HEIGHT:
			// A new SizeAttribute replaces the old one, so callers holding the object from
			// getAuiHeight keep the previous size.
			mAuiHeight = new SizeAttribute(value);
			mHasAuiHeight = true;
			break;
		case HIDDEN:
			mAuiHidden = Visibility.fromDvmName(value);
			mHasAuiHidden = true;
			break;
		case INITIALIZER:
			mAuiInitializer = value;
			mHasAuiInitializer = true;
			break;
		case IS_PASSWORD:
			mAuiIsPassword = (Integer.parseInt(value) != 0);
			mHasAuiIsPassword = true;
			break;
		case JUSTIFY:
			mAuiJustify = TextJustify.fromDvmName(value);
			mHasAuiJustify = true;
			break;
		case MAX_LENGTH:
			mAuiMaxLength = Integer.parseInt(value);
			mHasAuiMaxLength = true;
			break;
		case NAME:
			mAuiName = value;
			mHasAuiName = true;
			break;
		case PLACEHOLDER:
			mAuiPlaceHolder = value;
			mHasAuiPlaceHolder = true;
			break;
		case POS_X:
			mAuiPosX = Integer.parseInt(value);
			mHasAuiPosX = true;
			break;
		case POS_Y:
			mAuiPosY = Integer.parseInt(value);
			mHasAuiPosY = true;
			break;
		case QUERY_EDITABLE:
			mAuiQueryEditable = (Integer.parseInt(value) != 0);
			mHasAuiQueryEditable = true;
			break;
		case REVERSE:
			mAuiReverse = (Integer.parseInt(value) != 0);
			mHasAuiReverse = true;
			break;
		case SAMPLE:
			mAuiSample = value;
			mHasAuiSample = true;
			break;
		case SCROLL:
			mAuiScroll = (Integer.parseInt(value) != 0);
			mHasAuiScroll = true;
			break;
		case SHIFT:
			mAuiShift = Shift.fromDvmName(value);
			mHasAuiShift = true;
			break;
		case SIZE_POLICY:
			mAuiSizePolicy = SizePolicy.fromDvmName(value);
			mHasAuiSizePolicy = true;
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
			mAuiUnderline = (Integer.parseInt(value) != 0);
			mHasAuiUnderline = true;
			break;
		case WIDTH:
			mAuiWidth = new SizeAttribute(value);
			mHasAuiWidth = true;
			break;
		// Unknown types change nothing here and are only passed on to the superclass.
		default:
			break;
		}
		// Runs for every attribute, including the ones handled above, after the local field has
		// been updated. The superclass therefore receives each value as well.
		super.setAttribute(attr, value);
	}

	/**
	 * The typed getters return the stored value whether or not it was ever set. Use the matching
	 * hasAui method to tell a default from an explicit value.
	 */
	final public boolean isAuiBlink() {
		return mAuiBlink;
	}

	@Override
	final public boolean isAuiBold() {
		return mAuiBold;
	}

	@Override
	final public Color getAuiColor() {
		return mAuiColor;
	}

	final public String getAuiColorCondition() {
		return mAuiColorCondition;
	}

	final public String getAuiComment() {
		return mAuiComment;
	}

	final public boolean isAuiDim() {
		return mAuiDim;
	}

	@Override
	final public FontPitch getAuiFontPitch() {
		return mAuiFontPitch;
	}

	@Override
	final public int getAuiGridHeight() {
		return mAuiGridHeight;
	}

	@Override
	final public int getAuiGridWidth() {
		return mAuiGridWidth;
	}

	/**
	 * Returns the stored SizeAttribute object itself, the same one getHeight returns.
	 */
	@Override
	final public SizeAttribute getAuiHeight() {
		return mAuiHeight;
	}

	@Override
	final public Visibility getAuiHidden() {
		return mAuiHidden;
	}

	final public String getAuiInitializer() {
		return mAuiInitializer;
	}

	@Override
	final public boolean isAuiIsPassword() {
		return mAuiIsPassword;
	}

	@Override
	final public TextJustify getAuiJustify() {
		return mAuiJustify;
	}

	final public int getAuiMaxLength() {
		return mAuiMaxLength;
	}

	final public String getAuiName() {
		return mAuiName;
	}

	final public String getAuiPlaceHolder() {
		return mAuiPlaceHolder;
	}

	@Override
	final public int getAuiPosX() {
		return mAuiPosX;
	}

	@Override
	final public int getAuiPosY() {
		return mAuiPosY;
	}

	final public boolean isAuiQueryEditable() {
		return mAuiQueryEditable;
	}

	@Override
	final public boolean isAuiReverse() {
		return mAuiReverse;
	}

	final public String getAuiSample() {
		return mAuiSample;
	}

	final public boolean isAuiScroll() {
		return mAuiScroll;
	}

	final public Shift getAuiShift() {
		return mAuiShift;
	}

	final public SizePolicy getAuiSizePolicy() {
		return mAuiSizePolicy;
	}

	final public String getAuiStyle() {
		return mAuiStyle;
	}

	final public String getAuiTag() {
		return mAuiTag;
	}

	final public String getAuiText() {
		return mAuiText;
	}

	final public String getAuiTtyAttr() {
		return mAuiTtyAttr;
	}

	@Override
	final public boolean isAuiUnderline() {
		return mAuiUnderline;
	}

	@Override
	final public SizeAttribute getAuiWidth() {
		return mAuiWidth;
	}

	/**
	 * The hasAui methods return the same flags that hasAttribute reports for each attribute type.
	 */
	final public boolean hasAuiBlink() {
		return mHasAuiBlink;
	}

	@Override
	final public boolean hasAuiBold() {
		return mHasAuiBold;
	}

	@Override
	final public boolean hasAuiColor() {
		return mHasAuiColor;
	}

	final public boolean hasAuiColorCondition() {
		return mHasAuiColorCondition;
	}

	final public boolean hasAuiComment() {
		return mHasAuiComment;
	}

	final public boolean hasAuiDim() {
		return mHasAuiDim;
	}

	@Override
	final public boolean hasAuiFontPitch() {
		return mHasAuiFontPitch;
	}

	@Override
	final public boolean hasAuiGridHeight() {
		return mHasAuiGridHeight;
	}

	@Override
	final public boolean hasAuiGridWidth() {
		return mHasAuiGridWidth;
	}

	@Override
	final public boolean hasAuiHeight() {
		return mHasAuiHeight;
	}

	@Override
	final public boolean hasAuiHidden() {
		return mHasAuiHidden;
	}

	final public boolean hasAuiInitializer() {
		return mHasAuiInitializer;
	}

	@Override
	final public boolean hasAuiIsPassword() {
		return mHasAuiIsPassword;
	}

	@Override
	final public boolean hasAuiJustify() {
		return mHasAuiJustify;
	}

	final public boolean hasAuiMaxLength() {
		return mHasAuiMaxLength;
	}

	final public boolean hasAuiName() {
		return mHasAuiName;
	}

	/**
	 * Like the other has-getters, this is only true after a PLACEHOLDER value was set through
	 * setAttribute.
	 */
	final public boolean hasAuiPlaceHolder() {
		return this.mHasAuiPlaceHolder;
	}

	@Override
	final public boolean hasAuiPosX() {
		return mHasAuiPosX;
	}

	@Override
	final public boolean hasAuiPosY() {
		return mHasAuiPosY;
	}

	final public boolean hasAuiQueryEditable() {
		return mHasAuiQueryEditable;
	}

	@Override
	final public boolean hasAuiReverse() {
		return mHasAuiReverse;
	}

	final public boolean hasAuiSample() {
		return mHasAuiSample;
	}

	final public boolean hasAuiScroll() {
		return mHasAuiScroll;
	}

	final public boolean hasAuiShift() {
		return mHasAuiShift;
	}

	/**
	 * Always true after construction, because the constructor sets SIZE_POLICY.
	 */
	final public boolean hasAuiSizePolicy() {
		return mHasAuiSizePolicy;
	}

	final public boolean hasAuiStyle() {
		return mHasAuiStyle;
	}

	final public boolean hasAuiTag() {
		return mHasAuiTag;
	}

	final public boolean hasAuiText() {
		return mHasAuiText;
	}

	final public boolean hasAuiTtyAttr() {
		return mHasAuiTtyAttr;
	}

	@Override
	final public boolean hasAuiUnderline() {
		return mHasAuiUnderline;
	}

	@Override
	final public boolean hasAuiWidth() {
		return mHasAuiWidth;
	}

	/**
	 * Each call builds a new controller and replaces the stored one. The value container and value
	 * node are passed straight to the ComboBoxController constructor.
	 */
	@Override
	public AbstractController createController(IValueContainerNode node, IValueNode subNode) {
		Log.v("public AbstractController createController(valueContainerNode='", node, "', valueNode='", subNode, "')");
		this.mController = new ComboBoxController(this, node, subNode);
		return this.mController;
	}

	/**
	 * Returns the controller from the most recent createController call, or null if none was made.
	 */
	@Override
	public ComboBoxController getController() {
		return mController;
	}

	/**
	 * Builds a new SizeAttribute from the stored value and unit, so the caller gets a separate
	 * object. getHeight, by contrast, returns the stored height object directly.
	 */
	@Override
	public SizeAttribute getWidth() {
		return new SizeAttribute(mAuiWidth.getValue(), mAuiWidth.getUnit());
	}

	@Override
	public SizeAttribute getHeight() {
		return mAuiHeight;
	}

	/**
	 * Chooses the flag from the size policy. DYNAMIC gives 3 and INITIAL gives 4. Any other
	 * policy, or an unset one, gives 8. For example, after setAttribute(SIZE_POLICY,
	 * SizePolicy.DYNAMIC.getDvmName()) the result is 3.
	 */
	@Override
	public int getGridWidthLayoutFlags() {
		if (this.hasAuiSizePolicy()) {
			if (mAuiSizePolicy == SizePolicy.DYNAMIC) {
				return 3;
			} else if (mAuiSizePolicy == SizePolicy.INITIAL) {
				return 4;
			}
		}
		return 8;
	}

	/**
	 * Fixed at 7 regardless of any attribute, unlike the width flags.
	 */
	@Override
	public int getGridHeightLayoutFlags() {
		return 7;
	}

	/**
	 * The grid minimum height and width are both 0 and do not follow HEIGHT, WIDTH or the grid
	 * span attributes.
	 */
	@Override
	public int getGridMinimumHeight() {
		return 0;
	}

	@Override
	public int getGridMinimumWidth() {
		return 0;
	}

	/**
	 * The stack layout values are constant: flag 1 and minimum height 0.
	 */
	@Override
	public int getStackHeightFlags() {
		return 1;
	}

	@Override
	public int getStackMinimumHeight() {
		return 0;
	}
}
