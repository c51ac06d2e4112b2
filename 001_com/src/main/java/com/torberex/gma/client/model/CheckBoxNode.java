/*
 * Holds the attributes of one check box node in a client UI model. Each attribute is kept as a
 * typed field plus a flag that turns true once the attribute is assigned. setAttribute parses the
 * incoming string into the typed field and marks it present, then forwards the same pair to the
 * superclass. getAttribute and hasAttribute turn the fields back into strings or report the flags,
 * and defer to the superclass for any type this class does not list. createController pairs the
 * node with a CheckBoxController, and the layout overrides return fixed numbers chosen from the
 * size policy.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.CheckBoxController;
import com.torberex.gma.core.android.Log;

/**
 * Attribute types outside the local list are stored and answered by AbstractDecorationNode, so
 * each of hasAttribute, getAttribute and setAttribute ends by calling super.
 */
public final class CheckBoxNode extends AbstractDecorationNode
															 implements IStackLayoutableNode, IAttributeNode {
	
	//---- Attributes ------------------------------------------------------------------------------
	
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
			AttributeType.IS_PASSWORD,
			AttributeType.JUSTIFY,
			AttributeType.NAME,
			AttributeType.POS_X,
			AttributeType.POS_Y,
			AttributeType.REVERSE,
			AttributeType.SAMPLE,
			AttributeType.SIZE_POLICY,
			AttributeType.STYLE,
			AttributeType.TAG,
			AttributeType.TEXT,
			AttributeType.TTY_ATTR,
			AttributeType.UNDERLINE,
			AttributeType.VALUE_CHECKED,
			AttributeType.VALUE_UNCHECKED,
			AttributeType.WIDTH,
			AttributeType.PLACEHOLDER
	};
	
	/**
	 * These defaults are what getAttribute and the typed getters return until the matching
	 * setAttribute call runs. For example, an unset BOLD reads back as "0" and an unset COLOR as
	 * Color.BLACK's name.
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
	private boolean mAuiIsPassword = false;
	private TextJustify mAuiJustify = TextJustify.LEFT;
	private String mAuiName = "";
	private String mAuiPlaceHolder = "";
	private int mAuiPosX = 0;
	private int mAuiPosY = 0;
	private boolean mAuiReverse = false;
	private String mAuiSample = "";
	private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;
	private String mAuiStyle = "";
	private String mAuiTag = "";
	private String mAuiText = "";
	private String mAuiTtyAttr = "";
	private boolean mAuiUnderline = false;
	/**
	 * By default the checked state is stored as "1" and the unchecked state as "0". Setting
	 * VALUE_CHECKED or VALUE_UNCHECKED replaces these strings verbatim, with no parsing.
	 */
	private String mAuiValueChecked = "1";
	private String mAuiValueUnchecked = "0";
	private SizeAttribute mAuiWidth = new SizeAttribute();
	
	/**
	 * A flag becomes true only after its setAttribute case finishes without an exception. Nothing
	 * in this class sets a flag back to false. A flag records that a value was assigned, even one
	 * equal to the default.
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
	private boolean mHasAuiIsPassword = false;
	private boolean mHasAuiJustify = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiPlaceHolder = false;
	private boolean mHasAuiPosX = false;
	private boolean mHasAuiPosY = false;
	private boolean mHasAuiReverse = false;
	private boolean mHasAuiSample = false;
	private boolean mHasAuiSizePolicy = false;
	private boolean mHasAuiStyle = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;
	private boolean mHasAuiTtyAttr = false;
	private boolean mHasAuiUnderline = false;
	private boolean mHasAuiValueChecked = false;
	private boolean mHasAuiValueUnchecked = false;
	private boolean mHasAuiWidth = false;
	
	//---- Constructors ----------------------------------------------------------------------------
	
	public CheckBoxNode(Application application, int idRef, AbstractNode parent) {
		// The superclass is built first, so the super.setAttribute call reached from the next line
		// works on an initialised base.
		super(application, idRef, parent);
		
		Log.v("public CheckBoxNode(app='", application, "', idRef='", idRef,
																			"', parent='", parent, "')");
		// Going through setAttribute rather than only the field default sets mHasAuiSizePolicy to
		// true and informs the superclass. As a result, a fresh node reports
		// hasAttribute(SIZE_POLICY) as true, and both grid layout flag methods return 4 instead of
		// 8.
		setAttribute(AttributeType.SIZE_POLICY, SizePolicy.INITIAL.getDvmName());
	}
	
	//---- Public Methods --------------------------------------------------------------------------
	
	@Override
	public final NodeType getType() {
		return NodeType.CHECK_BOX;
	}
	
	@Override
	public AttributeType[] getAttributeTypes() {
		// This returns the same static array on every call. It lists the types that the three
		// switches below handle locally.
		return mAttributeTypes;
	}
	
	@Override
	public final boolean hasAttribute(AttributeType attr) {
		// Each listed type returns its presence flag. Any other type falls through the default
		// case to the superclass check.
		switch (attr) {
			case BLINK: return mHasAuiBlink;
			case BOLD: return mHasAuiBold;
			case COLOR: return mHasAuiColor;
			case COLOR_CONDITION: return mHasAuiColorCondition;
			case COMMENT: return mHasAuiComment;
			case DIM: return mHasAuiDim;
			case FONT_PITCH: return mHasAuiFontPitch;
			case GRID_HEIGHT: return mHasAuiGridHeight;
			case GRID_WIDTH: return mHasAuiGridWidth;
			case HEIGHT: return mHasAuiHeight;
			case HIDDEN: return mHasAuiHidden;
			case IS_PASSWORD: return mHasAuiIsPassword;
			case JUSTIFY: return mHasAuiJustify;
			case NAME: return mHasAuiName;
			case POS_X: return mHasAuiPosX;
			case POS_Y: return mHasAuiPosY;
			case REVERSE: return mHasAuiReverse;
			case SAMPLE: return mHasAuiSample;
			case SIZE_POLICY: return mHasAuiSizePolicy;
			case STYLE: return mHasAuiStyle;
			case TAG: return mHasAuiTag;
			case TEXT: return mHasAuiText;
			case TTY_ATTR: return mHasAuiTtyAttr;
			case UNDERLINE: return mHasAuiUnderline;
			case VALUE_CHECKED: return mHasAuiValueChecked;
			case VALUE_UNCHECKED: return mHasAuiValueUnchecked;
			case WIDTH: return mHasAuiWidth;
			case PLACEHOLDER: return mHasAuiPlaceHolder;
			default: break;
		}
		return super.hasAttribute(attr);
	}
	
	@Override
	public final String getAttribute(AttributeType attr) {
		// Booleans become "1" or "0", enums become their getDvmName, integers go through
		// Integer.toString, and sizes use SizeAttribute.toString. An unset attribute still returns
		// its default rather than null, so callers that need to tell "unset" from "default" must
		// use hasAttribute.
		switch (attr) {
			case BLINK: return mAuiBlink ? "1" : "0";
			case BOLD: return mAuiBold ? "1" : "0";
			case COLOR: return mAuiColor.getDvmName();
			case COLOR_CONDITION: return mAuiColorCondition;
			case COMMENT: return mAuiComment;
			case DIM: return mAuiDim ? "1" : "0";
			case FONT_PITCH: return mAuiFontPitch.getDvmName();
			case GRID_HEIGHT: return Integer.toString(mAuiGridHeight);
			case GRID_WIDTH: return Integer.toString(mAuiGridWidth);
			case HEIGHT: return mAuiHeight.toString();
			case HIDDEN: return mAuiHidden.getDvmName();
			case IS_PASSWORD: return mAuiIsPassword ? "1" : "0";
			case JUSTIFY: return mAuiJustify.getDvmName();
			case NAME: return mAuiName;
			case POS_X: return Integer.toString(mAuiPosX);
			case POS_Y: return Integer.toString(mAuiPosY);
			case REVERSE: return mAuiReverse ? "1" : "0";
			case SAMPLE: return mAuiSample;
			case SIZE_POLICY: return mAuiSizePolicy.getDvmName();
			case STYLE: return mAuiStyle;
			case TAG: return mAuiTag;
			case TEXT: return mAuiText;
			case TTY_ATTR: return mAuiTtyAttr;
			case UNDERLINE: return mAuiUnderline ? "1" : "0";
			case VALUE_CHECKED: return mAuiValueChecked;
			case VALUE_UNCHECKED: return mAuiValueUnchecked;
			case WIDTH: return mAuiWidth.toString();
			case PLACEHOLDER: return mAuiPlaceHolder;
			default: break;
		}
		return super.getAttribute(attr);
	}

	@Override
	public void setAttribute(AttributeType attr, String val) {
		// Each branch writes the typed field before setting its flag. If parsing throws, neither
		// the flag nor super.setAttribute is reached, and the field keeps its old value.
		Log.v("public void setAttribute(attr='", attr, "', value='", val, "')");
		switch (attr) {
			case BLINK:
				// Any integer other than zero counts as true. For example, "2" or "-1" sets blink,
				// which getAttribute then reports as "1". Text that is not an integer, or an empty
				// string, makes Integer.parseInt throw NumberFormatException.
				mAuiBlink = (Integer.parseInt(val) != 0);
				mHasAuiBlink = true;
				break;
			case BOLD:
				mAuiBold = (Integer.parseInt(val) != 0);
				mHasAuiBold = true;
				break;
			case COLOR:
				// The colour name is resolved through Color.fromDvmName. getAttribute(COLOR)
				// converts it back with getDvmName.
				mAuiColor = Color.fromDvmName(val);
				mHasAuiColor = true;
				break;
			case COLOR_CONDITION:
				mAuiColorCondition = val;
				mHasAuiColorCondition = true;
				break;
			case COMMENT:
				mAuiComment = val;
				mHasAuiComment = true;
				break;
			case DIM:
				mAuiDim = (Integer.parseInt(val) != 0);
				mHasAuiDim = true;
				break;
			case FONT_PITCH:
				mAuiFontPitch = FontPitch.fromDvmName(val);
				mHasAuiFontPitch = true;
				break;
			case GRID_HEIGHT:
				// Grid sizes are stored as parsed, with no range check. A value such as "0" or
				// "-3" is kept as is.
				mAuiGridHeight = Integer.parseInt(val);
				mHasAuiGridHeight = true;
				break;
			case GRID_WIDTH:
				mAuiGridWidth = Integer.parseInt(val);
				mHasAuiGridWidth = true;
				break;
			case HEIGHT:
				// A new SizeAttribute is built from the string each time, replacing the old
				// object. Earlier references returned by getAuiHeight or getHeight keep the
				// previous size.
				mAuiHeight = new SizeAttribute(val);
				mHasAuiHeight = true;
				break;
			case HIDDEN:
				mAuiHidden = Visibility.fromDvmName(val);
				mHasAuiHidden = true;
				break;
			case IS_PASSWORD:
				mAuiIsPassword = (Integer.parseInt(val) != 0);
				mHasAuiIsPassword = true;
				break;
			case JUSTIFY:
				mAuiJustify = TextJustify.fromDvmName(val);
				mHasAuiJustify = true;
				break;
			case NAME:
				mAuiName = val;
				mHasAuiName = true;
				break;
			case POS_X:
				mAuiPosX = Integer.parseInt(val);
				mHasAuiPosX = true;
				break;
			case POS_Y:
				mAuiPosY = Integer.parseInt(val);
				mHasAuiPosY = true;
				break;
			case REVERSE:
				mAuiReverse = (Integer.parseInt(val) != 0);
				mHasAuiReverse = true;
				break;
			case SAMPLE:
				mAuiSample = val;
				mHasAuiSample = true;
				break;
			case SIZE_POLICY:
				// Changing the size policy here changes what getGridWidthLayoutFlags and
				// getGridHeightLayoutFlags return on their next call.
				mAuiSizePolicy = SizePolicy.fromDvmName(val);
				mHasAuiSizePolicy = true;
				break;
			case STYLE:
				mAuiStyle = val;
				mHasAuiStyle = true;
				break;
			case TAG:
				mAuiTag = val;
				mHasAuiTag = true;
				break;
			case TEXT:
				mAuiText = val;
				mHasAuiText = true;
				break;
			case TTY_ATTR:
				mAuiTtyAttr = val;
				mHasAuiTtyAttr = true;
				break;
			case UNDERLINE:
				mAuiUnderline = (Integer.parseInt(val) != 0);
				mHasAuiUnderline = true;
				break;
			case VALUE_CHECKED:
				mAuiValueChecked = val;
				mHasAuiValueChecked = true;
				break;
			case VALUE_UNCHECKED:
				mAuiValueUnchecked = val;
				mHasAuiValueUnchecked = true;
				break;
			case PLACEHOLDER:
				mAuiPlaceHolder = val;
				mHasAuiPlaceHolder = true;
				break;
			case WIDTH:
				mAuiWidth = new SizeAttribute(val);
				mHasAuiWidth = true;
				break;
			default: break;
		}
		// This runs for every type, including those handled above, so the superclass also receives
		// each value. Types not in the switch are handled only by the superclass.
		super.setAttribute(attr, val);
	}
	
	/**
	 * The typed accessors return the stored fields directly, with no string conversion. They give
	 * the same values that getAttribute formats as text.
	 */
	public final boolean isAuiBlink() {
		return mAuiBlink;
	}
	
	@Override
	public final boolean isAuiBold() {
		return mAuiBold;
	}
	
	@Override
	public final Color getAuiColor() {
		return mAuiColor;
	}
	
	public final String getAuiColorCondition() {
		return mAuiColorCondition;
	}
	
	public final String getAuiComment() {
		return mAuiComment;
	}
	
	public final boolean isAuiDim() {
		return mAuiDim;
	}
	
	@Override
	public final FontPitch getAuiFontPitch() {
		return mAuiFontPitch;
	}
	
	@Override
	public final int getAuiGridHeight() {
		return mAuiGridHeight;
	}
	
	@Override
	public final int getAuiGridWidth() {
		return mAuiGridWidth;
	}
	
	@Override
	public final SizeAttribute getAuiHeight() {
		return mAuiHeight;
	}
	
	@Override
	public final Visibility getAuiHidden() {
		return mAuiHidden;
	}
	
	@Override
	public final boolean isAuiIsPassword() {
		return mAuiIsPassword;
	}
	
	@Override
	public final TextJustify getAuiJustify() {
		return mAuiJustify;
	}
	
	public final String getAuiName() {
		return mAuiName;
	}
	
	public final String getAuiPlaceHolder() {
		return mAuiPlaceHolder;
	}
	
	@Override
	public final int getAuiPosX() {
		return mAuiPosX;
	}
	
	@Override
	public final int getAuiPosY() {
		return mAuiPosY;
	}
	
	@Override
	public final boolean isAuiReverse() {
		return mAuiReverse;
	}
	
	public final String getAuiSample() {
		return mAuiSample;
	}
	
	public final SizePolicy getAuiSizePolicy() {
		return mAuiSizePolicy;
	}
	
	public final String getAuiStyle() {
		return mAuiStyle;
	}
	
	public final String getAuiTag() {
		return mAuiTag;
	}
	
	public final String getAuiText() {
		return mAuiText;
	}
	
	public final String getAuiTtyAttr() {
		return mAuiTtyAttr;
	}
	
	@Override
	public final boolean isAuiUnderline() {
		return mAuiUnderline;
	}
	
	public final String getAuiValueChecked() {
		return mAuiValueChecked;
	}
	
	public final String getAuiValueUnchecked() {
		return mAuiValueUnchecked;
	}
	
	@Override
	public final SizeAttribute getAuiWidth() {
		return mAuiWidth;
	}
	
	/**
	 * These accessors expose the presence flags that hasAttribute returns for the same types.
	 */
	public final boolean hasAuiBlink() {
		return mHasAuiBlink;
	}
	
	@Override
	public final boolean hasAuiBold() {
		return mHasAuiBold;
	}
	
	@Override
	public final boolean hasAuiColor() {
		return mHasAuiColor;
	}
	
	public final boolean hasAuiColorCondition() {
		return mHasAuiColorCondition;
	}
	
	public final boolean hasAuiComment() {
		return mHasAuiComment;
	}
	
	public final boolean hasAuiDim() {
		return mHasAuiDim;
	}
	
	@Override
	public final boolean hasAuiFontPitch() {
		return mHasAuiFontPitch;
	}
	
	@Override
	public final boolean hasAuiGridHeight() {
		return mHasAuiGridHeight;
	}
	
	@Override
	public final boolean hasAuiGridWidth() {
		return mHasAuiGridWidth;
	}
	
	@Override
	public final boolean hasAuiHeight() {
		return mHasAuiHeight;
	}
	
	@Override
	public final boolean hasAuiHidden() {
		return mHasAuiHidden;
	}
	
	@Override
	public final boolean hasAuiIsPassword() {
		return mHasAuiIsPassword;
	}
	
	@Override
	public final boolean hasAuiJustify() {
		return mHasAuiJustify;
	}
	
	public final boolean hasAuiName() {
		return mHasAuiName;
	}
	
	public final boolean hasAuiPlaceHolder() {
		return mHasAuiPlaceHolder;
	}
	
	@Override
	public final boolean hasAuiPosX() {
		return mHasAuiPosX;
	}
	
	@Override
	public final boolean hasAuiPosY() {
		return mHasAuiPosY;
	}
	
	@Override
	public final boolean hasAuiReverse() {
		return mHasAuiReverse;
	}
	
	public final boolean hasAuiSample() {
		return mHasAuiSample;
	}
	
	public final boolean hasAuiSizePolicy() {
		return mHasAuiSizePolicy;
	}
	
	public final boolean hasAuiStyle() {
		return mHasAuiStyle;
	}
	
	public final boolean hasAuiTag() {
		return mHasAuiTag;
	}
	
	public final boolean hasAuiText() {
		return mHasAuiText;
	}
	
	public final boolean hasAuiTtyAttr() {
		return mHasAuiTtyAttr;
	}
	
	@Override
	public final boolean hasAuiUnderline() {
		return mHasAuiUnderline;
	}
	
	public final boolean hasAuiValueChecked() {
		return mHasAuiValueChecked;
	}
	
	public final boolean hasAuiValueUnchecked() {
		return mHasAuiValueUnchecked;
	}
	
	@Override
	public final boolean hasAuiWidth() {
		return mHasAuiWidth;
	}
	
	//----  Overrides  ----------------------------------------------------------------------------
	
	@Override
	public AbstractController createController(IValueContainerNode valueContainerNode,
																			IValueNode valueNode) {
		Log.v("public AbstractController createController(valueContainerNode='",
								valueContainerNode, "', valueNode='", valueNode, "')");
		// A new controller is created on every call. It receives this node together with the given
		// value container and value node.
		return new CheckBoxController(this, valueContainerNode, valueNode);
	}

	@Override
	public SizeAttribute getWidth() {
		// This returns the same SizeAttribute object as getAuiWidth, so layout code and attribute
		// readers see one value.
		return mAuiWidth;
	}

	@Override
	public SizeAttribute getHeight() {
		// Like getWidth, this returns the live mAuiHeight object, which setAttribute(HEIGHT)
		// replaces.
		return mAuiHeight;
	}

	@Override
	public int getGridWidthLayoutFlags() {
		// The result depends on the size policy: DYNAMIC gives 3, INITIAL gives 4, and anything
		// else gives 8. Because the constructor always sets the policy, 8 is returned when the
		// policy has been set to some other value.
		if (hasAuiSizePolicy()) {
			if (mAuiSizePolicy == SizePolicy.DYNAMIC) {
				return 3;
			} else if (mAuiSizePolicy == SizePolicy.INITIAL) {
				return 4;
			}
		}
		return 8;
	}

	@Override
	public int getGridHeightLayoutFlags() {
		// This uses the same mapping as the width flags. For example, after
		// setAttribute(SIZE_POLICY) with DYNAMIC's name, both methods return 3.
		if (hasAuiSizePolicy()) {
			if (mAuiSizePolicy == SizePolicy.DYNAMIC) {
				return 3;
			} else if (mAuiSizePolicy == SizePolicy.INITIAL) {
				return 4;
			}
		}
		return 8;
	}

	@Override
	public int getGridMinimumWidth() {
		// The grid minimum width is always zero, whatever the attributes say.
		return 0;
	}

	@Override
	public int getGridMinimumHeight() {
		// The grid minimum height is likewise always zero.
		return 0;
	}

	@Override
	public int getStackHeightFlags() {
		// The stack height flag is the constant 1 and does not depend on the size policy.
		return 1;
	}

	@Override
	public int getStackMinimumHeight() {
		// The stack minimum height is zero, matching the grid minimums above.
		return 0;
	}
}
