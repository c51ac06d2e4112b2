/*
 * Keeps the display attributes of an aggregate node as typed fields, each paired with a flag that
 * records whether the attribute has been set. Updates arrive as attribute-type and string pairs
 * through setAttribute. It parses each value into its typed field, sets the field's flag, and then
 * passes the same pair on to the parent class. hasAttribute and getAttribute read the flags and
 * values back, turning typed values into strings again, and hand any attribute not listed here to
 * the parent class. The typed getters and has-methods give direct access to the same state, which
 * holds its defaults until a setAttribute call replaces it.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class AggregateNode extends AbstractNode {

  /**
   * The same attributes are handled by all three switch statements. Adding one means updating this
   * array, a value field, a flag field and each switch together. The array is static and
   * getAttributeTypes returns it as is, so every instance shares this one array object.
   */
  private static final AttributeType[] mAttributeTypes = new AttributeType[] {
    AttributeType.AGGREGATE_TEXT,
    AttributeType.AGGREGATE_TYPE,
    AttributeType.BLINK,
    AttributeType.BOLD,
    AttributeType.COLOR,
    AttributeType.COLOR_CONDITION,
    AttributeType.COMMENT,
    AttributeType.DIM,
    AttributeType.FIELD_ID_REF,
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
    AttributeType.STYLE,
    AttributeType.TAG,
    AttributeType.TEXT,
    AttributeType.TTY_ATTR,
    AttributeType.UNDERLINE,
    AttributeType.WIDTH
  };

  /**
   * These defaults stay in place until setAttribute supplies a value. getAttribute returns them
   * even while the matching flag is false, so a fresh node answers "1" for GRID_HEIGHT and "0" for
   * POS_X.
   */
  private String mAuiAggregateText = "";
  private AbstractNode.AggregateType mAuiAggregateType = AggregateType.SUM;
  private boolean mAuiBlink = false;
  private boolean mAuiBold = false;
  private AbstractNode.Color mAuiColor = Color.BLACK;
  private String mAuiColorCondition = "";
  private String mAuiComment = "";
  private boolean mAuiDim = false;
  private int mAuiFieldIdRef = 0;
  private AbstractNode.FontPitch mAuiFontPitch = FontPitch.DEFAULT;
  private String mAuiFormat = "";
  private int mAuiGridHeight = 1;
  private int mAuiGridWidth = 1;
  /**
   * Width and height start as default-constructed SizeAttribute objects. setAttribute replaces the
   * whole object rather than changing the existing one.
   */
  private SizeAttribute mAuiHeight = new SizeAttribute();
  private AbstractNode.Visibility mAuiHidden = Visibility.VISIBLE;
  private boolean mAuiIsPassword = false;
  private AbstractNode.TextJustify mAuiJustify = TextJustify.LEFT;
  private String mAuiName = "";
  private int mAuiPosX = 0;
  private int mAuiPosY = 0;
  private boolean mAuiReverse = false;
  private String mAuiSample = "";
  private AbstractNode.SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;
  private String mAuiStyle = "";
  private String mAuiTag = "";
  private String mAuiText = "";
  private String mAuiTtyAttr = "";
  private boolean mAuiUnderline = false;
  private SizeAttribute mAuiWidth = new SizeAttribute();
  /**
   * Each flag turns true the first time setAttribute stores its attribute. Nothing in this class
   * sets a flag back to false, so a flag records that a value was received at least once.
   */
  private boolean mHasAuiAggregateText = false;
  private boolean mHasAuiAggregateType = false;
  private boolean mHasAuiBlink = false;
  private boolean mHasAuiBold = false;
  private boolean mHasAuiColor = false;
  private boolean mHasAuiColorCondition = false;
  private boolean mHasAuiComment = false;
  private boolean mHasAuiDim = false;
  private boolean mHasAuiFieldIdRef = false;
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
  private boolean mHasAuiStyle = false;
  private boolean mHasAuiTag = false;
  private boolean mHasAuiText = false;
  private boolean mHasAuiTtyAttr = false;
  private boolean mHasAuiUnderline = false;
  private boolean mHasAuiWidth = false;

  /**
   * Only the parent constructor is run, and the arguments are logged at verbose level. No
   * attribute is set here, so every field holds its default and every flag is false.
   */
  public AggregateNode(Application app, int idRef, AbstractNode parent) {

    super(app, idRef, parent);

    Log.v("public AggregateNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");

  }

  public final NodeType getType() {
    return NodeType.AGGREGATE;
  }

  public AttributeType[] getAttributeTypes() {
    return mAttributeTypes;
  }

  /**
   * Reports whether setAttribute has stored a value for attr, not whether the value differs from
   * its default. Setting BOLD to "0" makes this true even though the value still matches the
   * default. Attribute types missing from the list are answered by the parent class.
   */
  public final boolean hasAttribute(AttributeType attr) {
    switch (attr) {
      case AGGREGATE_TEXT:
        return mHasAuiAggregateText;

      case AGGREGATE_TYPE:
        return mHasAuiAggregateType;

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

      case FIELD_ID_REF:
        return mHasAuiFieldIdRef;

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

  /**
   * Builds the string form of each stored value. Booleans become "1" or "0", ints go through
   * Integer.toString, enumerations use getDvmName and sizes use SizeAttribute.toString. For
   * example, after setAttribute(POS_X, "12") this returns "12" for POS_X. The flag is not
   * consulted, so an unset attribute yields its default.
   */
  public final String getAttribute(AttributeType attr) {
    switch (attr) {
      case AGGREGATE_TEXT:
        return mAuiAggregateText;
      case AGGREGATE_TYPE:
        return mAuiAggregateType.getDvmName();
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
      case FIELD_ID_REF:
        return Integer.toString(mAuiFieldIdRef);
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
        return super.getAttribute(attr);
    }
  }

  /**
   * Converts the string into the field's type, then sets the flag and forwards the pair. If
   * Integer.parseInt meets a value that is not a decimal integer, such as "abc" or null, it throws
   * NumberFormatException. In that case the flag stays unchanged and the parent class never sees
   * the pair. String attributes are stored exactly as given. Attribute types outside the list
   * match no case and are handled only by the parent class.
   */
  public void setAttribute(AttributeType attr, String value) {

    Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

    switch (attr) {
      case AGGREGATE_TEXT:
        mAuiAggregateText = value;
        mHasAuiAggregateText = true;
        break;
      case AGGREGATE_TYPE:
        // The enumeration's fromDvmName maps the name to a constant. getAttribute later reports it
        // through getDvmName.
        mAuiAggregateType = AggregateType.fromDvmName(value);
        mHasAuiAggregateType = true;
        break;
      case BLINK:
        // Any nonzero integer counts as true: "2" and "-1" both give true, while "0" gives false.
        // Because getAttribute writes booleans as "1" or "0", setting BLINK to "2" reads back as
        // "1".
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
      case COLOR_CONDITION:
        mAuiColorCondition = value;
        mHasAuiColorCondition = true;
        break;
      case COMMENT:
        mAuiComment = value;
        mHasAuiComment = true;
        break;
      case DIM:
        mAuiDim = Integer.parseInt(value) != 0;
        mHasAuiDim = true;
        break;
      case FIELD_ID_REF:
        // This reference is parsed and stored on its own field, apart from the idRef given to the
        // constructor.
        mAuiFieldIdRef = Integer.parseInt(value);
        mHasAuiFieldIdRef = true;
        break;
      case FONT_PITCH:
        mAuiFontPitch = AbstractNode.FontPitch.fromDvmName(value);
        mHasAuiFontPitch = true;
        break;
      case FORMAT:
        mAuiFormat = value;
        mHasAuiFormat = true;
        break;
      case GRID_HEIGHT:
        // Grid sizes are stored as parsed, and no range check is made here. A value of "0" or a
        // negative number is kept as is.
        mAuiGridHeight = Integer.parseInt(value);
        mHasAuiGridHeight = true;
        break;
      case GRID_WIDTH:
        mAuiGridWidth = Integer.parseInt(value);
        mHasAuiGridWidth = true;
        break;
      case HEIGHT:
        // A new SizeAttribute is built from the string on every call. A reference obtained earlier
        // from getAuiHeight keeps pointing to the previous object.
        mAuiHeight = new SizeAttribute(value);
        mHasAuiHeight = true;
        break;
      case HIDDEN:
        mAuiHidden = Visibility.fromDvmName(value);
        mHasAuiHidden = true;
        break;
      case IS_PASSWORD:
        mAuiIsPassword = Integer.parseInt(value) != 0;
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
        mAuiReverse = Integer.parseInt(value) != 0;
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
        mAuiUnderline = Integer.parseInt(value) != 0;
        mHasAuiUnderline = true;
        break;
      case WIDTH:
        mAuiWidth = new SizeAttribute(value);
        mHasAuiWidth = true;
        break;
    }

    // The parent receives every pair, including those already handled above. It runs only after
    // the local field and flag are updated, and it is skipped entirely when parsing threw.
    super.setAttribute(attr, value);

  }

  /**
   * The typed getters return the stored values without checking the flags, so callers that need to
   * tell a default apart from a received value must ask the matching has-method first.
   */
  public final String getAuiAggregateText() {
    return mAuiAggregateText;
  }

  public final AggregateType getAuiAggregateType() {
    return mAuiAggregateType;
  }

  public final boolean isAuiBlink() {
    return mAuiBlink;
  }

  public final boolean isAuiBold() {
    return mAuiBold;
  }

  public final AbstractNode.Color getAuiColor() {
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

  public final int getAuiFieldIdRef() {
    return mAuiFieldIdRef;
  }

  public final AbstractNode.FontPitch getAuiFontPitch() {
    return mAuiFontPitch;
  }

  public final String getAuiFormat() {
    return mAuiFormat;
  }

  public final int getAuiGridHeight() {
    return mAuiGridHeight;
  }

  public final int getAuiGridWidth() {
    return mAuiGridWidth;
  }

  /**
   * Returns the stored SizeAttribute object itself. A later setAttribute for HEIGHT swaps in a new
   * object instead of changing the one returned.
   */
  public final SizeAttribute getAuiHeight() {
    return mAuiHeight;
  }

  public final AbstractNode.Visibility getAuiHidden() {
    return mAuiHidden;
  }

  public final boolean isAuiIsPassword() {
    return mAuiIsPassword;
  }

  public final AbstractNode.TextJustify getAuiJustify() {
    return mAuiJustify;
  }

  public final String getAuiName() {
    return mAuiName;
  }

  public final int getAuiPosX() {
    return mAuiPosX;
  }

  public final int getAuiPosY() {
    return mAuiPosY;
  }

  public final boolean isAuiReverse() {
    return mAuiReverse;
  }

  public final String getAuiSample() {
    return mAuiSample;
  }

  public final AbstractNode.SizePolicy getAuiSizePolicy() {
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

  public final boolean isAuiUnderline() {
    return mAuiUnderline;
  }

  public final SizeAttribute getAuiWidth() {
    return mAuiWidth;
  }

  /**
   * These has-methods return the same flags that hasAttribute reports through its switch. They let
   * callers test a single attribute without going through an AttributeType value.
   */
  public final boolean hasAuiAggregateText() {
    return mHasAuiAggregateText;
  }

  public final boolean hasAuiAggregateType() {
    return mHasAuiAggregateType;
  }

  public final boolean hasAuiBlink() {
    return mHasAuiBlink;
  }

  public final boolean hasAuiBold() {
    return mHasAuiBold;
  }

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

  public final boolean hasAuiFieldIdRef() {
    return mHasAuiFieldIdRef;
  }

  public final boolean hasAuiFontPitch() {
    return mHasAuiFontPitch;
  }

  public final boolean hasAuiFormat() {
    return mHasAuiFormat;
  }

  public final boolean hasAuiGridHeight() {
    return mHasAuiGridHeight;
  }

  public final boolean hasAuiGridWidth() {
    return mHasAuiGridWidth;
  }

  public final boolean hasAuiHeight() {
    return mHasAuiHeight;
  }

  public final boolean hasAuiHidden() {
    return mHasAuiHidden;
  }

  public final boolean hasAuiIsPassword() {
    return mHasAuiIsPassword;
  }

  public final boolean hasAuiJustify() {
    return mHasAuiJustify;
  }

  public final boolean hasAuiName() {
    return mHasAuiName;
  }

  public final boolean hasAuiPosX() {
    return mHasAuiPosX;
  }

  public final boolean hasAuiPosY() {
    return mHasAuiPosY;
  }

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

  public final boolean hasAuiUnderline() {
    return mHasAuiUnderline;
  }

  public final boolean hasAuiWidth() {
    return mHasAuiWidth;
  }
}
