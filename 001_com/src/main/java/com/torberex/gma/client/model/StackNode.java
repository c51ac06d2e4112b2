/*
 * Models a stack container in the client node tree. setAttribute parses each incoming text value
 * into a typed field and marks it as set; hasAttribute, getAttribute and the typed getters answer
 * from those fields, and any attribute not handled here goes to the parent class. When the node is
 * added it creates a StackController, unless it sits inside a navigator window. Its layout size in
 * characters is the furthest grid edge of its children, raised to any width or height set on the
 * node.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.StackController;
import com.torberex.gma.core.android.Log;

/**
 * StackNode is a grid layoutable container node.
 */
public final class StackNode extends AbstractGridLayoutableNode {
  /**
   * The fourteen attributes this node handles itself. Each also has a case in hasAttribute,
   * getAttribute and setAttribute, so an attribute added here needs all four places changed
   * together.
   */
  private static final AttributeType[] mAttributeTypes = {
      AttributeType.COMMENT,
      AttributeType.FONT_PITCH,
      AttributeType.GRID_HEIGHT,
      AttributeType.GRID_WIDTH,
      AttributeType.HEIGHT,
      AttributeType.HIDDEN,
      AttributeType.NAME,
      AttributeType.POS_X,
      AttributeType.POS_Y,
      AttributeType.SAMPLE,
      AttributeType.STYLE,
      AttributeType.TAG,
      AttributeType.TEXT,
      AttributeType.WIDTH };

  /**
   * Typed values hold defaults until setAttribute stores a parsed value. Grid spans start at one
   * cell, positions at zero, and strings at empty.
   */
  private String mAuiComment = "";
  private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
  private int mAuiGridHeight = 1;
  private int mAuiGridWidth = 1;
  private SizeAttribute mAuiHeight = new SizeAttribute();
  private Visibility mAuiHidden = Visibility.VISIBLE;
  private String mAuiName = "";
  private int mAuiPosX = 0;
  private int mAuiPosY = 0;
  private String mAuiSample = "";
  private String mAuiStyle = "";
  private String mAuiTag = "";
  private String mAuiText = "";
  private SizeAttribute mAuiWidth = new SizeAttribute();
  /**
   * Each flag is turned on by its setAttribute case and never cleared, so an explicitly given
   * value can be told apart from a default.
   */
  private boolean mHasAuiComment = false;
  private boolean mHasAuiFontPitch = false;
  private boolean mHasAuiGridHeight = false;
  private boolean mHasAuiGridWidth = false;
  private boolean mHasAuiHeight = false;
  private boolean mHasAuiHidden = false;
  private boolean mHasAuiName = false;
  private boolean mHasAuiPosX = false;
  private boolean mHasAuiPosY = false;
  private boolean mHasAuiSample = false;
  private boolean mHasAuiStyle = false;
  private boolean mHasAuiTag = false;
  private boolean mHasAuiText = false;
  private boolean mHasAuiWidth = false;

  // Controller
  private StackController mController;

  /**
   * Constructor.
   *
   * @param app the current application.
   * @param idRef the id used for the node.
   * @param parent the parent of the node being created.
   */
  public StackNode(Application app, int idRef, AbstractNode parent) {
    super(app, idRef, parent);
    Log.v("public StackNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
  }

  @Override
  public final NodeType getType() {
    return NodeType.STACK;
  }

  // #################
  // # Auis: Section #
  // #################
  @Override
  public AttributeType[] getAttributeTypes() {
    return mAttributeTypes;
  }

  /**
   * Answers whether the attribute was explicitly set, not whether it has a value; unset attributes
   * give false even though getAttribute returns their defaults.
   */
  @Override
  public final boolean hasAttribute(AttributeType attr) {
    switch (attr) {
      case COMMENT:
        return mHasAuiComment;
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
      case NAME:
        return mHasAuiName;
      case POS_X:
        return mHasAuiPosX;
      case POS_Y:
        return mHasAuiPosY;
      case SAMPLE:
        return mHasAuiSample;
      case STYLE:
        return mHasAuiStyle;
      case TAG:
        return mHasAuiTag;
      case TEXT:
        return mHasAuiText;
      case WIDTH:
        return mHasAuiWidth;
      default:
        // Root class has attributes of its own
        return super.hasAttribute(attr);
    }
  }

  /**
   * Renders the typed value back to text: integers in decimal, enums through getDvmName and sizes
   * through SizeAttribute.toString. An unset GRID_WIDTH therefore reads back as "1".
   */
  @Override
  public final String getAttribute(AttributeType attr) {
    switch (attr) {
      case COMMENT:
        return mAuiComment;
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
      case NAME:
        return mAuiName;
      case POS_X:
        return Integer.toString(mAuiPosX);
      case POS_Y:
        return Integer.toString(mAuiPosY);
      case SAMPLE:
        return mAuiSample;
      case STYLE:
        return mAuiStyle;
      case TAG:
        return mAuiTag;
      case TEXT:
        return mAuiText;
      case WIDTH:
        return mAuiWidth.toString();
      default:
        // Root class has attributes of its own
        return super.getAttribute(attr);
    }
  }

  /**
   * Stores the parsed value and sets its flag, then forwards the same pair to the parent class for
   * every attribute, including those handled here.
   */
  @Override
  public void setAttribute(AttributeType attr, String value) {
    Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
    switch (attr) {
      case COMMENT:
        mAuiComment = value;
        mHasAuiComment = true;
        break;
      case FONT_PITCH:
        mAuiFontPitch = FontPitch.fromDvmName(value);
        mHasAuiFontPitch = true;
        break;
      case GRID_HEIGHT:
        // Integer.parseInt throws NumberFormatException on text that is not an integer, which
        // leaves the flag unset and skips the parent call; the same holds for GRID_WIDTH, POS_X
        // and POS_Y.
        mAuiGridHeight = Integer.parseInt(value);
        mHasAuiGridHeight = true;
        break;
      case GRID_WIDTH:
        mAuiGridWidth = Integer.parseInt(value);
        mHasAuiGridWidth = true;
        break;
      case HEIGHT:
        mAuiHeight = new SizeAttribute(value);
        mHasAuiHeight = true;
        break;
      case HIDDEN:
        mAuiHidden = Visibility.fromDvmName(value);
        mHasAuiHidden = true;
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
      case WIDTH:
        mAuiWidth = new SizeAttribute(value);
        mHasAuiWidth = true;
        break;
      // Attributes not listed change nothing here and are handled only by the parent call below.
      default:
    }

    // Always call the super setAttribute
    super.setAttribute(attr, value);
  }

  // #################
  // # Aui's: Section #
  // #################
  public final String getAuiComment() {
    return mAuiComment;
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

  public final String getAuiName() {
    return mAuiName;
  }

  @Override
  public final int getAuiPosX() {
    return mAuiPosX;
  }

  @Override
  public final int getAuiPosY() {
    return mAuiPosY;
  }

  public final String getAuiSample() {
    return mAuiSample;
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

  @Override
  public final SizeAttribute getAuiWidth() {
    return mAuiWidth;
  }

  public final boolean hasAuiComment() {
    // Each hasAui getter reports a set flag. It stays false while the matching getAui getter
    // returns the default.
    return mHasAuiComment;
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

  public final boolean hasAuiName() {
    return mHasAuiName;
  }

  @Override
  public final boolean hasAuiPosX() {
    return mHasAuiPosX;
  }

  @Override
  public final boolean hasAuiPosY() {
    return mHasAuiPosY;
  }

  public final boolean hasAuiSample() {
    return mHasAuiSample;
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

  @Override
  public final boolean hasAuiWidth() {
    return mHasAuiWidth;
  }

  // ################################
  // # Controller related functions #
  // ################################
  @Override
  public AbstractController createController(IValueContainerNode vc, IValueNode vn) {
    Log.v("public AbstractController createController(valueContainerNode='", vc,
      "', valueNode='", vn, "')");
    // Both arguments are ignored. Each call replaces the stored controller with a new one bound to
    // this node, and getController returns the latest one.
    mController = new StackController(this);
    return mController;
  }

  @Override
  public final void onAdded() {
    Log.v("public void onAdded()");
    // Create a controller for us except in the window nodes of type "navigator"
    WindowNode window = this.getAncestor(WindowNode.class);
    // The nearest enclosing WindowNode decides. With no window, or a window of any other type, the
    // controller is created now. In a navigator window getController returns null until
    // createController is called from elsewhere.
    if (window != null && window.getAuiWindowType() == WindowType.NAVIGATOR) {
      // In a navigator window, no controller is created here
      return;
    } else {
      // When the window node type is not navigator, the stack will create the controller
      createController(null, null);
    }
  }

  @Override
  public StackController getController() {
    return mController;
  }

  // ###############################
  // # Layout related functionality #
  // ############################## #
  @Override
  public SizeAttribute getWidth() {
    // Seeding with zero lets any child extent or attribute win. With no children and
    // neither attribute set, the result stays zero.
    int width = 0;
    // A direct grid child ends at its column plus its span, and the furthest end wins. For
    // example, POS_X 2 with GRID_WIDTH 3 ends at 5.
    for (AbstractGridLayoutableNode child : this
      .getChildren(AbstractGridLayoutableNode.class)) {
      width = Math.max(width, child.getAuiPosX() + child.getAuiGridWidth());
    }
    // Children wrapped in a value container are measured through the first grid layoutable node
    // inside each container.
    for (IValueContainerNode valueContainer : this
      .getChildren(IValueContainerNode.class)) {
      AbstractGridLayoutableNode child = valueContainer
        .getFirstChild(AbstractGridLayoutableNode.class);
      width = Math.max(width, child.getAuiPosX() + child.getAuiGridWidth());
    }

    // An explicit WIDTH takes precedence as the floor, and GRID_WIDTH is used only when WIDTH was
    // never set. Children ending at 5 with GRID_WIDTH 8 give 8, while a WIDTH whose getValue is 4
    // gives 5.
    if (mHasAuiWidth) {
      // The width is specified in the gmi, so use at least this value.
      width = Math.max(width, mAuiWidth.getValue());
    } else if (mHasAuiGridWidth) {
      // The minimum grid width is specified in the gmi, so use at least
      // this value.
      width = Math.max(width, mAuiGridWidth);
    }

    // The result is labelled in character units whatever unit WIDTH was parsed with.
    return new SizeAttribute(width, SizeAttribute.Unit.CHARACTER);
  }

  @Override
  public SizeAttribute getHeight() {
    // Mirrors getWidth on the vertical axis: children contribute POS_Y plus GRID_HEIGHT, then
    // HEIGHT, or failing that GRID_HEIGHT, sets the floor. With no children and neither attribute
    // set, the height is zero.
    int height = 0;
    for (AbstractGridLayoutableNode child : this
      .getChildren(AbstractGridLayoutableNode.class)) {
      height = Math.max(height, child.getAuiPosY() + child.getAuiGridHeight());
    }
    for (IValueContainerNode valueContainer : this
      .getChildren(IValueContainerNode.class)) {
      AbstractGridLayoutableNode child = valueContainer
        .getFirstChild(AbstractGridLayoutableNode.class);
      height = Math.max(height, child.getAuiPosY() + child.getAuiGridHeight());
    }

    if (mHasAuiHeight) {
      // The height is specified in the gmi, so use at least this value.
      height = Math.max(height, mAuiHeight.getValue());
    } else if (mHasAuiGridHeight) {
      // The minimum grid height is specified in the gmi, so use at least
      // this value.
      height = Math.max(height, mAuiGridHeight);
    }

    return new SizeAttribute(height, SizeAttribute.Unit.CHARACTER);
  }

  @Override
  public int getGridWidthLayoutFlags() {
    // Combines the flexible flags reported by descendants along this axis with the bits of 3 ORed
    // in. Those two bits are set whatever the descendants report, and the vertical variant does
    // the same.
    return getDescendentFlexibleFlags(Orientation.HORIZONTAL) | 3;
  }

  @Override
  public int getGridHeightLayoutFlags() {
    return getDescendentFlexibleFlags(Orientation.VERTICAL) | 3;
  }

  @Override
  public int getGridMinimumWidth() {
    // Returns zero regardless of children or attributes, and getGridMinimumHeight does the same.
    return 0;
  }

  @Override
  public int getGridMinimumHeight() {
    return 0;
  }
}
