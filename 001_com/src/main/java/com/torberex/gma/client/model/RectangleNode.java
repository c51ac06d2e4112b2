/*
 * Holds the attribute state of a rectangle node, taking each attribute as text through
 * setAttribute and giving it back as text through getAttribute. Each of the fifteen attributes in
 * mAttributeTypes has a typed value field with a default and a flag that turns true on the first
 * successful set, so hasAttribute can tell a received value from a default. Attribute types this
 * class does not list fall through to AbstractNode in all three generic methods. setAttribute also
 * passes every attribute, listed or not, on to AbstractNode after storing its own copy, and the
 * typed getters and has-methods read the same fields directly.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class RectangleNode extends AbstractNode {
	/**
	 * Lists the fifteen attribute types that the switch statements below handle; getAttributeTypes
	 * hands this one static array to every instance and caller, so writing into it would change
	 * the list for all rectangle nodes.
	 */
	private final static AbstractNode.AttributeType mAttributeTypes[] = {
			AbstractNode.AttributeType.COLOR,
			AbstractNode.AttributeType.COMMENT,
			AbstractNode.AttributeType.FONT_PITCH,
			AbstractNode.AttributeType.GRID_HEIGHT,
			AbstractNode.AttributeType.GRID_WIDTH,
			AbstractNode.AttributeType.HEIGHT,
			AbstractNode.AttributeType.HIDDEN,
			AbstractNode.AttributeType.NAME,
			AbstractNode.AttributeType.POS_X,
			AbstractNode.AttributeType.POS_Y,
			AbstractNode.AttributeType.SAMPLE,
			AbstractNode.AttributeType.STYLE,
			AbstractNode.AttributeType.TAG,
			AbstractNode.AttributeType.TEXT,
			AbstractNode.AttributeType.WIDTH
	};
    /**
     * Typed value fields; each keeps its initial value, such as grid height 1 or an empty name,
     * until setAttribute parses a value for it, so getAttribute and the typed getters return these
     * defaults before then.
     */
    private AbstractNode.Color     mAuiColor     = AbstractNode.Color.BLACK;
    private String                 mAuiComment   = "";
    private AbstractNode.FontPitch mAuiFontPitch = AbstractNode.FontPitch.DEFAULT;
    private int                    mAuiGridHeight= 1;
    private int                    mAuiGridWidth = 1;
    private SizeAttribute          mAuiHeight    = new SizeAttribute();
    private AbstractNode.Visibility mAuiHidden     = AbstractNode.Visibility.VISIBLE;
    private String                 mAuiName      = "";
    private int                    mAuiPosX      = 0;
    private int                    mAuiPosY      = 0;
    private String                 mAuiSample    = "";
    private String                 mAuiStyle     = "";
    private String                 mAuiTag       = "";
    private String                 mAuiText      = "";
    private SizeAttribute          mAuiWidth     = new SizeAttribute();

    /**
     * Presence flags, one per value field; each is raised only after its value has been stored,
     * and nothing in this class clears them again.
     */
    private boolean mHasAuiColor     = false;
    private boolean mHasAuiComment   = false;
    private boolean mHasAuiFontPitch = false;
    private boolean mHasAuiGridHeight= false;
    private boolean mHasAuiGridWidth = false;
    private boolean mHasAuiHeight    = false;
    private boolean mHasAuiHidden    = false;
    private boolean mHasAuiName      = false;
    private boolean mHasAuiPosX      = false;
    private boolean mHasAuiPosY      = false;
    private boolean mHasAuiSample    = false;
    private boolean mHasAuiStyle     = false;
    private boolean mHasAuiTag       = false;
    private boolean mHasAuiText      = false;
    private boolean mHasAuiWidth     = false;

    public RectangleNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);
        Log.v("public RectangleNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
	public final AbstractNode.NodeType getType() {
        return AbstractNode.NodeType.RECTANGLE;
    }
    
    @Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
    public final boolean hasAttribute(AbstractNode.AttributeType attr) {
        // Answers from the presence flag, not the value, so an attribute explicitly set to its
        // default, for example POS_X set to "0", still reports true while one never set reports
        // false.
        switch (attr) {
            case COLOR     : return mHasAuiColor;
            case COMMENT   : return mHasAuiComment;
            case FONT_PITCH: return mHasAuiFontPitch;
            case GRID_HEIGHT:return mHasAuiGridHeight;
            case GRID_WIDTH: return mHasAuiGridWidth;
            case HEIGHT    : return mHasAuiHeight;
            case HIDDEN    : return mHasAuiHidden;
            case NAME      : return mHasAuiName;
            case POS_X     : return mHasAuiPosX;
            case POS_Y     : return mHasAuiPosY;
            case SAMPLE    : return mHasAuiSample;
            case STYLE     : return mHasAuiStyle;
            case TAG       : return mHasAuiTag;
            case TEXT      : return mHasAuiText;
            case WIDTH     : return mHasAuiWidth;
			default		   : return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr) {
        // Converts each typed value back to text: integers through Integer.toString, enum values
        // through getDvmName and sizes through SizeAttribute.toString, so a grid width set from
        // "3" comes back as "3"; string attributes are returned as stored.
        switch (attr) {
            case COLOR:       return mAuiColor.getDvmName();
            case COMMENT:     return mAuiComment;
            case FONT_PITCH:  return mAuiFontPitch.getDvmName();
            case GRID_HEIGHT: return Integer.toString(mAuiGridHeight);
            case GRID_WIDTH:  return Integer.toString(mAuiGridWidth);
            case HEIGHT:      return mAuiHeight.toString();
            case HIDDEN:      return mAuiHidden.getDvmName();
            case NAME:        return mAuiName;
            case POS_X:       return Integer.toString(mAuiPosX);
            case POS_Y:       return Integer.toString(mAuiPosY);
            case SAMPLE:      return mAuiSample;
            case STYLE:       return mAuiStyle;
            case TAG:         return mAuiTag;
            case TEXT:        return mAuiText;
            case WIDTH:       return mAuiWidth.toString();
            default:          return super.getAttribute(attr);
        }
    }

    @Override
	public void setAttribute(AbstractNode.AttributeType attr, String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        // Each case parses first and raises the flag second, so when Integer.parseInt throws
        // NumberFormatException on text such as "abc" or "", the old value and flag stay unchanged
        // and the exception leaves the method before super.setAttribute runs.
        switch (attr) {
            // Enum-valued attributes are mapped through the enum's fromDvmName, the reverse of the
            // getDvmName used in getAttribute.
            case COLOR     : mAuiColor     = AbstractNode.Color.fromDvmName(value); mHasAuiColor      = true; break;
            case COMMENT   : mAuiComment   = value;                                 mHasAuiComment    = true; break;
            case FONT_PITCH: mAuiFontPitch = AbstractNode.FontPitch.fromDvmName(value); mHasAuiFontPitch = true; break;
            case GRID_HEIGHT:mAuiGridHeight= Integer.parseInt(value);               mHasAuiGridHeight = true; break;
            case GRID_WIDTH: mAuiGridWidth = Integer.parseInt(value);               mHasAuiGridWidth  = true; break;
            // Each size set replaces the SizeAttribute object with a new one built from the text,
            // so a SizeAttribute handed out earlier by getAuiHeight or getAuiWidth is not changed
            // by later sets.
            case HEIGHT    : mAuiHeight    = new SizeAttribute(value);              mHasAuiHeight     = true; break;
            case HIDDEN    : mAuiHidden    = AbstractNode.Visibility.fromDvmName(value);         mHasAuiHidden     = true; break;
            case NAME      : mAuiName      = value;                                 mHasAuiName       = true; break;
            case POS_X     : mAuiPosX      = Integer.parseInt(value);               mHasAuiPosX       = true; break;
            case POS_Y     : mAuiPosY      = Integer.parseInt(value);               mHasAuiPosY       = true; break;
            case SAMPLE    : mAuiSample    = value;                                 mHasAuiSample     = true; break;
            case STYLE     : mAuiStyle     = value;                                 mHasAuiStyle      = true; break;
            case TAG       : mAuiTag       = value;                                 mHasAuiTag        = true; break;
            case TEXT      : mAuiText      = value;                                 mHasAuiText       = true; break;
            case WIDTH     : mAuiWidth     = new SizeAttribute(value);              mHasAuiWidth      = true; break;
			default		   : break;
        }
        // Runs for listed and unlisted attributes alike, after the local field has been stored, so
        // AbstractNode sees every set that did not throw.
        super.setAttribute(attr, value);
    }

    /**
     * Typed getters return the stored values without any presence check, so a caller must test the
     * matching has-method when a default must not be mistaken for a received value.
     */
    public final AbstractNode.Color     getAuiColor()      { return mAuiColor; }
    public final String getAuiComment()    { return mAuiComment; }
    public final AbstractNode.FontPitch getAuiFontPitch()  { return mAuiFontPitch; }
    public final int     getAuiGridHeight() { return mAuiGridHeight; }
    public final int     getAuiGridWidth()  { return mAuiGridWidth; }
    public final SizeAttribute getAuiHeight()     { return mAuiHeight; }
    public final AbstractNode.Visibility getAuiHidden()     { return mAuiHidden; }
    public final String getAuiName()       { return mAuiName; }
    public final int     getAuiPosX()       { return mAuiPosX; }
    public final int     getAuiPosY()       { return mAuiPosY; }
    public final String getAuiSample()     { return mAuiSample; }
    public final String getAuiStyle()      { return mAuiStyle; }
    public final String getAuiTag()        { return mAuiTag; }
    public final String getAuiText()       { return mAuiText; }
    public final SizeAttribute getAuiWidth()      { return mAuiWidth; }

    public final boolean  hasAuiColor()      { return mHasAuiColor; }
    public final boolean  hasAuiComment()    { return mHasAuiComment; }
    public final boolean  hasAuiFontPitch()  { return mHasAuiFontPitch; }
    public final boolean  hasAuiGridHeight() { return mHasAuiGridHeight; }
    public final boolean  hasAuiGridWidth()  { return mHasAuiGridWidth; }
    public final boolean  hasAuiHeight()     { return mHasAuiHeight; }
    public final boolean  hasAuiHidden()     { return mHasAuiHidden; }
    public final boolean  hasAuiName()       { return mHasAuiName; }
    public final boolean  hasAuiPosX()       { return mHasAuiPosX; }
    public final boolean  hasAuiPosY()       { return mHasAuiPosY; }
    public final boolean  hasAuiSample()     { return mHasAuiSample; }
    public final boolean  hasAuiStyle()      { return mHasAuiStyle; }
    public final boolean  hasAuiTag()        { return mHasAuiTag; }
    public final boolean  hasAuiText()       { return mHasAuiText; }
    public final boolean  hasAuiWidth()      { return mHasAuiWidth; }
}
