/*
 * Models a form node in the client's UI tree. It keeps each of the form's 25 attributes as a typed
 * field, paired with a flag that records whether that attribute was ever received. setAttribute is
 * the only writer: it converts the incoming text and raises the flag. hasAttribute and
 * getAttribute read the values back, turning them into strings again. All three methods pass
 * attributes outside this list on to AbstractNode. When the node is added, onAdded creates a
 * FormController, unless the form sits inside a navigator window.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.FormController;
import com.torberex.gma.core.android.Log;

public final class FormNode extends AbstractNode {
	/**
	 * The attributes this node handles itself, matching the cases of the three switches below.
	 * Adding an attribute means extending this array, the field pairs and all three switches
	 * together. getAttributeTypes returns this shared array itself, not a copy.
	 */
	private static final AttributeType[] mAttributeTypes = new AttributeType[] {
		AttributeType.BLINK, AttributeType.BOLD, AttributeType.BUILD, AttributeType.COLOR, AttributeType.DELIMITERS,
		AttributeType.DIM, AttributeType.FORM_LINE, AttributeType.HEIGHT, AttributeType.HIDDEN, AttributeType.IMAGE,
		AttributeType.IS_PASSWORD, AttributeType.MIN_HEIGHT, AttributeType.MIN_WIDTH, AttributeType.NAME,
		AttributeType.REVERSE, AttributeType.SPACING, AttributeType.SQL_DB_NAME, AttributeType.STYLE, AttributeType.TAG,
		AttributeType.TEXT, AttributeType.UNDERLINE, AttributeType.VERSION, AttributeType.VISIBLE_ID, AttributeType.WIDTH,
		AttributeType.WINDOW_STYLE };

	/**
	 * Null until onAdded runs, and stays null for forms inside a navigator window, so
	 * getController can return null.
	 */
	private FormController mFormController;
	/**
	 * Defaults in force until setAttribute supplies a value. getAttribute reports them even when
	 * nothing was received, e.g. "0" for BLINK or an empty string for NAME.
	 */
	private boolean mAuiBlink = false;
	private boolean mAuiBold = false;
	private String mAuiBuild = "";
	private Color mAuiColor = Color.BLACK;
	private String mAuiDelimiters = "";
	private boolean mAuiDim = false;
	private int mAuiFormLine = 0;
	private SizeAttribute mAuiHeight = new SizeAttribute();
	private Visibility mAuiHidden = Visibility.VISIBLE;
	private String mAuiImage = "";
	private boolean mAuiIsPassword = false;
	private int mAuiMinHeight = 0;
	private int mAuiMinWidth = 0;
	private String mAuiName = "";
	private boolean mAuiReverse = false;
	private Spacing mAuiSpacing = Spacing.NORMAL;
	private String mAuiSqlDbName = "";
	private String mAuiStyle = "";
	private String mAuiTag = "";
	private String mAuiText = "";
	private boolean mAuiUnderline = false;
	private String mAuiVersion = "";
	private int mAuiVisibleId = 0;
	private SizeAttribute mAuiWidth = new SizeAttribute();
	private String mAuiWindowStyle = "";

	/**
	 * One flag per attribute, set to true only by setAttribute and never cleared here. This lets
	 * hasAttribute tell a received value from a default that happens to be equal to it.
	 */
	private boolean mHasAuiBlink = false;
	private boolean mHasAuiBold = false;
	private boolean mHasAuiBuild = false;
	private boolean mHasAuiColor = false;
	private boolean mHasAuiDelimiters = false;
	private boolean mHasAuiDim = false;
	private boolean mHasAuiFormLine = false;
	private boolean mHasAuiHeight = false;
	private boolean mHasAuiHidden = false;
	private boolean mHasAuiImage = false;
	private boolean mHasAuiIsPassword = false;
	private boolean mHasAuiMinHeight = false;
	private boolean mHasAuiMinWidth = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiReverse = false;
	private boolean mHasAuiSpacing = false;
	private boolean mHasAuiSqlDbName = false;
	private boolean mHasAuiStyle = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;
	private boolean mHasAuiUnderline = false;
	private boolean mHasAuiVersion = false;
	private boolean mHasAuiVisibleId = false;
	private boolean mHasAuiWidth = false;
	private boolean mHasAuiWindowStyle = false;

	public FormNode(Application app, int idRef, AbstractNode parent) {
		super(app, idRef, parent);
		Log.v("public FormNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	@Override
	public final NodeType getType() {
		return NodeType.FORM;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute(AttributeType attr) {
		// An attribute without a case here leaves the switch and is answered by AbstractNode.
		switch(attr) {
			case BLINK: return mHasAuiBlink;
			case BOLD: return mHasAuiBold;
			case BUILD: return mHasAuiBuild;
			case COLOR: return mHasAuiColor;
			case DELIMITERS: return mHasAuiDelimiters;
			case DIM: return mHasAuiDim;
			case FORM_LINE: return mHasAuiFormLine;
			case HEIGHT: return mHasAuiHeight;
			case HIDDEN: return mHasAuiHidden;
			case IMAGE: return mHasAuiImage;
			case IS_PASSWORD: return mHasAuiIsPassword;
			case MIN_HEIGHT: return mHasAuiMinHeight;
			case MIN_WIDTH: return mHasAuiMinWidth;
			case NAME: return mHasAuiName;
			case REVERSE: return mHasAuiReverse;
			case SPACING: return mHasAuiSpacing;
			case SQL_DB_NAME: return mHasAuiSqlDbName;
			case STYLE: return mHasAuiStyle;
			case TAG: return mHasAuiTag;
			case TEXT: return mHasAuiText;
			case UNDERLINE: return mHasAuiUnderline;
			case VERSION: return mHasAuiVersion;
			case VISIBLE_ID: return mHasAuiVisibleId;
			case WIDTH: return mHasAuiWidth;
			case WINDOW_STYLE: return mHasAuiWindowStyle;
		}

		return super.hasAttribute(attr);
	}

	@Override
	public final String getAttribute(AttributeType attr) {
		switch(attr) {
			// Booleans come back out as "1" or "0" and integers as decimal text. Enums come back
			// in their getDvmName form, the counterpart of the fromDvmName parsing in
			// setAttribute.
			case BLINK: return mAuiBlink ? "1" : "0";
			case BOLD: return mAuiBold ? "1" : "0";
			case BUILD: return mAuiBuild;
			case COLOR: return mAuiColor.getDvmName();
			case DELIMITERS: return mAuiDelimiters;
			case DIM: return mAuiDim ? "1" : "0";
			case FORM_LINE: return Integer.toString(mAuiFormLine);
			case HEIGHT: return mAuiHeight.toString();
			case HIDDEN: return mAuiHidden.getDvmName();
			case IMAGE: return mAuiImage;
			case IS_PASSWORD: return mAuiIsPassword ? "1" : "0";
			case MIN_HEIGHT: return Integer.toString(mAuiMinHeight);
			case MIN_WIDTH: return Integer.toString(mAuiMinWidth);
			case NAME: return mAuiName;
			case REVERSE: return mAuiReverse ? "1" : "0";
			case SPACING: return mAuiSpacing.getDvmName();
			case SQL_DB_NAME: return mAuiSqlDbName;
			case STYLE: return mAuiStyle;
			case TAG: return mAuiTag;
			case TEXT: return mAuiText;
			case UNDERLINE: return mAuiUnderline ? "1" : "0";
			case VERSION: return mAuiVersion;
			case VISIBLE_ID: return Integer.toString(mAuiVisibleId);
			case WIDTH: return mAuiWidth.toString();
			case WINDOW_STYLE: return mAuiWindowStyle;
		}

		return super.getAttribute(attr);
	}

	@Override
	public void setAttribute(AttributeType attr, String val) {
		Log.v("public void setAttribute(attr='", attr, "', value='", val, "')");
		// Each case converts the text, then raises its has-flag. For numeric attributes,
		// non-numeric text such as "yes" makes Integer.parseInt throw NumberFormatException before
		// either the field or the flag changes.
		switch(attr) {
			case BLINK:
				// Any nonzero number counts as true: "1" and "2" both give true, and "0" gives
				// false.
				mAuiBlink = Integer.parseInt(val) != 0;
				mHasAuiBlink = true;
				break;

			case BOLD:
				mAuiBold = Integer.parseInt(val) != 0;
				mHasAuiBold = true;
				break;

			case BUILD:
				mAuiBuild = val;
				mHasAuiBuild = true;
				break;

			case COLOR:
				// The enum fields take whatever Color, Visibility or Spacing fromDvmName returns
				// for the text.
				mAuiColor = Color.fromDvmName(val);
				mHasAuiColor = true;
				break;

			case DELIMITERS:
				mAuiDelimiters = val;
				mHasAuiDelimiters = true;
				break;

			case DIM:
				mAuiDim = Integer.parseInt(val) != 0;
				mHasAuiDim = true;
				break;

			case FORM_LINE:
				// Integers are stored exactly as parsed, with no range check here, so a negative
				// line or size is kept as given.
				mAuiFormLine = Integer.parseInt(val);
				mHasAuiFormLine = true;
				break;

			case HEIGHT:
				// HEIGHT and WIDTH are replaced by a new SizeAttribute built from the text rather
				// than having the existing object changed.
				mAuiHeight = new SizeAttribute(val);
				mHasAuiHeight = true;
				break;

			case HIDDEN:
				mAuiHidden = Visibility.fromDvmName(val);
				mHasAuiHidden = true;
				break;

			case IMAGE:
				mAuiImage = val;
				mHasAuiImage = true;
				break;

			case IS_PASSWORD:
				mAuiIsPassword = Integer.parseInt(val) != 0;
				mHasAuiIsPassword = true;
				break;

			case MIN_HEIGHT:
				mAuiMinHeight = Integer.parseInt(val);
				mHasAuiMinHeight = true;
				break;

			case MIN_WIDTH:
				mAuiMinWidth = Integer.parseInt(val);
				mHasAuiMinWidth = true;
				break;

			case NAME:
				mAuiName = val;
				mHasAuiName = true;
				break;

			case REVERSE:
				mAuiReverse = Integer.parseInt(val) != 0;
				mHasAuiReverse = true;
				break;

			case SPACING:
				mAuiSpacing = Spacing.fromDvmName(val);
				mHasAuiSpacing = true;
				break;

			case SQL_DB_NAME:
				mAuiSqlDbName = val;
				mHasAuiSqlDbName = true;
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

			case UNDERLINE:
				mAuiUnderline = Integer.parseInt(val) != 0;
				mHasAuiUnderline = true;
				break;

			case VERSION:
				mAuiVersion = val;
				mHasAuiVersion = true;
				break;

			case VISIBLE_ID:
				mAuiVisibleId = Integer.parseInt(val);
				mHasAuiVisibleId = true;
				break;

			case WIDTH:
				mAuiWidth = new SizeAttribute(val);
				mHasAuiWidth = true;
				break;

			case WINDOW_STYLE:
				mAuiWindowStyle = val;
				mHasAuiWindowStyle = true;
				break;
		}

		// Runs for every attribute, including those handled above, so AbstractNode also receives
		// each value after this node has stored its own copy.
		super.setAttribute(attr, val);
	}

	/**
	 * Typed accessors for the stored values. Before setAttribute has supplied an attribute they
	 * return the field defaults, so pair them with the hasAui methods when that difference
	 * matters.
	 */
	public final boolean isAuiBlink() {
		return mAuiBlink;
	}

	public final boolean isAuiBold() {
		return mAuiBold;
	}

	public final String getAuiBuild() {
		return mAuiBuild;
	}

	public final Color getAuiColor() {
		return mAuiColor;
	}

	public final String getAuiDelimiters() {
		return mAuiDelimiters;
	}

	public final boolean isAuiDim() {
		return mAuiDim;
	}

	public final int getAuiFormLine() {
		return mAuiFormLine;
	}

	public final SizeAttribute getAuiHeight() {
		return mAuiHeight;
	}

	public final Visibility getAuiHidden() {
		return mAuiHidden;
	}

	public final String getAuiImage() {
		return mAuiImage;
	}

	public final boolean isAuiIsPassword() {
		return mAuiIsPassword;
	}

	public final int getAuiMinHeight() {
		return mAuiMinHeight;
	}

	public final int getAuiMinWidth() {
		return mAuiMinWidth;
	}

	public final String getAuiName() {
		return mAuiName;
	}

	public final boolean isAuiReverse() {
		return mAuiReverse;
	}

	public final Spacing getAuiSpacing() {
		return mAuiSpacing;
	}

	public final String getAuiSqlDbName() {
		return mAuiSqlDbName;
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

	public final boolean isAuiUnderline() {
		return mAuiUnderline;
	}

	public final String getAuiVersion() {
		return mAuiVersion;
	}

	public final int getAuiVisibleId() {
		return mAuiVisibleId;
	}

	public final SizeAttribute getAuiWidth() {
		return mAuiWidth;
	}

	public final String getAuiWindowStyle() {
		return mAuiWindowStyle;
	}

	/**
	 * Report whether setAttribute has ever received the attribute; these are the same flags
	 * hasAttribute returns.
	 */
	public final boolean hasAuiBlink() {
		return mHasAuiBlink;
	}

	public final boolean hasAuiBold() {
		return mHasAuiBold;
	}

	public final boolean hasAuiBuild() {
		return mHasAuiBuild;
	}

	public final boolean hasAuiColor() {
		return mHasAuiColor;
	}

	public final boolean hasAuiDelimiters() {
		return mHasAuiDelimiters;
	}

	public final boolean hasAuiDim() {
		return mHasAuiDim;
	}

	public final boolean hasAuiFormLine() {
		return mHasAuiFormLine;
	}

	public final boolean hasAuiHeight() {
		return mHasAuiHeight;
	}

	public final boolean hasAuiHidden() {
		return mHasAuiHidden;
	}

	public final boolean hasAuiImage() {
		return mHasAuiImage;
	}

	public final boolean hasAuiIsPassword() {
		return mHasAuiIsPassword;
	}

	public final boolean hasAuiMinHeight() {
		return mHasAuiMinHeight;
	}

	public final boolean hasAuiMinWidth() {
		return mHasAuiMinWidth;
	}

	public final boolean hasAuiName() {
		return mHasAuiName;
	}

	public final boolean hasAuiReverse() {
		return mHasAuiReverse;
	}

	public final boolean hasAuiSpacing() {
		return mHasAuiSpacing;
	}

	public final boolean hasAuiSqlDbName() {
		return mHasAuiSqlDbName;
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

	public final boolean hasAuiUnderline() {
		return mHasAuiUnderline;
	}

	public final boolean hasAuiVersion() {
		return mHasAuiVersion;
	}

	public final boolean hasAuiVisibleId() {
		return mHasAuiVisibleId;
	}

	public final boolean hasAuiWidth() {
		return mHasAuiWidth;
	}

	public final boolean hasAuiWindowStyle() {
		return mHasAuiWindowStyle;
	}

	@Override
	public final void onAdded() {
		Log.v("public void onAdded()");
		// Only a navigator window ancestor suppresses the controller. With no WindowNode ancestor
		// the check is skipped and a controller is still created.
		WindowNode wnode = getAncestor(WindowNode.class);
		if(wnode != null && wnode.getAuiWindowType() == WindowType.NAVIGATOR)
			return;

		mFormController = new FormController(this);
	}

	@Override
	public FormController getController() {
		// Returns null before onAdded has run and for forms inside a navigator window.
		return mFormController;
	}
}
