package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.PageController;
import com.torberex.gma.core.android.Log;

import java.util.List;

/**
 * Page node of the AUI tree. A page controller is created for it unless the
 * page belongs to a navigator window.
 * 
 */
public final class PageNode extends AbstractNode implements IActionNode {
	/**
	 * Must list exactly the attributes handled in the switches below. getAttributeTypes returns
	 * this shared static array itself, so a change made through one node affects every PageNode.
	 */
	private static final AttributeType[] mAttributeTypes = {
			AttributeType.ACTION, AttributeType.ACTION_ACTIVE,
			AttributeType.ACTION_ID_REF, AttributeType.COMMENT,
			AttributeType.HIDDEN, AttributeType.IMAGE, AttributeType.NAME,
			AttributeType.STYLE, AttributeType.TAG, AttributeType.TEXT };

	/**
	 * Instantiates a new page node with the corresponding application and model
	 * reference and parent node.
	 * 
	 * @param application
	 *            The application reference.
	 * @param idRef
	 *            The corresponding model reference.
	 * @param parent
	 *            The parent node.
	 */
	public PageNode(final Application application, final int idRef,
			final AbstractNode parent) {
		super(application, idRef, parent);
		Log.v("public PageNode(app='", application, "', idRef='", idRef,
				"', parent='", parent, "')");
	}

	@Override
	public final NodeType getType() {
		return NodeType.PAGE;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute(final AttributeType attr) {
		// Reports whether a value was received for this node, not whether it differs from the
		// default.
		switch (attr) {
		case ACTION:
			return mHasAuiAction;
		case ACTION_ACTIVE:
			return mHasAuiActionActive;
		case ACTION_ID_REF:
			return mHasAuiActionIdRef;
		case COMMENT:
			return mHasAuiComment;
		case HIDDEN:
			return mHasAuiHidden;
		case IMAGE:
			return mHasAuiImage;
		case NAME:
			return mHasAuiName;
		case STYLE:
			return mHasAuiStyle;
		case TAG:
			return mHasAuiTag;
		case TEXT:
			return mHasAuiText;
		default:
			return super.hasAttribute(attr);
		}
	}

	@Override
	public final String getAttribute(final AttributeType attr) {
		switch (attr) {
		case ACTION:
			return mAuiAction;
		case ACTION_ACTIVE:
			// Serialized as "1" or "0" to match what setAttribute parses.
			return mAuiActionActive ? "1" : "0";
		case ACTION_ID_REF:
			// Reads "-1" when the attribute was never set.
			return Integer.toString(mAuiActionIdRef);
		case COMMENT:
			return mAuiComment;
		case HIDDEN:
			// Defaults to VISIBLE until a HIDDEN attribute arrives.
			return mAuiHidden.getDvmName();
		case IMAGE:
			return mAuiImage;
		case NAME:
			return mAuiName;
		case STYLE:
			return mAuiStyle;
		case TAG:
			return mAuiTag;
		case TEXT:
			return mAuiText;
		default:
			return super.getAttribute(attr);
		}
	}

	@Override
	public void setAttribute(final AttributeType attr, final String value) {
		Log.v("public void setAttribute(attr='", attr, "', value='", value,
				"')");
		switch (attr) {
		case ACTION:
			mAuiAction = value;
			mHasAuiAction = true;
			break;
		case ACTION_ACTIVE:
			// Any nonzero integer means active, so "2" reads back as "1" from getAttribute. A
			// non-numeric value throws NumberFormatException before the has-flag is set, leaving
			// the previous state.
			mAuiActionActive = (0 != Integer.parseInt(value));
			mHasAuiActionActive = true;
			break;
		case ACTION_ID_REF:
			// A non-numeric value throws here and the has-flag stays unchanged. Until this is set
			// the id ref stays -1.
			mAuiActionIdRef = Integer.parseInt(value);
			mHasAuiActionIdRef = true;
			break;
		case COMMENT:
			mAuiComment = value;
			mHasAuiComment = true;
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
		default:

		}
		// Runs for every attribute, including the ones handled above, so the base class also sees
		// each value. Unlisted attributes reach only the base class.
		super.setAttribute(attr, value);
	}

	/** The aui action */
	private String mAuiAction = "";

	/**
	 * Gets the aui action.
	 * 
	 * @return The action attribute.
	 */
	public final String getAuiAction() {
		return mAuiAction;
	}

	/** The aui action active */
	private boolean mAuiActionActive = false;

	/**
	 * Gets the aui action active.
	 * 
	 * @return The action active attribute.
	 */
	public final boolean isAuiActionActive() {
		return mAuiActionActive;
	}

	/** The aui action id ref */
	private int mAuiActionIdRef = -1;

	/**
	 * Gets the aui action id ref.
	 * 
	 * @return The action id ref attribute.
	 */
	public final int getAuiActionIdRef() {
		return mAuiActionIdRef;
	}

	/** The aui comment */
	private String mAuiComment = "";

	/**
	 * Gets the aui comment.
	 * 
	 * @return The comment attribute.
	 */
	public final String getAuiComment() {
		return mAuiComment;
	}

	/** The aui hidden */
	private Visibility mAuiHidden = Visibility.VISIBLE;

	/**
	 * Gets the aui hidden.
	 * 
	 * @return The hidden attribute.
	 */
	public final Visibility getAuiHidden() {
		return mAuiHidden;
	}

	/** The aui image */
	private String mAuiImage = "";

	/**
	 * Gets the aui image.
	 * 
	 * @return The image attribute.
	 */
	public final String getAuiImage() {
		return mAuiImage;
	}

	/** The aui name */
	private String mAuiName = "";

	/**
	 * Gets the aui name.
	 * 
	 * @return The name attribute.
	 */
	public final String getAuiName() {
		return mAuiName;
	}

	/** The aui style */
	private String mAuiStyle = "";

	/**
	 * Gets the aui style.
	 * 
	 * @return The style attribute.
	 */
	public final String getAuiStyle() {
		return mAuiStyle;
	}

	/** The aui tag */
	private String mAuiTag = "";

	/**
	 * Gets the aui tag.
	 * 
	 * @return The tag attribute.
	 */
	public final String getAuiTag() {
		return mAuiTag;
	}

	/** The aui text */
	private String mAuiText = "";

	/**
	 * Gets the aui text.
	 * 
	 * @return The text attribute.
	 */
	public final String getAuiText() {
		return mAuiText;
	}

	/** Specify if the aui action attribute is set */
	private boolean mHasAuiAction = false;

	/**
	 * Checks whether the aui has action attribute is set.
	 * 
	 * @return True, if the aui has action attribute is set, false otherwise.
	 */
	public final boolean hasAuiAction() {
		return mHasAuiAction;
	}

	/** Specify if the aui action active attr is set */
	private boolean mHasAuiActionActive = false;

	/**
	 * Indicates whether the aui has action active attribute is set.
	 * 
	 * @return True, if the aui has action acive attribute is set, false
	 *         otherwise.
	 */
	public final boolean hasAuiActionActive() {
		return mHasAuiActionActive;
	}

	/** Specify if the aui action id ref attribute is set */
	private boolean mHasAuiActionIdRef = false;

	/**
	 * Indicates whether the aui has action id ref attribute is set.
	 * 
	 * @return True, if the aui has action id ref attribute is set, false
	 *         otherwise.
	 */
	public final boolean hasAuiActionIdRef() {
		return mHasAuiActionIdRef;
	}

	/** Specify if the aui comment attribute is set */
	private boolean mHasAuiComment = false;

	/**
	 * Indicates whether the aui has comment attribute is set.
	 * 
	 * @return True, if the aui has comment attribute is set, false otherwise.
	 */
	public final boolean hasAuiComment() {
		return mHasAuiComment;
	}

	/** Specify if the aui hidden attribute is set */
	private boolean mHasAuiHidden = false;

	/**
	 * Checks whether the aui has hidden attribute is set.
	 * 
	 * @return True, if the aui has hidden attribute is set, false otherwise.
	 */
	public final boolean hasAuiHidden() {
		return mHasAuiHidden;
	}

	/** Specify if the aui image attribute is set */
	private boolean mHasAuiImage = false;

	/**
	 * Checks whether the aui has image attribute is set.
	 * 
	 * @return True, if the aui has image attribute is set, false otherwise.
	 */
	public final boolean hasAuiImage() {
		return mHasAuiImage;
	}

	/** Specify if the aui name attribute is set */
	private boolean mHasAuiName = false;

	/**
	 * Checks whether the aui has name attribute is set.
	 * 
	 * @return True, if the aui has name attribute is set, false otherwise.
	 */
	public final boolean hasAuiName() {
		return mHasAuiName;
	}

	/** Specify if the aui style attribute is set */
	private boolean mHasAuiStyle = false;

	/**
	 * Checks whether the aui has style attribute is set.
	 * 
	 * @return True, if the aui has style attribute is set, false otherwise.
	 */
	public final boolean hasAuiStyle() {
		return mHasAuiStyle;
	}

	/** Specify if the aui tag attribute is set */
	private boolean mHasAuiTag = false;

	/**
	 * Checks whether the aui has tag attribute is set.
	 * 
	 * @return True, if the aui has tag attribute is set, false otherwise.
	 */
	public final boolean hasAuiTag() {
		return mHasAuiTag;
	}

	/** Specify if the aui text attribute is set */
	private boolean mHasAuiText = false;

	/**
	 * Checks whether the aui has text attribute is set.
	 * 
	 * @return True, if the aui has text attribute is set, false otherwise.
	 */
	public final boolean hasAuiText() {
		return mHasAuiText;
	}

	@Override
	public final void onAdded() {
		Log.v("public void onAdded()");
		final WindowNode windowNode = getAncestor(WindowNode.class);
		// Pages with no window ancestor also get a controller. Pages inside a navigator window get
		// none, so getController returns null for them, and for any page before onAdded runs.
		if ((windowNode == null)
				|| (windowNode.getAuiWindowType() != WindowType.NAVIGATOR)) {
			mPageController = new PageController(this);
		}
	}

	/** The page controller. */
	private PageController mPageController;

	/**
	 * Gets the controller.
	 * 
	 * @return A PageController the wrapper over this node.
	 */
	@Override
	public final PageController getController() {
		return mPageController;
	}

	/** Get width attribute: the largest width of the grid layoutable children */
	public SizeAttribute getWidth() {
		int width = 0;
		SizeAttribute.Unit unit = SizeAttribute.Unit.CHARACTER;
		final List<AbstractGridLayoutableNode> gridLayoutable = getChildren(AbstractGridLayoutableNode.class);
		for (final AbstractGridLayoutableNode child : gridLayoutable) {
			final SizeAttribute childWidth = child.getWidth();
			// Children of widths 10 and 25 give 25.
			width = Math.max(width, childWidth.getValue());
			// The reported unit is the last child's, not the unit of the widest child, and values
			// are compared as plain numbers. With no grid children the result is 0 characters.
			unit = childWidth.getUnit();
		}

		return new SizeAttribute(width, unit);
	}

	/** Get height attribute: the largest height of the grid layoutable children */
	public SizeAttribute getHeight() {
		int height = 0;
		SizeAttribute.Unit unit = SizeAttribute.Unit.CHARACTER;
		final List<AbstractGridLayoutableNode> gridLayoutableNodes = getChildren(AbstractGridLayoutableNode.class);
		for (final AbstractGridLayoutableNode gridLayoutable : gridLayoutableNodes) {
			final SizeAttribute childHeight = gridLayoutable.getHeight();
			height = Math.max(height, childHeight.getValue());
			// As for width, the unit comes from the last child visited, and with no children the
			// result is 0 characters.
			unit = childHeight.getUnit();
		}

		return new SizeAttribute(height, unit);
	}

	/**
	 * Get the first focusable field in tab index sequence, ignoring fields
	 * whose tab index is 0.
	 */
	public FormFieldNode getFirstTabIndexFocusableNode() {
		// Picks the field with the smallest nonzero tab index in the recursive child order.
		// Because the comparison is strict, the earliest field wins on equal indexes. Negative
		// indexes count as nonzero and win over positive ones. Returns null when every field has
		// tab index 0 or there are no fields.
		FormFieldNode candidateField = null;
		final List<FormFieldNode> fields = getChildrenRecursively(FormFieldNode.class);

		for (final FormFieldNode field : fields) {
			final boolean hasTabIndex = field.getAuiTabIndex() != 0;
			if (((candidateField == null) && hasTabIndex)
					|| ((candidateField != null) && hasTabIndex && (field
							.getAuiTabIndex() < candidateField.getAuiTabIndex()))) {
				candidateField = field;
			}
		}

		return candidateField;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isActionActive() {
		return mAuiActionActive;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasActionName() {
		return mHasAuiAction;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getActionName() {
		// Returns everything after the first dot, or the whole action when there is no dot. For
		// example, "edit.copy" gives "copy" and "a.b.c" gives "b.c". An empty action gives an
		// empty string.
		final int lastIndex = mAuiAction.indexOf(".");
		if (lastIndex != -1) {
			return mAuiAction.substring(lastIndex + 1);
		} else {
			return mAuiAction;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getQualifiedActionName() {
		// The qualified name comes from the NAME attribute, not from ACTION.
		return mAuiName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasActionText() {
		// Always false. getActionText therefore returns the action attribute rather than the TEXT
		// attribute.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getActionText() {
		return mAuiAction;
	}
}
