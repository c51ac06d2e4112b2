/*
 * Models a button in the client's UI tree. Attribute values arrive as strings through
 * setAttribute, are parsed into typed fields with a matching has-flag, and are read back either
 * through typed getters or re-serialized to strings by getAttribute. Types not handled here fall
 * through to AbstractGridLayoutableNode in hasAttribute and getAttribute, and setAttribute
 * forwards every value to the parent after its own switch unless parsing throws first. When the
 * node is added, onAdded creates a ButtonController unless the WindowNode ancestor is a NAVIGATOR
 * window. The layout hooks at the end turn the size policy into grid and stack flags.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.ButtonController;
import com.torberex.gma.core.android.Log;

public final class ButtonNode extends AbstractGridLayoutableNode implements
		IStackLayoutableNode, IActionNode {

	/**
	 * Attribute types this node declares. getAttributeTypes returns this same static array to
	 * every caller without copying it, so callers must not write into it.
	 */
	private static final AttributeType[] mAttributeTypes = new AttributeType[] {
			AttributeType.ACCELERATOR_NAME, AttributeType.ACTION_ACTIVE,
			AttributeType.ACTION_ID_REF, AttributeType.CLONE_COLUMNS,
			AttributeType.CLONE_COUNT, AttributeType.COMMENT,
			AttributeType.DISCLOSURE_INDICATOR, AttributeType.FONT_PITCH,
			AttributeType.GRID_HEIGHT, AttributeType.GRID_WIDTH,
			AttributeType.HEIGHT, AttributeType.HIDDEN, AttributeType.IMAGE,
			AttributeType.NAME, AttributeType.POS_X, AttributeType.POS_Y,
			AttributeType.SAMPLE, AttributeType.SIZE_POLICY,
			AttributeType.STEP_X, AttributeType.STEP_Y, AttributeType.STYLE,
			AttributeType.TAB_INDEX, AttributeType.TAB_INDEX_RT,
			AttributeType.TAG, AttributeType.TEXT, AttributeType.WIDTH };

	/**
	 * Assigned only in createController, so it stays null until onAdded or an explicit
	 * createController call has run.
	 */
	private ButtonController mController;

	public ButtonNode(Application application, int idRef, AbstractNode parent) {
		super(application, idRef, parent);

		Log.v("public ButtonNode(app='", application, "', idRef='", idRef,
				"', parent='", parent, "')");

		// Goes through the overridden setAttribute, so the SIZE_POLICY has-flag is true from
		// construction and the parent also receives the value. As a result getGridWidthLayoutFlags
		// returns 4 for a fresh node, not the fallback 8.
		setAttribute(AttributeType.SIZE_POLICY,
				SizePolicy.INITIAL.getDvmName());
	}

	@Override
	public final NodeType getType() {
		return NodeType.BUTTON;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		// Returns the shared array itself, the same object for every ButtonNode.
		return mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute(AttributeType type) {
		// Answers from this node's has-flags for its own types. A flag becomes true only after
		// setAttribute has stored a value, and other types are answered by the parent class.
		switch (type) {
		case ACCELERATOR_NAME:
			return mHasAuiAcceleratorName;
		case ACTION_ACTIVE:
			return mHasAuiActionActive;
		case ACTION_ID_REF:
			return mHasAuiActionIdRef;
		case CLONE_COLUMNS:
			return mHasAuiCloneColumns;
		case CLONE_COUNT:
			return mHasAuiCloneCount;
		case COMMENT:
			return mHasAuiComment;
		case DISCLOSURE_INDICATOR:
			return mHasAuiDisclosureIndicator;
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
		case IMAGE:
			return mHasAuiImage;
		case NAME:
			return mHasAuiName;
		case POS_X:
			return mHasAuiPosX;
		case POS_Y:
			return mHasAuiPosY;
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
		case TAB_INDEX:
			return mHasAuiTabIndex;
		case TAB_INDEX_RT:
			return mHasAuiTabIndexRt;
		case TAG:
			return mHasAuiTag;
		case TEXT:
			return mHasAuiText;
		case WIDTH:
			return mHasAuiWidth;
		default:
			return super.hasAttribute(type);
		}
	}

	@Override
	public final String getAttribute(AttributeType type) {
		// Re-serializes the typed fields: booleans come back as "0" or "1", ints in decimal, enums
		// via getDvmName and sizes via toString. For an attribute never set, it still returns the
		// field's default, for example "-1" for ACTION_ID_REF, so hasAttribute is needed to tell a
		// default from a stored value.
		switch (type) {
		case ACCELERATOR_NAME:
			return mAuiAcceleratorName;
		case ACTION_ACTIVE:
			// Any nonzero input stored true, so a value set as "2" reads back here as "1".
			return (!mAuiActionActive ? "0" : "1");
		case ACTION_ID_REF:
			return Integer.toString(mAuiActionIdRef);
		case CLONE_COLUMNS:
			return Integer.toString(mAuiCloneColumns);
		case CLONE_COUNT:
			return Integer.toString(mAuiCloneCount);
		case COMMENT:
			return mAuiComment;
		case DISCLOSURE_INDICATOR:
			return (!mAuiDisclosureIndicator ? "0" : "1");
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
		case IMAGE:
			return mAuiImage;
		case NAME:
			return mAuiName;
		case POS_X:
			return Integer.toString(mAuiPosX);
		case POS_Y:
			return Integer.toString(mAuiPosY);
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
		case TAB_INDEX:
			return Integer.toString(mAuiTabIndex);
		case TAB_INDEX_RT:
			return Integer.toString(mAuiTabIndexRt);
		case TAG:
			return mAuiTag;
		case TEXT:
			return mAuiText;
		case WIDTH:
			return mAuiWidth.toString();
		default:
			return super.getAttribute(type);
		}
	}

	@Override
	public void setAttribute(AttributeType type, String value) {
		Log.v("public void setAttribute(attr='", type, "', value='", value,
				"')");

		// Each case parses first and sets the has-flag after. If Integer.parseInt throws on a null
		// or non-numeric string, the field keeps its old value, the flag is untouched and the
		// parent call below is skipped. Setting the same type again overwrites the value, and no
		// code here clears a flag.
		switch (type) {
		case ACCELERATOR_NAME:
			mAuiAcceleratorName = value;
			mHasAuiAcceleratorName = true;
			break;
		case ACTION_ACTIVE:
			// Nonzero means true: "1" and "-3" both give true, "0" gives false.
			mAuiActionActive = (Integer.parseInt(value) != 0);
			mHasAuiActionActive = true;
			break;
		case ACTION_ID_REF:
			mAuiActionIdRef = Integer.parseInt(value);
			mHasAuiActionIdRef = true;
			break;
		case CLONE_COLUMNS:
			mAuiCloneColumns = Integer.parseInt(value);
			mHasAuiCloneColumns = true;
			break;
		case CLONE_COUNT:
			mAuiCloneCount = Integer.parseInt(value);
			mHasAuiCloneCount = true;
			break;
		case COMMENT:
			mAuiComment = value;
			mHasAuiComment = true;
			break;
		case DISCLOSURE_INDICATOR:
			mAuiDisclosureIndicator = (Integer.parseInt(value) != 0);
			mHasAuiDisclosureIndicator = true;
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
			// A new SizeAttribute replaces the old one on each call, so references handed out
			// earlier by getAuiHeight or getHeight keep pointing at the previous object.
			mAuiHeight = new SizeAttribute(value);
			mHasAuiHeight = true;
			break;
		case HIDDEN:
			mAuiHidden = Visibility.fromDvmName(value);
			mHasAuiHidden = true;
			break;
		case IMAGE:
			mAuiImage = value;
			mHasAuiImage = true;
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
		case SAMPLE:
			mAuiSample = value;
			mHasAuiSample = true;
			break;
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
		case TAB_INDEX:
			mAuiTabIndex = Integer.parseInt(value);
			mHasAuiTabIndex = true;
			break;
		case TAB_INDEX_RT:
			mAuiTabIndexRt = Integer.parseInt(value);
			mHasAuiTabIndexRt = true;
			break;
		case TAG:
			mAuiTag = value;
			mHasAuiTag = true;
			break;
		case TEXT:
			mAuiText = value;
			mHasAuiText = true;
			break;
		case WIDTH:
			mAuiWidth = new SizeAttribute(value);
			mHasAuiWidth = true;
			break;
		// Types not modeled here change only the parent's state.
		default:
			break;
		}

		// Runs for handled types too, so the parent sees every value that parsed without error,
		// including the SIZE_POLICY set by the constructor.
		super.setAttribute(type, value);
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-ACCELERATOR_NAME
	private String mAuiAcceleratorName = "";
	/**
	 * Each attribute pair below holds a typed value with its default and a flag that only
	 * setAttribute turns true. The getters return the default while the flag is false.
	 */
	private boolean mHasAuiAcceleratorName = false;

	public final String getAuiAcceleratorName() {
		return mAuiAcceleratorName;
	}

	public final boolean hasAuiAcceleratorName() {
		return mHasAuiAcceleratorName;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-ACTION_ACTIVE
	private boolean mAuiActionActive = false;
	/**
	 * Unset ACTION_ACTIVE reads as false, and isActionActive reports the same value.
	 */
	private boolean mHasAuiActionActive = false;

	public final boolean isAuiActionActive() {
		return mAuiActionActive;
	}

	public final boolean hasAuiActionActive() {
		return mHasAuiActionActive;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-ACTION_ID_REF
	private int mAuiActionIdRef = -1;
	/**
	 * ACTION_ID_REF defaults to -1 while unset, and getAttribute reports "-1" in that case.
	 */
	private boolean mHasAuiActionIdRef = false;

	public final int getAuiActionIdRef() {
		return mAuiActionIdRef;
	}

	public final boolean hasAuiActionIdRef() {
		return mHasAuiActionIdRef;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-CLONE_COLUMNS
	private int mAuiCloneColumns = 0;
	private boolean mHasAuiCloneColumns = false;

	public final int getAuiCloneColumns() {
		return mAuiCloneColumns;
	}

	public final boolean hasAuiCloneColumns() {
		return mHasAuiCloneColumns;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-CLONE_COUNT
	private int mAuiCloneCount = 0;
	private boolean mHasAuiCloneCount = false;

	public final int getAuiCloneCount() {
		return mAuiCloneCount;
	}

	public final boolean hasAuiCloneCount() {
		return mHasAuiCloneCount;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-COMMENT
	private String mAuiComment = "";
	private boolean mHasAuiComment = false;

	public final String getAuiComment() {
		return mAuiComment;
	}

	public final boolean hasAuiComment() {
		return mHasAuiComment;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-DISCLOSURE_INDICATOR
	private boolean mAuiDisclosureIndicator = false;
	private boolean mHasAuiDisclosureIndicator = false;

	public final boolean isAuiDisclosureIndicator() {
		return mAuiDisclosureIndicator;
	}

	public final boolean hasAuiDisclosureIndicator() {
		return mHasAuiDisclosureIndicator;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-FONT_PITCH
	private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
	private boolean mHasAuiFontPitch = false;

	@Override
	public final FontPitch getAuiFontPitch() {
		return mAuiFontPitch;
	}

	@Override
	public final boolean hasAuiFontPitch() {
		return mHasAuiFontPitch;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-GRID_HEIGHT
	private int mAuiGridHeight = 1;
	/**
	 * Grid spans default to 1 in each direction until GRID_HEIGHT or GRID_WIDTH is set.
	 */
	private boolean mHasAuiGridHeight = false;

	@Override
	public final int getAuiGridHeight() {
		return mAuiGridHeight;
	}

	@Override
	public final boolean hasAuiGridHeight() {
		return mHasAuiGridHeight;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-GRID_WIDTH
	private int mAuiGridWidth = 1;
	private boolean mHasAuiGridWidth = false;

	@Override
	public final int getAuiGridWidth() {
		return mAuiGridWidth;
	}

	@Override
	public final boolean hasAuiGridWidth() {
		return mHasAuiGridWidth;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-HEIGHT
	private SizeAttribute mAuiHeight = new SizeAttribute();
	/**
	 * Default SizeAttribute built with no argument; getWidth and getHeight hand out these same
	 * objects.
	 */
	private boolean mHasAuiHeight = false;

	@Override
	public final SizeAttribute getAuiHeight() {
		return mAuiHeight;
	}

	@Override
	public final boolean hasAuiHeight() {
		return mHasAuiHeight;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-HIDDEN
	private Visibility mAuiHidden = Visibility.VISIBLE;
	private boolean mHasAuiHidden = false;

	@Override
	public final Visibility getAuiHidden() {
		return mAuiHidden;
	}

	@Override
	public final boolean hasAuiHidden() {
		return mHasAuiHidden;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-IMAGE
	private String mAuiImage = "";
	private boolean mHasAuiImage = false;

	public final String getAuiImage() {
		return mAuiImage;
	}

	public final boolean hasAuiImage() {
		return mHasAuiImage;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-NAME
	private String mAuiName = "";
	private boolean mHasAuiName = false;

	public final String getAuiName() {
		return mAuiName;
	}

	public final boolean hasAuiName() {
		return mHasAuiName;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-POS_X
	private int mAuiPosX = 0;
	private boolean mHasAuiPosX = false;

	@Override
	public final int getAuiPosX() {
		return mAuiPosX;
	}

	@Override
	public final boolean hasAuiPosX() {
		return mHasAuiPosX;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-POS_Y
	private int mAuiPosY = 0;
	private boolean mHasAuiPosY = false;

	@Override
	public final int getAuiPosY() {
		return mAuiPosY;
	}

	@Override
	public final boolean hasAuiPosY() {
		return mHasAuiPosY;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-SAMPLE
	private String mAuiSample = "";
	private boolean mHasAuiSample = false;

	public final String getAuiSample() {
		return mAuiSample;
	}

	public final boolean hasAuiSample() {
		return mHasAuiSample;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-SIZE_POLICY
	private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;
	/**
	 * The constructor stores this same INITIAL value again through setAttribute, which also sets
	 * the has-flag below to true.
	 */
	private boolean mHasAuiSizePolicy = false;

	public final SizePolicy getAuiSizePolicy() {
		return mAuiSizePolicy;
	}

	public final boolean hasAuiSizePolicy() {
		return mHasAuiSizePolicy;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-STEP_X
	private int mAuiStepX = 0;
	private boolean mHasAuiStepX = false;

	public final int getAuiStepX() {
		return mAuiStepX;
	}

	public final boolean hasAuiStepX() {
		return mHasAuiStepX;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-STEP_Y
	private int mAuiStepY = 0;
	private boolean mHasAuiStepY = false;

	public final int getAuiStepY() {
		return mAuiStepY;
	}

	public final boolean hasAuiStepY() {
		return mHasAuiStepY;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-STYLE
	private String mAuiStyle = "";
	private boolean mHasAuiStyle = false;

	public final String getAuiStyle() {
		return mAuiStyle;
	}

	public final boolean hasAuiStyle() {
		return mHasAuiStyle;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-TAB_INDEX
	private int mAuiTabIndex = 0;
	private boolean mHasAuiTabIndex = false;

	public final int getAuiTabIndex() {
		return mAuiTabIndex;
	}

	public final boolean hasAuiTabIndex() {
		return mHasAuiTabIndex;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-TAB_INDEX_RT
	private int mAuiTabIndexRt = 0;
	private boolean mHasAuiTabIndexRt = false;

	public final int getAuiTabIndexRt() {
		return mAuiTabIndexRt;
	}

	public final boolean hasAuiTabIndexRt() {
		return mHasAuiTabIndexRt;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-TAG
	private String mAuiTag = "";
	private boolean mHasAuiTag = false;

	public final String getAuiTag() {
		return mAuiTag;
	}

	public final boolean hasAuiTag() {
		return mHasAuiTag;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-TEXT
	private String mAuiText = "";
	private boolean mHasAuiText = false;

	public final String getAuiText() {
		return mAuiText;
	}

	public final boolean hasAuiText() {
		return mHasAuiText;
	}

	// ------------------------------------------------------------------------
	// AUI Attributes-WIDTH
	private SizeAttribute mAuiWidth = new SizeAttribute();
	private boolean mHasAuiWidth = false;

	@Override
	public final SizeAttribute getAuiWidth() {
		return mAuiWidth;
	}

	@Override
	public final boolean hasAuiWidth() {
		return mHasAuiWidth;
	}

	// ------------------------------------------------------------------------

	@Override
	public AbstractController createController(
			IValueContainerNode valueContainerNode, IValueNode valueNode) {

		Log.v("public AbstractController createController(valueContainerNode='",
				valueContainerNode, "', valueNode='", valueNode, "')");

		// Both arguments are ignored. Each call builds a fresh ButtonController and drops the
		// reference to any earlier one.
		mController = new ButtonController(this);
		return mController;
	}

	@Override
	public final void onAdded() {

		Log.v("public void onAdded()");

		// The null check covers a button with no WindowNode ancestor.
		WindowNode ancestor = getAncestor(WindowNode.class);

		// No ancestor window, or any window type except NAVIGATOR, gets a controller now. Inside a
		// NAVIGATOR window no controller is created here, so getController returns null.
		if (ancestor == null
				|| ancestor.getAuiWindowType() != WindowType.NAVIGATOR) {
			createController(null, null);
		}
	}

	@Override
	public ButtonController getController() {
		// Null until createController has run, for example for a button inside a NAVIGATOR window.
		return mController;
	}

	@Override
	public boolean isActionActive() {
		// Reads the typed field directly, so an unset ACTION_ACTIVE counts as false.
		return mAuiActionActive;
	}

	@Override
	public boolean hasActionName() {
		// True once NAME was set, even to an empty string.
		return mHasAuiName;
	}

	@Override
	public boolean hasActionText() {
		return mHasAuiText;
	}

	@Override
	public String getActionName() {
		// Strips everything up to and including the first dot: "file.open" gives "open" and
		// "a.b.c" gives "b.c". A name without a dot, including the empty default, comes back
		// unchanged.
		int index = mAuiName.indexOf(".");

		if (index != -1) {
			String name = mAuiName.substring(index + 1);
			return name;
		}

		return mAuiName;
	}

	@Override
	public String getQualifiedActionName() {
		// Full NAME value with any dotted prefix kept, unlike getActionName.
		return mAuiName;
	}

	@Override
	public String getActionText() {
		return mAuiText;
	}

	@Override
	public SizeAttribute getWidth() {
		return mAuiWidth;
	}

	@Override
	public SizeAttribute getHeight() {
		return mAuiHeight;
	}

	@Override
	public int getGridWidthLayoutFlags() {
		// The constructor sets SIZE_POLICY, so this check passes for every node built through it.
		// INITIAL gives 4, DYNAMIC gives 3, and any other policy falls through to 8.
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

	@Override
	public int getGridHeightLayoutFlags() {
		// Unlike the width case, this ignores the has-flag. Only FIXED gives 12; every other
		// policy, including the INITIAL default, gives 3.
		if (mAuiSizePolicy == SizePolicy.FIXED) {
			return 12;
		}

		return 3;
	}

	@Override
	public int getGridMinimumHeight() {
		return 0;
	}

	@Override
	public int getGridMinimumWidth() {
		// Fixed minimum grid width of 64, independent of the text, image or size policy, while the
		// minimum height above is 0.
		return 64;
	}

	@Override
	public int getStackHeightFlags() {
		// The stack layout values are constants and do not depend on the size policy or any
		// attribute.
		return 1;
	}

	@Override
	public int getStackMinimumHeight() {
		return 0;
	}
}
