/*
 * Holds the attributes of a date edit field as typed values, each paired with a flag that records
 * whether it was ever set. Attribute text arrives through setAttribute, which parses it into the
 * matching field, raises the flag and then hands the same pair to the superclass. getAttribute
 * turns the fields back into text: booleans as "0" or "1", enums through getDvmName, and numbers
 * and sizes through toString. hasAttribute reads only the flags, so callers can tell an explicit
 * value from a field default. Typed getters serve layout code and the DateEditController built by
 * createController, and fixed numbers answer the grid and stack layout queries.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.DateEditController;
import com.torberex.gma.core.android.Log;

/**
 * Each attribute follows one pattern: a value field with a default, a mHas flag, a case in each of
 * hasAttribute, getAttribute and setAttribute, typed is/get and has accessors, and an entry in
 * mAttributeTypes. Adding or removing an attribute means changing every one of these places
 * together, or the switches and the listed types no longer agree.
 */
public final class DateEditNode extends AbstractDecorationNode implements IStackLayoutableNode, IAttributeNode
{
  // List of attributes of this node (cache).
	//
  private static final AttributeType[] mAttributeTypes =
  { //
    AttributeType.AUTO_NEXT, //
    AttributeType.BLINK, //
    AttributeType.BOLD, //
    AttributeType.CENTURY, //
    AttributeType.COLOR, //
    AttributeType.COLOR_CONDITION, //
    AttributeType.COMMENT, //
    AttributeType.DIM, //
    AttributeType.FONT_PITCH, //
    AttributeType.FORMAT, //
    AttributeType.GRID_HEIGHT, //
    AttributeType.GRID_WIDTH, //
    AttributeType.HEIGHT, //
    AttributeType.HIDDEN, //
    AttributeType.IS_PASSWORD, //
    AttributeType.JUSTIFY, //
    AttributeType.KEYBOARD_HINT, //
    AttributeType.MAX_LENGTH, //
    AttributeType.NAME, //
    AttributeType.PICTURE, //
    AttributeType.POS_X, //
    AttributeType.POS_Y, //
    AttributeType.PROGRAM, //
    AttributeType.REVERSE, //
    AttributeType.SAMPLE, //
    AttributeType.SCROLL, //
    AttributeType.SHIFT, //
    AttributeType.SIZE_POLICY, //
    AttributeType.STYLE, //
    AttributeType.TAG, //
    AttributeType.TEXT, //
    AttributeType.TTY_ATTR, //
    AttributeType.UNDERLINE, //
    AttributeType.VERIFY, //
    AttributeType.WIDTH, //
    AttributeType.PLACEHOLDER, //
  };

   // Define if the auto next feature is enabled.
  //
  private boolean mAuiAutoNext = false;
  
  // Define if the content should blink.
  //
  private boolean mAuiBlink = false;

  // Define if the content should be bold.
  //
  private boolean mAuiBold = false;
 
  // Define the century setting.
  //
  private String mAuiCentury = "";
 
  // Define the content color.
  //
  private AbstractNode.Color mAuiColor = AbstractNode.Color.BLACK;
 
  // Define the condition to apply the content color.
  //
  private String mAuiColorCondition = "";
  
  // Define the textual information associated with the date edit.
  //
  private String mAuiComment = "";

  // Define if the content should be dim.
  //
  private boolean mAuiDim = false;
 
  // Define the font pitch of the content.
  //
  private AbstractNode.FontPitch mAuiFontPitch = AbstractNode.FontPitch.DEFAULT;
 
  // Define the date format.
  //
  private String mAuiFormat = "";
  
  // Define the grid cell height.
  //
  private int mAuiGridHeight = 1;
   
  // Define the grid cell width.
  //
  private int mAuiGridWidth = 1;

  // Define the content height.
  //
  private SizeAttribute mAuiHeight = new SizeAttribute();
  
  // Define if the content should be hidden.
  //
  private AbstractNode.Visibility mAuiHidden = AbstractNode.Visibility.VISIBLE;
  
  // Define whether the input data should be displayed as a password.
  //
  private boolean mAuiIsPassword = false;
  
  // Define the justification.
  //
  private AbstractNode.TextJustify mAuiJustify = AbstractNode.TextJustify.LEFT;
  
  // Define a keyboard hint which can be used to display a specialized virtual keyboard.
  //
  private AbstractNode.KeyboardHint mAuiKeyboardHint = AbstractNode.KeyboardHint.UNKNOWN;
  
  // Define the maximum length allowed for the field.
  //
  private int mAuiMaxLength = 0;
  
  // Define the name of the node.
  //
  private String mAuiName = "";
  
  // Define the picture of the field.
  //
  private String mAuiPicture = "";
  
  // Define text which will be displayed in the edit field when it is empty.
  //
  private String mAuiPlaceHolder = "";

  // Define the X coordinate of the node, relatively to its parent.
  //
  private int mAuiPosX = 0;
  
  // Define the Y coordinate of the node, relatively to its parent.
  //
  private int mAuiPosY = 0;
  
  // Define the program to run.
  //
  private String mAuiProgram = "";

  // Define if the content should be reversed.
  //
  private boolean mAuiReverse = false;

  // Define a sample text to help the enduser input a correct value.
  //
  private String mAuiSample = "";
  
  // Define if the content should be scrolled.
  //
  private boolean mAuiScroll = false;
  
  // Define the keyboard shift.
  //
  private AbstractNode.Shift mAuiShift = AbstractNode.Shift.NONE;
  
  // Defines how a SIZE_POLICY affects the GRID_WIDTH.
  //
  private AbstractNode.SizePolicy mAuiSizePolicy = AbstractNode.SizePolicy.INITIAL;

  // Define the content style.
  //
  private String mAuiStyle = "";

  // Define a tag to easily handle different nodes of the same type.
  //
  private String mAuiTag = "";
  
  // Define the initial content value.
  //
  private String mAuiText = "";
  
  // Define the content TTY attributes.
  //
  private String mAuiTtyAttr = "";

  // Define whether the content should be underlined.
  //
  private boolean mAuiUnderline = false;
  
  // Define whether the content is verified or not.
  //
  private boolean mAuiVerify = false;
  
  // Define the content width.
  //
  private SizeAttribute mAuiWidth = new SizeAttribute();

  // Whether each attribute has been set.
  //
  private boolean mHasAuiAutoNext = false;
  /**
   * Each flag starts false and is set true only by the matching case of setAttribute, after the
   * value has been stored. Nothing in this class clears a flag, so once an attribute is received
   * it counts as set for the life of the node.
   */
  private boolean mHasAuiBlink = false;
  private boolean mHasAuiBold = false;
  private boolean mHasAuiCentury = false;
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
  private boolean mHasAuiKeyboardHint = false;
  private boolean mHasAuiMaxLength = false;
  private boolean mHasAuiName = false;
  private boolean mHasAuiPicture = false;
  private boolean mHasAuiPlaceholder = false;
  private boolean mHasAuiPosX = false;
  private boolean mHasAuiPosY = false;
  private boolean mHasAuiProgram = false;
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
  private boolean mHasAuiVerify = false;
  private boolean mHasAuiWidth = false;

  /**
   * Passes the application, reference id and parent straight to the superclass. Every attribute
   * starts at its field default, with its has-flag false, until setAttribute is called.
   */
  public DateEditNode(final Application application, final int idRef, final AbstractNode parent)
  {
    super(application, idRef, parent);
    Log.v("public DateEditNode(app='", application, "', idRef='", idRef, "', parent='", parent, "')");
  }

  /**
   * Always reports DATE_EDIT, whatever attributes have been set.
   */
  @Override
  public final NodeType getType()
  {
    return NodeType.DATE_EDIT;
  }

  /**
   * Returns the shared static array itself rather than a copy, so every DateEditNode hands out the
   * same instance.
   */
  @Override
  public AttributeType[] getAttributeTypes()
  {
  	return mAttributeTypes;
  }
  
  /**
   * Answers from the has-flags, not from the values. An attribute still at its default, such as
   * GRID_HEIGHT at 1, gives false until setAttribute has stored it. Types outside this node's list
   * fall through to the superclass.
   */
  @Override
  public final boolean hasAttribute(final AttributeType attr)
  {
    switch (attr)
    {
    case AUTO_NEXT:
      return mHasAuiAutoNext;

    case BLINK:
      return mHasAuiBlink;
      
    case BOLD:
      return mHasAuiBold;

    case CENTURY:
      return mHasAuiCentury;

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

    case KEYBOARD_HINT:
      return mHasAuiKeyboardHint;
      
    case MAX_LENGTH:
      return mHasAuiMaxLength;

    case NAME:
      return mHasAuiName;

    case PICTURE:
      return mHasAuiPicture;

    case POS_X:
      return mHasAuiPosX;

    case POS_Y:
      return mHasAuiPosY;

    case PROGRAM:
      return mHasAuiProgram;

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
      
    case VERIFY:
      return mHasAuiVerify;

    case WIDTH:
      return mHasAuiWidth;

    case PLACEHOLDER:
      return mHasAuiPlaceholder;

    default:
      return super.hasAttribute(attr);
    }
  }

  /**
   * Renders the current value whether or not it was ever set, so an untouched node still yields
   * defaults: "0" for AUTO_NEXT, "1" for GRID_WIDTH and "" for NAME. Use hasAttribute to tell such
   * defaults from explicit values.
   */
  @Override
  public final String getAttribute(final AttributeType attr)
  {
    switch (attr)
    {
    case AUTO_NEXT:
      // A stored true always prints as "1", so setting "2" and reading it back gives "1" and not
      // the original text.
      return (!mAuiAutoNext) ? "0" : "1";

    case BLINK:
      return (!mAuiBlink) ? "0" : "1";
      
    case BOLD:
      return (!mAuiBold) ? "0" : "1";

    case CENTURY:
      return mAuiCentury;

    case COLOR:
      return mAuiColor.getDvmName();

    case COLOR_CONDITION:
      return mAuiColorCondition;

    case COMMENT:
      return mAuiComment;

    case DIM:
      return (!mAuiDim) ? "0" : "1";

    case FONT_PITCH:
      return mAuiFontPitch.getDvmName();
      
    case FORMAT:
      return mAuiFormat;

    case GRID_HEIGHT:
      return Integer.toString(mAuiGridHeight);

    case GRID_WIDTH:
      return Integer.toString(mAuiGridWidth);

    case HEIGHT:
      // Delegates to SizeAttribute.toString, so the text format of sizes is whatever that class
      // produces.
      return mAuiHeight.toString();

    case HIDDEN:
      return mAuiHidden.getDvmName();

    case IS_PASSWORD:
      return (!mAuiIsPassword) ? "0" : "1";

    case JUSTIFY:
      return mAuiJustify.getDvmName();

    case KEYBOARD_HINT:
      return mAuiKeyboardHint.getDvmName();
      
    case MAX_LENGTH:
      return Integer.toString(mAuiMaxLength);

    case NAME:
      return mAuiName;

    case PICTURE:
      return mAuiPicture;

    case PLACEHOLDER:
      return mAuiPlaceHolder;

    case POS_X:
      return Integer.toString(mAuiPosX);

    case POS_Y:
      return Integer.toString(mAuiPosY);

    case PROGRAM:
      return mAuiProgram;

    case REVERSE:
      return (!mAuiReverse) ? "0" : "1";
      
    case SAMPLE:
      return mAuiSample;

    case SCROLL:
      return (!mAuiScroll) ? "0" : "1";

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
      return (!mAuiUnderline) ? "0" : "1";
      
    case VERIFY:
      return (!mAuiVerify) ? "0" : "1";

    case WIDTH:
      return mAuiWidth.toString();

    default:
      break;
    }

    // Only types not handled above reach this line; every handled case returns before it.
    return super.getAttribute(attr);
  }

  /**
   * Parses the text into the typed field and raises its has-flag, then forwards the same pair to
   * the superclass whether or not the type was handled here. Non-numeric text for a boolean or int
   * attribute makes Integer.parseInt throw NumberFormatException before the flag is touched. In
   * that case the field, the flag and the superclass call are all skipped.
   */
  @Override
  public void setAttribute(final AttributeType attr, final String value)
  {
    Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
    switch (attr)
    {
    case AUTO_NEXT:
      // Any integer text is accepted, with nonzero meaning true. For example, "0" gives false,
      // while "1" or "-5" gives true, and "true" throws.
      mAuiAutoNext = Integer.parseInt(value) != 0;
      mHasAuiAutoNext = true;
      break;

    case BLINK:
      mAuiBlink = Integer.parseInt(value) != 0;
      mHasAuiBlink = true;
      break;

    case BOLD:
      mAuiBold = Integer.parseInt(value) != 0;
      mHasAuiBold = true;
      break;

    case CENTURY:
      // String attributes are kept verbatim, without trimming or validation.
      mAuiCentury = value;
      mHasAuiCentury = true;
      break;

    case COLOR:
      // The conversion is left to fromDvmName, and its result is stored as returned. The flag is
      // raised once that call comes back.
      mAuiColor = AbstractNode.Color.fromDvmName(value);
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

    case FONT_PITCH:
      mAuiFontPitch = AbstractNode.FontPitch.fromDvmName(value);
      mHasAuiFontPitch = true;
      break;

    case FORMAT:
      mAuiFormat = value;
      mHasAuiFormat = true;
      break;

    case GRID_HEIGHT:
      // No range check is made, so a grid height of 0 or a negative one is stored as given.
      mAuiGridHeight = Integer.parseInt(value);
      mHasAuiGridHeight = true;
      break;

    case GRID_WIDTH:
      mAuiGridWidth = Integer.parseInt(value);
      mHasAuiGridWidth = true;
      break;

    case HEIGHT:
      // A new SizeAttribute replaces the old object. A reference obtained earlier from
      // getAuiHeight or getHeight therefore keeps the previous size.
      mAuiHeight = new SizeAttribute(value);
      mHasAuiHeight = true;
      break;

    case HIDDEN:
      mAuiHidden = AbstractNode.Visibility.fromDvmName(value);
      mHasAuiHidden = true;
      break;

    case IS_PASSWORD:
      mAuiIsPassword = Integer.parseInt(value) != 0;
      mHasAuiIsPassword = true;
      break;

    case JUSTIFY:
      mAuiJustify = AbstractNode.TextJustify.fromDvmName(value);
      mHasAuiJustify = true;
      break;

    case KEYBOARD_HINT:
      mAuiKeyboardHint = AbstractNode.KeyboardHint.fromDvmName(value);
      mHasAuiKeyboardHint = true;
      break;

    case MAX_LENGTH:
      // Stored without bounds. A node that never receives MAX_LENGTH keeps 0, and hasAuiMaxLength
      // stays false.
      mAuiMaxLength = Integer.parseInt(value);
      mHasAuiMaxLength = true;
      break;

    case NAME:
      mAuiName = value;
      mHasAuiName = true;
      break;

    case PICTURE:
      mAuiPicture = value;
      mHasAuiPicture = true;
      break;

    case PLACEHOLDER:
      mAuiPlaceHolder = value;
      mHasAuiPlaceholder = true;
      break;

    case POS_X:
      // Both coordinates are parsed as plain ints, negative values included.
      mAuiPosX = Integer.parseInt(value);
      mHasAuiPosX = true;
      break;

    case POS_Y:
      mAuiPosY = Integer.parseInt(value);
      mHasAuiPosY = true;
      break;

    case PROGRAM:
      mAuiProgram = value;
      mHasAuiProgram = true;
      break;

    case REVERSE:
      mAuiReverse = Integer.parseInt(value) != 0;
      mHasAuiReverse = true;
      break;

    case SAMPLE:
      mAuiSample = value;
      mHasAuiSample = true;
      break;

    case SCROLL:
      mAuiScroll = Integer.parseInt(value) != 0;
      mHasAuiScroll = true;
      break;

    case SHIFT:
      mAuiShift = AbstractNode.Shift.fromDvmName(value);
      mHasAuiShift = true;
      break;

    case SIZE_POLICY:
      mAuiSizePolicy = AbstractNode.SizePolicy.fromDvmName(value);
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

    // An empty string is stored like any other value and still raises the flag. hasAttribute(TEXT)
    // can then separate an explicit empty text from the default.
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

    case VERIFY:
      mAuiVerify = Integer.parseInt(value) != 0;
      mHasAuiVerify = true;
      break;

    case WIDTH:
      mAuiWidth = new SizeAttribute(value);
      mHasAuiWidth = true;
      break;

    default:
      break;
    }

    // Reached for every type, including the default branch above, so the superclass sees each
    // attribute this node receives.
    super.setAttribute(attr, value);
  }

  public final boolean isAuiAutoNext()
  {
    return mAuiAutoNext;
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
   
  public final String getAuiCentury()
  {
    return mAuiCentury;
  }
   
  @Override 
  public final AbstractNode.Color getAuiColor()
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
  public final AbstractNode.FontPitch getAuiFontPitch()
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

  /**
   * Returns the stored instance itself, the same object getHeight hands out.
   */
  @Override 
  public final SizeAttribute getAuiHeight()
  {
    return mAuiHeight;
  }
  
  @Override 
  public final AbstractNode.Visibility getAuiHidden()
  {
    return mAuiHidden;
  }
  
  @Override 
  public final boolean isAuiIsPassword()
  {
    return mAuiIsPassword;
  }
  
  @Override 
  public final AbstractNode.TextJustify getAuiJustify()
  {
    return mAuiJustify;
  }
   
  public final AbstractNode.KeyboardHint getAuiKeyboardHint()
  {
    return mAuiKeyboardHint;
  }

  public final int getAuiMaxLength()
  {
    return mAuiMaxLength;
  }
  
  public final String getAuiName()
  {
    return mAuiName;
  }
  
  public final String getAuiPicture()
  {
    return mAuiPicture;
  }

  public final String getAuiPlaceHolder()
  {
    return mAuiPlaceHolder;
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

  public final String getAuiProgram()
  {
    return mAuiProgram;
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
  
  public final boolean isAuiScroll()
  {
    return mAuiScroll;
  }
  
  public final AbstractNode.Shift getAuiShift()
  {
    return mAuiShift;
  }

  public final AbstractNode.SizePolicy getAuiSizePolicy()
  {
    return mAuiSizePolicy;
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

  public final boolean isAuiVerify()
  {
    return mAuiVerify;
  }
      
  /**
   * Returns the stored instance, whereas getWidth builds a fresh SizeAttribute from this one's
   * value and unit.
   */
  @Override 
  public final SizeAttribute getAuiWidth()
  {
    return mAuiWidth;
  }

  /**
   * The has accessors mirror hasAttribute case by case. They only ever turn true, because
   * setAttribute is the sole writer of the flags in this class.
   */
  public final boolean hasAuiAutoNext()
  {
    return mHasAuiAutoNext;
  }

  public final boolean hasAuiBlink()
  {
    return mHasAuiBlink;
  }

  @Override 
  public final boolean hasAuiBold()
  {
    return mHasAuiBold;
  }
   
  public final boolean hasAuiCentury()
  {
    return mHasAuiCentury;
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
   
  public final boolean hasAuiKeyboardHint()
  {
    return mHasAuiKeyboardHint;
  }
   
  public final boolean hasAuiMaxLength()
  {
    return mHasAuiMaxLength;
  }
   
  public final boolean hasAuiName()
  {
    return mHasAuiName;
  }
   
  public final boolean hasAuiPicture()
  {
    return mHasAuiPicture;
  }

  /**
   * Reads mHasAuiPlaceholder, the flag that setAttribute raises together with mAuiPlaceHolder
   * despite the different capitalization.
   */
  public final boolean hasAuiPlaceHolder()
  {
    return mHasAuiPlaceholder;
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
   
  public final boolean hasAuiProgram()
  {
    return mHasAuiProgram;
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
   
  public final boolean hasAuiScroll()
  {
    return mHasAuiScroll;
  }
   
  public final boolean hasAuiShift()
  {
    return mHasAuiShift;
  }

  public final boolean hasAuiSizePolicy()
  {
    return mHasAuiSizePolicy;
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
  
  public final boolean hasAuiVerify()
  {
    return mHasAuiVerify;
  }

  @Override 
  public final boolean hasAuiWidth()
  {
    return mHasAuiWidth;
  }
  
  /**
   * Builds a new DateEditController on each call, passing this node, the value container node and
   * the value node unchanged. No controller is cached here.
   */
  @Override
  public AbstractController createController(IValueContainerNode vcNode, IValueNode valueNode)
  {
    Log.v("public AbstractController createController(valueContainerNode='", vcNode, "', valueNode='", valueNode, "')");
    return new DateEditController(this, vcNode, valueNode);
  }

  /**
   * Builds a new SizeAttribute from the stored width's value and unit instead of returning
   * mAuiWidth itself, unlike getHeight below.
   */
  @Override
  public SizeAttribute getWidth()
  {
    return new SizeAttribute(mAuiWidth.getValue(), mAuiWidth.getUnit());
  }

  /**
   * Returns mAuiHeight itself. A later HEIGHT attribute swaps in a new object rather than changing
   * the one returned here.
   */
  @Override
  public SizeAttribute getHeight()
  {
    return mAuiHeight;
  }

  // Grid width layout flags depend on the size policy.
  @Override
  public int getGridWidthLayoutFlags()
  {
    // The has-flag is checked first, so a node that never received SIZE_POLICY returns 8 even
    // though mAuiSizePolicy defaults to INITIAL. Only an explicit DYNAMIC returns 3, and only an
    // explicit INITIAL returns 4.
    if (hasAuiSizePolicy())
    {
      if (mAuiSizePolicy == SizePolicy.DYNAMIC)
        return 3;
      if (mAuiSizePolicy == SizePolicy.INITIAL)
        return 4;
    }
    
    // Also reached when a policy other than DYNAMIC or INITIAL was set explicitly.
    return 8;
  }

  /**
   * Constant for every date edit, independent of any attribute, unlike the width flags above.
   */
  @Override
  public int getGridHeightLayoutFlags()
  {
    return 7;
  }

  /**
   * Fixed at zero for every date edit, whatever the HEIGHT or GRID_HEIGHT attributes hold.
   */
  @Override
  public int getGridMinimumHeight()
  {
    return 0;
  }

  /**
   * Fixed at zero for every date edit, whatever the WIDTH or GRID_WIDTH attributes hold.
   */
  @Override
  public int getGridMinimumWidth()
  {
    return 0;
  }

  /**
   * Constant stack height flag, the same for every date edit regardless of attributes.
   */
  @Override
  public int getStackHeightFlags()
  {
    return 1;
  }

  /**
   * Fixed at zero for every date edit, regardless of the HEIGHT attribute.
   */
  @Override
  public int getStackMinimumHeight()
  {
    return 0;
  }
}
