/*
 * Holds the parsed attributes of one progress bar element and exposes them to the rest of the
 * client. Updates arrive as (AttributeType, String) pairs through setAttribute, which parses each
 * text into a typed field, marks it as received and then passes the pair on to the base class.
 * getAttribute turns the typed value back into text, and hasAttribute reports whether a value was
 * received. Typed getters serve the renderer, and createController builds the controller bound to
 * this node. The layout methods give width, height and flag numbers for grid and stack layout,
 * some fixed and some based on the size policy.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.ProgressBarController;
import com.torberex.gma.core.android.Log;

/**
 * This class handles the ProgressBar UI element.
 *
 * An element <b>PROGRESSBAR</b> manages the display of a progress bar.
 */
public final class ProgressBarNode extends AbstractDecorationNode implements IStackLayoutableNode {

	/**
	 * Attribute types this node stores itself; each one has a matching case in hasAttribute,
	 * getAttribute and setAttribute. getAttributeTypes hands out this single static array rather
	 * than a copy, so every instance shares it.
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
		AttributeType.VALUE_MAX,
		AttributeType.VALUE_MIN,
		AttributeType.WIDTH,
	};

	// Defines whether the field's text blinks.
	private boolean mAuiBlink = false;

	// Defines whether the field's text is bold.
	private boolean mAuiBold = false;

	// Foreground color.
	private Color mAuiColor = Color.BLACK;

	// Condition for the color attributes of the progress bar.
	private String mAuiColorCondition = "";

	// Comment to describe the field.
	private String mAuiComment = "";

	// Defines whether the field's text is displayed in dim mode.
	private boolean mAuiDim = false;

	// Font pitch to be used for the field.
	private FontPitch mAuiFontPitch = FontPitch.DEFAULT;

	// Defines height in cell of the progress bar widget.
	private int mAuiGridHeight = 1;

	// Defines width in cell of the progress bar widget.
	private int mAuiGridWidth = 1;

	// Height of the field.
	private SizeAttribute mAuiHeight = new SizeAttribute();

	// Defines whether the progress bar is hidden or not.
	private Visibility mAuiHidden = Visibility.VISIBLE;

	// Whether the field is of the password type.
	private boolean mAuiIsPassword = false;

	// Alignment of text within a field.
	private TextJustify mAuiJustify = TextJustify.LEFT;

	// Name of the progress bar.
	private String mAuiName = "";

	// Horizontal positioning coordinate.
	private int mAuiPosX = 0;

	// Vertical positioning coordinate.
	private int mAuiPosY = 0;

	// Whether the field's text is displayed in reverse video or not.
	private boolean mAuiReverse = false;

	// String that defines the default size in characters of the progress bar and that can be used by the client to compute the initial size of this UI element in termes of grid cell units.
	private String mAuiSample = "";

	// Defines how the field size is computed (INITIAL or DYNAMIC for instance).
	private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;

	// Style name defined in the style sheet to customize the progress bar.
	private String mAuiStyle = "";

	// String that defines the tag associated to the progress bar.
	private String mAuiTag = "";

	// Dynamic label or value of the progress bar.
	private String mAuiText = "";

	// Defines attributes (reverse video, blink, etc.) for display in a terminal.
	private String mAuiTtyAttr = "";

	// Defines whether the progress bar text is underlined or not.
	private boolean mAuiUnderline = false;

	// Maximum value of the progress bar.
	private int mAuiValueMax = 0;

	// Minimum value of the progress bar.
	private int mAuiValueMin = 0;

	// Width of the progress bar.
	private SizeAttribute mAuiWidth = new SizeAttribute();

	/**
	 * One received flag per attribute, set true by setAttribute only after the value parses and
	 * never reset in this class. The flags separate a value sent for the element from a field
	 * default: mAuiSizePolicy starts as INITIAL, yet getGridWidthLayoutFlags treats it as INITIAL
	 * only once mHasAuiSizePolicy is true.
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
	private boolean mHasAuiValueMax = false;
	private boolean mHasAuiValueMin = false;
	private boolean mHasAuiWidth = false;

	/**
	 * Passes the application, id and parent to the base node; every attribute starts at its field
	 * default with its received flag false.
	 */
	public ProgressBarNode(final Application app, final int idRef, final AbstractNode parent) {
		super(app, idRef, parent);
		Log.v("public ProgressBarNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	@Override
	public final NodeType getType() {
		return NodeType.PROGRESS_BAR;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	/**
	 * Answers from the received flags for the listed types, so an attribute still at its default
	 * reports false; any other type is answered by the base class.
	 */
	@Override
	public final boolean hasAttribute(final AttributeType attr) {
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
			case VALUE_MAX: return mHasAuiValueMax;
			case VALUE_MIN: return mHasAuiValueMin;
			case WIDTH: return mHasAuiWidth;
			default: return super.hasAttribute(attr);
		}
	}

	/**
	 * Converts the typed field back to text: booleans as "1" or "0", enums through getDvmName,
	 * ints through Integer.toString and sizes through SizeAttribute.toString. An attribute that
	 * was never set yields its default text; for example, GRID_WIDTH gives "1".
	 */
	@Override
	public final String getAttribute(final AttributeType attr) {
		switch (attr) {
			case BLINK: return (mAuiBlink) ? "1" : "0";
			case BOLD: return (mAuiBold) ? "1" : "0";
			case COLOR: return mAuiColor.getDvmName();
			case COLOR_CONDITION: return mAuiColorCondition;
			case COMMENT: return mAuiComment;
			case DIM: return (mAuiDim) ? "1" : "0";
			case FONT_PITCH: return mAuiFontPitch.getDvmName();
			case GRID_HEIGHT: return Integer.toString(mAuiGridHeight);
			case GRID_WIDTH: return Integer.toString(mAuiGridWidth);
			case HEIGHT: return mAuiHeight.toString();
			case HIDDEN: return mAuiHidden.getDvmName();
			case IS_PASSWORD: return (mAuiIsPassword) ? "1" : "0";
			case JUSTIFY: return mAuiJustify.getDvmName();
			case NAME: return mAuiName;
			case POS_X: return Integer.toString(mAuiPosX);
			case POS_Y: return Integer.toString(mAuiPosY);
			case REVERSE: return (mAuiReverse) ? "1" : "0";
			case SAMPLE: return mAuiSample;
			case SIZE_POLICY: return mAuiSizePolicy.getDvmName();
			case STYLE: return mAuiStyle;
			case TAG: return mAuiTag;
			case TEXT: return mAuiText;
			case TTY_ATTR: return mAuiTtyAttr;
			case UNDERLINE: return (mAuiUnderline) ? "1" : "0";
			case VALUE_MAX: return Integer.toString(mAuiValueMax);
			case VALUE_MIN: return Integer.toString(mAuiValueMin);
			case WIDTH: return mAuiWidth.toString();
			default: return super.getAttribute(attr);
		}
	}

	/**
	 * Parses value according to its type, then calls the base class with the same pair for listed
	 * and unlisted types alike, so the base class sees every update.
	 */
	@Override
	public void setAttribute(final AttributeType attr, final String value) {
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		switch (attr) {
			case BLINK:
				// Any nonzero integer counts as true, so "2" is stored as true and read back as
				// "1"; BOLD, DIM, IS_PASSWORD, REVERSE and UNDERLINE work the same way. Text that
				// is not an integer makes parseInt throw NumberFormatException before the flag is
				// set, so the field, the flag and the base class call are all left untouched.
				mAuiBlink = (Integer.parseInt(value) != 0);
				mHasAuiBlink = true;
				break;

			case BOLD:
				mAuiBold = (Integer.parseInt(value) != 0);
				mHasAuiBold = true;
				break;

			case COLOR:
				// The enum parses its own text form here, and getAttribute writes it back through
				// getDvmName.
				mAuiColor = Color.fromDvmName(value);
				mHasAuiColor = true;
				break;

			case COLOR_CONDITION:
				mAuiColorCondition = value;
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
				// A new SizeAttribute replaces the old one instead of changing it, so a caller
				// that kept the object from getAuiHeight or getHeight still holds the earlier
				// size.
				mAuiHeight = new SizeAttribute(value);
				mHasAuiHeight = true;
				break;

			case HIDDEN:
				mAuiHidden = Visibility.fromDvmName(value);
				mHasAuiHidden = true;
				break;

			case IS_PASSWORD:
				mAuiIsPassword = (Integer.parseInt(value) != 0);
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
				mAuiReverse = (Integer.parseInt(value) != 0);
				mHasAuiReverse = true;
				break;

			case SAMPLE:
				mAuiSample = value;
				mHasAuiSample = true;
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

			case VALUE_MAX:
				// Every plus sign is removed before parsing, so "+100" is stored as 100 and
				// getAttribute later returns "100". No ordering between minimum and maximum is
				// enforced here; each value is stored as given.
				mAuiValueMax = Integer.parseInt(value.replace("+",""));
				mHasAuiValueMax = true;
				break;

			case VALUE_MIN:
				// Parsed the same way as VALUE_MAX, with plus signs removed first; for example,
				// "+0" is stored as 0.
				mAuiValueMin = Integer.parseInt(value.replace("+",""));
				mHasAuiValueMin = true;
				break;

			case WIDTH:
				mAuiWidth = new SizeAttribute(value);
				mHasAuiWidth = true;
				break;

			// Types this node does not store leave its fields alone and reach only the base class
			// call below.
			default:
				break;
		}
		// Runs only if the parsing above did not throw, and only after the local field and flag
		// have been updated.
		super.setAttribute(attr, value);
	}

	/**
	 * Each typed getter returns the field as last parsed, or its default if the attribute never
	 * arrived; use the matching hasAui method to tell the two cases apart.
	 */
	public final boolean isAuiBlink() { return mAuiBlink; }
	@Override
	public final boolean isAuiBold() { return mAuiBold; }
	@Override
	public final Color getAuiColor() { return mAuiColor; }
	public final String getAuiColorCondition() { return mAuiColorCondition; }
	public final String getAuiComment() { return mAuiComment; }
	public final boolean isAuiDim() { return mAuiDim; }
	@Override
	public final FontPitch getAuiFontPitch() { return mAuiFontPitch; }
	@Override
	public final int getAuiGridHeight() { return mAuiGridHeight; }
	@Override
	public final int getAuiGridWidth() { return mAuiGridWidth; }
	@Override
	public final SizeAttribute getAuiHeight() { return mAuiHeight; }
	@Override
	public final Visibility getAuiHidden() { return mAuiHidden; }
	@Override
	public final boolean isAuiIsPassword() { return mAuiIsPassword; }
	@Override
	public final TextJustify getAuiJustify() { return mAuiJustify; }
	public final String getAuiName() { return mAuiName; }
	@Override
	public final int getAuiPosX() { return mAuiPosX; }
	@Override
	public final int getAuiPosY() { return mAuiPosY; }
	@Override
	public final boolean isAuiReverse() { return mAuiReverse; }
	public final String getAuiSample() { return mAuiSample; }
	public final SizePolicy getAuiSizePolicy() { return mAuiSizePolicy; }
	public final String getAuiStyle() { return mAuiStyle; }
	public final String getAuiTag() { return mAuiTag; }
	public final String getAuiText() { return mAuiText; }
	public final String getAuiTtyAttr() { return mAuiTtyAttr; }
	@Override
	public final boolean isAuiUnderline() { return mAuiUnderline; }
	public final int getAuiValueMax() { return mAuiValueMax; }
	public final int getAuiValueMin() { return mAuiValueMin; }
	@Override
	public final SizeAttribute getAuiWidth() { return mAuiWidth; }

	/**
	 * Each hasAui method reads the received flag of the same name, which gives the same answer as
	 * hasAttribute for that type.
	 */
	public final boolean hasAuiBlink() { return mHasAuiBlink; }
	@Override
	public final boolean hasAuiBold() { return mHasAuiBold; }
	@Override
	public final boolean hasAuiColor() { return mHasAuiColor; }
	public final boolean hasAuiColorCondition() { return mHasAuiColorCondition; }
	public final boolean hasAuiComment() { return mHasAuiComment; }
	public final boolean hasAuiDim() { return mHasAuiDim; }
	@Override
	public final boolean hasAuiFontPitch() { return mHasAuiFontPitch; }
	@Override
	public final boolean hasAuiGridHeight() { return mHasAuiGridHeight; }
	@Override
	public final boolean hasAuiGridWidth() { return mHasAuiGridWidth; }
	@Override
	public final boolean hasAuiHeight() { return mHasAuiHeight; }
	@Override
	public final boolean hasAuiHidden() { return mHasAuiHidden; }
	@Override
	public final boolean hasAuiIsPassword() { return mHasAuiIsPassword; }
	@Override
	public final boolean hasAuiJustify() { return mHasAuiJustify; }
	public final boolean hasAuiName() { return mHasAuiName; }
	@Override
	public final boolean hasAuiPosX() { return mHasAuiPosX; }
	@Override
	public final boolean hasAuiPosY() { return mHasAuiPosY; }
	@Override
	public final boolean hasAuiReverse() { return mHasAuiReverse; }
	public final boolean hasAuiSample() { return mHasAuiSample; }
	public final boolean hasAuiSizePolicy() { return mHasAuiSizePolicy; }
	public final boolean hasAuiStyle() { return mHasAuiStyle; }
	public final boolean hasAuiTag() { return mHasAuiTag; }
	public final boolean hasAuiText() { return mHasAuiText; }
	public final boolean hasAuiTtyAttr() { return mHasAuiTtyAttr; }
	@Override
	public final boolean hasAuiUnderline() { return mHasAuiUnderline; }
	public final boolean hasAuiValueMax() { return mHasAuiValueMax; }
	public final boolean hasAuiValueMin() { return mHasAuiValueMin; }
	@Override
	public final boolean hasAuiWidth() { return mHasAuiWidth; }

	/**
	 * Builds a new ProgressBarController on every call, bound to this node and to the value
	 * container node and value node passed in.
	 */
	@Override
	public AbstractController createController(IValueContainerNode vcn, IValueNode vn) {
		Log.v("public AbstractController createController(valueContainerNode='", vcn, "', valueNode='", vn, "')");
		return new ProgressBarController(this, vcn, vn);
	}

	/**
	 * Returns the same object as getAuiWidth, so layout reads the width parsed from WIDTH, or the
	 * default-constructed SizeAttribute if WIDTH never arrived.
	 */
	@Override
	public SizeAttribute getWidth() { return mAuiWidth; }

	/**
	 * Like getWidth, this shares the object parsed from HEIGHT.
	 */
	@Override
	public SizeAttribute getHeight() { return mAuiHeight; }

	/**
	 * Only a received SIZE_POLICY changes the result: DYNAMIC returns 3 and INITIAL returns 4. If
	 * SIZE_POLICY was never set, or holds any other policy, the result is 8, even though the field
	 * itself starts as INITIAL.
	 */
	@Override
	public int getGridWidthLayoutFlags() {
		// Layout flag bits depend on the size policy
		if (hasAuiSizePolicy()) {
			if (mAuiSizePolicy == SizePolicy.DYNAMIC) {
				return 3;
			}
			if (mAuiSizePolicy == SizePolicy.INITIAL) {
				return 4;
			}
		}
		return 8;
	}

	/**
	 * Unlike the width flags, the height flags are fixed at 7 whatever attributes are set.
	 */
	@Override
	public int getGridHeightLayoutFlags() {
		return 7;
	}

	/**
	 * Both grid minimums are 0 regardless of GRID_WIDTH, GRID_HEIGHT, WIDTH or HEIGHT.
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
	 * Stack layout gets a fixed height flag value of 1 and a minimum height of 0.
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
