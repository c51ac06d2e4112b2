package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.SliderController;
import com.torberex.gma.core.android.Log;

/**
 * The Class SliderNode.
 */
public final class SliderNode extends AbstractDecorationNode implements IStackLayoutableNode, IAttributeNode
{
	/** The m attribute types. */
	private static final AttributeType[] mAttributeTypes = new AttributeType[] { 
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
		AttributeType.ORIENTATION, 
		AttributeType.POS_X, 
		AttributeType.POS_Y, 
		AttributeType.REVERSE, 
		AttributeType.SAMPLE, 
		AttributeType.SIZE_POLICY, 
		AttributeType.STEP, 
		AttributeType.STYLE, 
		AttributeType.TAG, 
		AttributeType.TEXT, 
		AttributeType.TTY_ATTR, 
		AttributeType.UNDERLINE, 
		AttributeType.VALUE_MAX, 
		AttributeType.VALUE_MIN, 
		AttributeType.WIDTH,
		AttributeType.PLACEHOLDER, };
	
	/** The m aui blink. */
	private boolean mAuiBlink = false;
	
	/** The m aui bold. */
	private boolean mAuiBold = false;
	
	/** The m aui color. */
	private Color mAuiColor = Color.BLACK;
	
	/** The m aui color condition. */
	private String mAuiColorCondition = "";
	
	/** The m aui comment. */
	private String mAuiComment = "";
	
	/** The m aui dim. */
	private boolean mAuiDim = false;
	
	/** The m aui font pitch. */
	private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
	
	/** The m aui grid height. */
	private int mAuiGridHeight = 1;
	
	/** The m aui grid width. */
	private int mAuiGridWidth = 1;
	
	/** The m aui height. */
	private SizeAttribute mAuiHeight = new SizeAttribute();
	
	/** The m aui hidden. */
	private Visibility mAuiHidden = Visibility.VISIBLE;
	
	/** The m aui is password. */
	private boolean mAuiIsPassword = false;
	
	/** The m aui justify. */
	private TextJustify mAuiJustify = TextJustify.LEFT;
	
	/** The m aui name. */
	private String mAuiName = "";
	
	/** The m aui orientation. */
	private Orientation mAuiOrientation = Orientation.HORIZONTAL;
	
	/** The m aui placeHolder. */
	private String mAuiPlaceHolder = "";
	
	/** The m aui pos x. */
	private int mAuiPosX = 0;
	
	/** The m aui pos y. */
	private int mAuiPosY = 0;
	
	/** The m aui reverse. */
	private boolean mAuiReverse = false;
	
	/** The m aui sample. */
	private String mAuiSample = "";
	
	/** The m aui size policy. */
	private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;
	
	/** The m aui step. */
	private int mAuiStep = 0;
	
	/** The m aui style. */
	private String mAuiStyle = "";
	
	/** The m aui tag. */
	private String mAuiTag = "";
	
	/** The m aui text. */
	private String mAuiText = "";
	
	/** The m aui tty attr. */
	private String mAuiTtyAttr = "";
	
	/** The m aui underline. */
	private boolean mAuiUnderline = false;
	
	/** The m aui value max. */
	private int mAuiValueMax = 0;
	
	/** The m aui value min. */
	private int mAuiValueMin = 0;
	
	/** The m aui width. */
	private SizeAttribute mAuiWidth = new SizeAttribute();
		
	/** The m has aui blink. */
	private boolean	mHasAuiBlink = false;
	
	/** The m has aui bold. */
	private boolean	mHasAuiBold = false;
	
	/** The m has aui color. */
	private boolean	mHasAuiColor = false;
	
	/** The m has aui color condition. */
	private boolean	mHasAuiColorCondition = false;
	
	/** The m has aui comment. */
	private boolean	mHasAuiComment = false;
	
	/** The m has aui dim. */
	private boolean	mHasAuiDim = false;
	
	/** The m has aui font pitch. */
	private boolean	mHasAuiFontPitch = false;
	
	/** The m has aui grid height. */
	private boolean	mHasAuiGridHeight = false;
	
	/** The m has aui grid width. */
	private boolean	mHasAuiGridWidth = false;
	
	/** The m has aui height. */
	private boolean	mHasAuiHeight = false;
	
	/** The m has aui hidden. */
	private boolean	mHasAuiHidden = false;
	
	/** The m has aui is password. */
	private boolean	mHasAuiIsPassword = false;
	
	/** The m has aui justify. */
	private boolean	mHasAuiJustify = false;
	
	/** The m has aui name. */
	private boolean	mHasAuiName = false;
	
	/** The m has aui orientation. */
	private boolean	mHasAuiOrientation = false;
	
	/** The m has aui placeHolder. */
	private boolean	mHasAuiPlaceHolder = false;
	
	/** The m has aui pos x. */
	private boolean	mHasAuiPosX = false;
	
	/** The m has aui pos y. */
	private boolean	mHasAuiPosY = false;
	
	/** The m has aui reverse. */
	private boolean	mHasAuiReverse = false;
	
	/** The m has aui sample. */
	private boolean	mHasAuiSample = false;
	
	/** The m has aui size policy. */
	private boolean	mHasAuiSizePolicy = false;
	
	/** The m has aui step. */
	private boolean	mHasAuiStep = false;
	
	/** The m has aui style. */
	private boolean	mHasAuiStyle = false;
	
	/** The m has aui tag. */
	private boolean	mHasAuiTag = false;
	
	/** The m has aui text. */
	private boolean	mHasAuiText = false;
	
	/** The m has aui tty attr. */
	private boolean	mHasAuiTtyAttr = false;
	
	/** The m has aui underline. */
	private boolean	mHasAuiUnderline = false;
	
	/** The m has aui value max. */
	private boolean	mHasAuiValueMax = false;
	
	/** The m has aui value min. */
	private boolean	mHasAuiValueMin = false;
	
	/** The m has aui width. */
	private boolean	mHasAuiWidth = false;
	
	

	/**
	 * Instantiates a new slider node.
	 *
	 * @param app the app
	 * @param idRef the id ref
	 * @param parent the parent
	 */
	public SliderNode(Application app, int idRef, AbstractNode parent) {
		super(app, idRef, parent);
		Log.v("public SliderNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	/* (non-Javadoc)
	 * @see com.torberex.gma.client.model.AbstractNode#getType()
	 */
	@Override
	public final NodeType getType() {
		return NodeType.SLIDER;
	}
	
	/**
	 * Gets the attribute types.
	 *
	 * @return the attribute types
	 */
	@Override
	public AttributeType[] getAttributeTypes() {
		// Every slider node returns this same static array, not a copy, so writing into it changes
		// the attribute list for all instances. PLACEHOLDER sits last rather than in name order;
		// the switches in this class match by constant, not by position.
		return mAttributeTypes;
	}

	/* (non-Javadoc)
	 * @see com.torberex.gma.client.model.AbstractNode#hasAttribute(com.torberex.gma.client.model.AbstractNode.AttributeType)
	 */
	@Override	
	public final boolean hasAttribute(AttributeType type) {
		// Reports whether setAttribute has stored a value for the type, not whether that value
		// differs from its default. Types without a case fall through to the parent, so an entry
		// added to the attribute array also needs a case here, in getAttribute and in
		// setAttribute, or the parent's answer is used instead.
		switch (type) {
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
			case IS_PASSWORD:
				return mHasAuiIsPassword;
			case JUSTIFY:
				return mHasAuiJustify;
			case NAME:
				return mHasAuiName;
			case ORIENTATION:
				return mHasAuiOrientation;
			case PLACEHOLDER:
				return mHasAuiPlaceHolder;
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
			case STEP:
				return mHasAuiStep;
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
			case VALUE_MAX:
				return mHasAuiValueMax;
			case VALUE_MIN:
				return mHasAuiValueMin;
			case WIDTH:
				return mHasAuiWidth;
			default:
				return super.hasAttribute(type);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.torberex.gma.client.model.AbstractNode#getAttribute(com.torberex.gma.client.model.AbstractNode.AttributeType)
	 */
	@Override
	public final String getAttribute(AttributeType type) {
		// Renders the current value even when it was never set, so an untouched node yields the
		// DVM name of Color.BLACK for COLOR and "0" for VALUE_MAX. Callers that must tell a
		// default from an explicit value should ask hasAttribute first. Booleans come out as "1"
		// or "0", ints in plain decimal, for example a step of 5 as "5".
		switch (type) {
			case BLINK:
				return mAuiBlink ? "1" : "0";
			case BOLD:
				return mAuiBold ? "1" : "0";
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
			case ORIENTATION:
				return mAuiOrientation.getDvmName();
			case PLACEHOLDER:
				return mAuiPlaceHolder;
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
			case STEP:
				return Integer.toString(mAuiStep);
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
			case VALUE_MAX:
				return Integer.toString(mAuiValueMax);
			case VALUE_MIN:
				return Integer.toString(mAuiValueMin);
			case WIDTH:
				return mAuiWidth.toString();
			default:
				return super.getAttribute(type);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.torberex.gma.client.model.AbstractNode#setAttribute(com.torberex.gma.client.model.AbstractNode.AttributeType, java.lang.String)
	 */
	@Override
	public void	setAttribute(AttributeType attr, String value) {
		// Logs before any parsing, so a value that then fails to parse still appears in the log.
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		// Each case converts the text first and raises the presence flag second. When
		// Integer.parseInt throws NumberFormatException, for text such as "true", an empty string
		// or null, the field and its flag keep their old values and the parent's setAttribute is
		// never reached.
		switch (attr) {
			case BLINK:
				// Any non-zero integer counts as true: "1", "2" and "-1" all set blink, and only a
				// value parsing to 0 clears it. The same rule holds for BOLD, DIM, IS_PASSWORD,
				// REVERSE and UNDERLINE.
				mAuiBlink = (Integer.parseInt(value) != 0);
				mHasAuiBlink = true;
				break;
			case BOLD:
				mAuiBold = (Integer.parseInt(value) != 0);
				mHasAuiBold = true;
				break;
			case COLOR:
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
				// A fresh SizeAttribute replaces the old one, so a reference obtained earlier from
				// getAuiHeight or getHeight keeps the previous size.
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
			case ORIENTATION:
				mAuiOrientation = Orientation.fromDvmName(value);
				mHasAuiOrientation = true;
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
			case STEP:
				mAuiStep = Integer.parseInt(value);
				mHasAuiStep = true;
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
				// VALUE_MIN, VALUE_MAX and STEP are stored independently of each other; each
				// accepts any int the text parses to, negatives included.
				mAuiValueMax = Integer.parseInt(value);
				mHasAuiValueMax = true;
				break;
			case VALUE_MIN:
				mAuiValueMin = Integer.parseInt(value);
				mHasAuiValueMin = true;
				break;
			case WIDTH:
				// As with HEIGHT, earlier references from getAuiWidth or getWidth keep the
				// replaced object.
				mAuiWidth = new SizeAttribute(value);
				mHasAuiWidth = true;
				break;
			default:
				break;
		}
		// The parent sees every attribute, including the ones stored above, and runs after the
		// local fields are updated. It is skipped only when a parse above throws.
		super.setAttribute(attr, value);
	}
	

	/**
	 * Checks if is aui blink.
	 *
	 * @return true, if is aui blink
	 */
	public final boolean isAuiBlink() {
		// The is and get accessors return the stored value whether or not it was ever set; pair
		// them with the matching hasAui method to know if it is explicit.
		return mAuiBlink;
	}

	/**
	 * Checks if is aui bold.
	 *
	 * @return true, if is aui bold
	 */
	public final boolean isAuiBold() {
		return mAuiBold;
	}

	/**
	 * Gets the aui color.
	 *
	 * @return the aui color
	 */
	public final Color getAuiColor() {
		return mAuiColor;
	}

	/**
	 * Gets the aui color condition.
	 *
	 * @return the aui color condition
	 */
	public final String getAuiColorCondition() {
		return mAuiColorCondition;
	}

	/**
	 * Gets the aui comment.
	 *
	 * @return the aui comment
	 */
	public final String getAuiComment() {
		return mAuiComment;
	}

	/**
	 * Checks if is aui dim.
	 *
	 * @return true, if is aui dim
	 */
	public final boolean isAuiDim() {
		return mAuiDim;
	}

	/**
	 * Gets the aui font pitch.
	 *
	 * @return the aui font pitch
	 */
	public final FontPitch getAuiFontPitch() {
		return mAuiFontPitch;
	}

	/**
	 * Gets the aui grid height.
	 *
	 * @return the aui grid height
	 */
	public final int getAuiGridHeight() {
		return mAuiGridHeight;
	}

	/**
	 * Gets the aui grid width.
	 *
	 * @return the aui grid width
	 */
	public final int getAuiGridWidth() {
		return mAuiGridWidth;
	}

	/**
	 * Gets the aui height.
	 *
	 * @return the aui height
	 */
	public final SizeAttribute getAuiHeight() {
		return mAuiHeight;
	}

	/**
	 * Gets the aui hidden.
	 *
	 * @return the aui hidden
	 */
	public final Visibility getAuiHidden() {
		return mAuiHidden;
	}

	/**
	 * Checks if is aui is password.
	 *
	 * @return true, if is aui is password
	 */
	public final boolean isAuiIsPassword() {
		return mAuiIsPassword;
	}

	/**
	 * Gets the aui justify.
	 *
	 * @return the aui justify
	 */
	public final TextJustify getAuiJustify() {
		return mAuiJustify;
	}

	/**
	 * Gets the aui name.
	 *
	 * @return the aui name
	 */
	public final String getAuiName() {
		return mAuiName;
	}

	/**
	 * Gets the aui orientation.
	 *
	 * @return the aui orientation
	 */
	public final Orientation getAuiOrientation() {
		return mAuiOrientation;
	}

	/**
	 * Gets the aui placeHolder.
	 *
	 * @return the aui placeHolder
	 */
	public final String getAuiPlaceHolder() {
		return mAuiPlaceHolder;
	}

	/**
	 * Gets the aui pos x.
	 *
	 * @return the aui pos x
	 */
	public final int getAuiPosX() {
		return mAuiPosX;
	}

	/**
	 * Gets the aui pos y.
	 *
	 * @return the aui pos y
	 */
	public final int getAuiPosY() {
		return mAuiPosY;
	}

	/**
	 * Checks if is aui reverse.
	 *
	 * @return true, if is aui reverse
	 */
	public final boolean isAuiReverse() {
		return mAuiReverse;
	}

	/**
	 * Gets the aui sample.
	 *
	 * @return the aui sample
	 */
	public final String getAuiSample() {
		return mAuiSample;
	}

	/**
	 * Gets the aui size policy.
	 *
	 * @return the aui size policy
	 */
	public final SizePolicy getAuiSizePolicy() {
		return mAuiSizePolicy;
	}

	/**
	 * Gets the aui step.
	 *
	 * @return the aui step
	 */
	public final int getAuiStep() {
		return mAuiStep;
	}

	/**
	 * Gets the aui style.
	 *
	 * @return the aui style
	 */
	public final String getAuiStyle() {
		return mAuiStyle;
	}

	/**
	 * Gets the aui tag.
	 *
	 * @return the aui tag
	 */
	public final String getAuiTag() {
		return mAuiTag;
	}

	/**
	 * Gets the aui text.
	 *
	 * @return the aui text
	 */
	public final String getAuiText() {
		return mAuiText;
	}

	/**
	 * Gets the aui tty attr.
	 *
	 * @return the aui tty attr
	 */
	public final String getAuiTtyAttr() {
		return mAuiTtyAttr;
	}

	/**
	 * Checks if is aui underline.
	 *
	 * @return true, if is aui underline
	 */
	public final boolean isAuiUnderline() {
		return mAuiUnderline;
	}

	/**
	 * Gets the aui value max.
	 *
	 * @return the aui value max
	 */
	public final int getAuiValueMax() {
		return mAuiValueMax;
	}

	/**
	 * Gets the aui value min.
	 *
	 * @return the aui value min
	 */
	public final int getAuiValueMin() {
		return mAuiValueMin;
	}

	/**
	 * Gets the aui width.
	 *
	 * @return the aui width
	 */
	public final SizeAttribute getAuiWidth() {
		return mAuiWidth;
	}

	/**
	 * Checks for aui blink.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiBlink() {
		// Presence flags only ever go from false to true: setAttribute raises them and nothing in
		// this class lowers them, so an attribute once set stays reported as set even if later
		// given its default value.
		return mHasAuiBlink;
	}

	/**
	 * Checks for aui bold.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiBold() {
		return mHasAuiBold;
	}

	/**
	 * Checks for aui color.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiColor() {
		return mHasAuiColor;
	}

	/**
	 * Checks for aui color condition.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiColorCondition() {
		return mHasAuiColorCondition;
	}

	/**
	 * Checks for aui comment.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiComment() {
		return mHasAuiComment;
	}

	/**
	 * Checks for aui dim.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiDim() {
		return mHasAuiDim;
	}

	/**
	 * Checks for aui font pitch.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiFontPitch() {
		return mHasAuiFontPitch;
	}

	/**
	 * Checks for aui grid height.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiGridHeight() {
		return mHasAuiGridHeight;
	}

	/**
	 * Checks for aui grid width.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiGridWidth() {
		return mHasAuiGridWidth;
	}

	/**
	 * Checks for aui height.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiHeight() {
		return mHasAuiHeight;
	}

	/**
	 * Checks for aui hidden.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiHidden() {
		return mHasAuiHidden;
	}

	/**
	 * Checks for aui is password.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiIsPassword() {
		return mHasAuiIsPassword;
	}

	/**
	 * Checks for aui justify.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiJustify() {
		return mHasAuiJustify;
	}

	/**
	 * Checks for aui name.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiName() {
		return mHasAuiName;
	}

	/**
	 * Checks for aui orientation.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiOrientation() {
		return mHasAuiOrientation;
	}

	/**
	 * Checks for aui placeHolder.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiPlaceHolder() {
		return mHasAuiPlaceHolder;
	}

	/**
	 * Checks for aui pos x.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiPosX() {
		return mHasAuiPosX;
	}

	/**
	 * Checks for aui pos y.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiPosY() {
		return mHasAuiPosY;
	}

	/**
	 * Checks for aui reverse.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiReverse() {
		return mHasAuiReverse;
	}

	/**
	 * Checks for aui sample.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiSample() {
		return mHasAuiSample;
	}

	/**
	 * Checks for aui size policy.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiSizePolicy() {
		return mHasAuiSizePolicy;
	}

	/**
	 * Checks for aui step.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiStep() {
		return mHasAuiStep;
	}

	/**
	 * Checks for aui style.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiStyle() {
		return mHasAuiStyle;
	}

	/**
	 * Checks for aui tag.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiTag() {
		return mHasAuiTag;
	}

	/**
	 * Checks for aui text.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiText() {
		return mHasAuiText;
	}

	/**
	 * Checks for aui tty attr.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiTtyAttr() {
		return mHasAuiTtyAttr;
	}

	/**
	 * Checks for aui underline.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiUnderline() {
		return mHasAuiUnderline;
	}

	/**
	 * Checks for aui value max.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiValueMax() {
		return mHasAuiValueMax;
	}

	/**
	 * Checks for aui value min.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiValueMin() {
		return mHasAuiValueMin;
	}

	/**
	 * Checks for aui width.
	 *
	 * @return true, if successful
	 */
	public final boolean hasAuiWidth() {
		return mHasAuiWidth;
	}

	
	/**
	 * Creates the controller.
	 *
	 * @param container the container
	 * @param value the value
	 * @return the slider controller
	 */
	@Override
	public final SliderController createController(IValueContainerNode container, IValueNode value) {
		Log.v("public SliderController createController(valueContainerNode='", container, "', valueNode='", value, "')");
		// Builds a new controller on every call; this node keeps no reference to it.
		return new SliderController(this, container, value);
	}

	/* (non-Javadoc)
	 * @see com.torberex.gma.client.model.IStackLayoutableNode#getStackMinimumHeight()
	 */
	@Override
	public int getStackMinimumHeight() {
		// Fixed at 0 whatever the attributes hold.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.torberex.gma.client.model.IStackLayoutableNode#getStackHeightFlags()
	 */
	@Override
	public int getStackHeightFlags() {
		// Constant value, independent of orientation, size or any other attribute.
		return 1;
	}

	/**
	 * Grid width layout flags, chosen from the size policy.
	 *
	 * @return the layout flags
	 */
	@Override
	public int getGridWidthLayoutFlags() {
		// Only an explicitly set SIZE_POLICY counts: DYNAMIC gives 3, INITIAL gives 4, and any
		// other policy gives 8. A node that never received SIZE_POLICY also gives 8 even though
		// its field already holds INITIAL, so dropping the hasAuiSizePolicy check would turn the
		// unset case from 8 into 4.
		if (hasAuiSizePolicy()) {
			if (mAuiSizePolicy == SizePolicy.DYNAMIC) {
				return 3;
			} else if (mAuiSizePolicy == SizePolicy.INITIAL) {
				return 4;
			}
		}
		return 8;
	}

	/**
	 * Grid height layout flags.
	 *
	 * @return the layout flags
	 */
	@Override
	public int getGridHeightLayoutFlags() {
		// Always 7; unlike the width flags, the size policy plays no part here.
		return 7;
	}
	
	
	/* (non-Javadoc)
	 * @see com.torberex.gma.client.model.AbstractNode#getWidth()
	 */
	@Override
	public SizeAttribute getWidth() {
		// Same object getAuiWidth returns, an empty SizeAttribute until WIDTH is set.
		return mAuiWidth;
	}

	/* (non-Javadoc)
	 * @see com.torberex.gma.client.model.AbstractNode#getHeight()
	 */
	@Override
	public SizeAttribute getHeight() {
		// Same object getAuiHeight returns, an empty SizeAttribute until HEIGHT is set.
		return mAuiHeight;
	}

	/* (non-Javadoc)
	 * @see com.torberex.gma.client.model.AbstractNode#getGridMinimumWidth()
	 */
	@Override
	public int getGridMinimumWidth() {
		// Minimum grid width and height are both fixed at 0 regardless of attributes.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.torberex.gma.client.model.AbstractNode#getGridMinimumHeight()
	 */
	@Override
	public int getGridMinimumHeight() {
		return 0;
	}
}
