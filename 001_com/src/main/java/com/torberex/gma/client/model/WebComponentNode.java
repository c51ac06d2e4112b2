/*
 * Holds the attribute state of one web component element in the client model tree, and turns that
 * state into layout flags and a page location for it. Attribute values arrive as strings through
 * setAttribute, which converts them into typed fields and records that each one was set.
 * hasAttribute and getAttribute read that state back, with getAttribute writing it out as strings
 * again. The grid and stack layout methods answer from the size, stretch and size-policy fields.
 * findWebComponentUri walks an ordered list of base paths and builds either a checked local file
 * URL or an unchecked remote URL from the component type.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.webcomponent.WebComponentController;
import com.torberex.gma.core.android.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

public final class WebComponentNode extends AbstractDecorationNode
    implements IStackLayoutableNode, IStretchableNode, IAttributeNode {

    /**
     * The same attribute set that the three switches below handle. getAttributeTypes returns this
     * one array instance to every caller, not a copy, so a change to it would affect all web
     * component nodes.
     */
    private static final AttributeType mAttributeTypes[] = new AttributeType[]{
        AttributeType.BLINK,
        AttributeType.BOLD,
        AttributeType.COLOR,
        AttributeType.COLOR_CONDITION,
        AttributeType.COMMENT,
        AttributeType.COMPONENT_TYPE,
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
        AttributeType.SCROLL_BARS,
        AttributeType.SIZE_POLICY,
        AttributeType.STRETCH,
        AttributeType.STYLE,
        AttributeType.TAG,
        AttributeType.TEXT,
        AttributeType.TTY_ATTR,
        AttributeType.UNDERLINE,
        AttributeType.WIDTH,
    };

    public WebComponentNode(
            Application app,
            int idRef,
            AbstractNode parent
    ) {
        super(app, idRef, parent);
        Log.v("public WebComponentNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.WEB_COMPONENT;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    /**
     * Returns the matching mHasAui flag, which becomes true only once setAttribute has stored that
     * attribute. A value still at its field default therefore reports false here even though
     * getAttribute returns it. Types outside the list go to the parent class.
     */
    @Override
    public final boolean hasAttribute(AttributeType attribute) {
        switch (attribute) {
            case BLINK: return mHasAuiBlink;
            case BOLD: return mHasAuiBold;
            case COLOR: return mHasAuiColor;
            case COLOR_CONDITION: return mHasAuiColorCondition;
            case COMMENT: return mHasAuiComment;
            case COMPONENT_TYPE: return mHasAuiComponentType;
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
            case SCROLL_BARS: return mHasAuiScrollBars;
            case SIZE_POLICY: return mHasAuiSizePolicy;
            case STRETCH: return mHasAuiStretch;
            case STYLE: return mHasAuiStyle;
            case TAG: return mHasAuiTag;
            case TEXT: return mHasAuiText;
            case TTY_ATTR: return mHasAuiTtyAttr;
            case UNDERLINE: return mHasAuiUnderline;
            case WIDTH: return mHasAuiWidth;
            default: return super.hasAttribute(attribute);
        }
    }

    /**
     * Writes each field out as text: booleans as "1" or "0", enum values through getDvmName, ints
     * through Integer.toString, sizes through SizeAttribute.toString, and strings unchanged. A
     * never-set attribute yields its default, e.g. GRID_WIDTH gives "1" and BLINK gives "0". A
     * BOLD value stored from "7" reads back as "1", because only zero versus non-zero is kept.
     */
    @Override
    public final String getAttribute(AttributeType attribute) {
        switch (attribute) {
            case BLINK: return mAuiBlink ? "1" : "0";
            case BOLD: return mAuiBold ? "1" : "0";
            case COLOR: return mAuiColor.getDvmName();
            case COLOR_CONDITION: return mAuiColorCondition;
            case COMMENT: return mAuiComment;
            case COMPONENT_TYPE: return mAuiComponentType;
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
            case SCROLL_BARS: return mAuiScrollBars.getDvmName();
            case SIZE_POLICY: return mAuiSizePolicy.getDvmName();
            case STRETCH: return mAuiStretch.getDvmName();
            case STYLE: return mAuiStyle;
            case TAG: return mAuiTag;
            case TEXT: return mAuiText;
            case TTY_ATTR: return mAuiTtyAttr;
            case UNDERLINE: return mAuiUnderline ? "1" : "0";
            case WIDTH: return mAuiWidth.toString();
            default: return super.getAttribute(attribute);
        }
    }

    /**
     * Each listed case parses the value first and sets its has-flag only after that. If
     * Integer.parseInt throws on text such as "yes", the field and its flag keep their old state.
     * There is no default case, so unlisted types fall through to the parent class call at the
     * end.
     */
    @Override
    public void setAttribute(AttributeType attribute, String value) {
        Log.v("public void setAttribute(attr='", attribute, "', value='", value, "')");
        switch (attribute) {
            case BLINK:
                // Any non-zero integer counts as true: "1" and "-3" set true, and "0" sets false.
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
            case COMPONENT_TYPE:
                mAuiComponentType = value;
                mHasAuiComponentType = true;
                break;
            case DIM:
                mAuiDim = Integer.parseInt(value) != 0;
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
                // A fresh SizeAttribute is built on each call, so a reference obtained earlier
                // from getHeight or getAuiHeight keeps the old size.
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
            case SCROLL_BARS:
                mAuiScrollBars = ScrollBars.fromDvmName(value);
                mHasAuiScrollBars = true;
                break;
            case SIZE_POLICY:
                mAuiSizePolicy = SizePolicy.fromDvmName(value);
                mHasAuiSizePolicy = true;
                break;
            case STRETCH:
                mAuiStretch = Stretch.fromDvmName(value);
                mHasAuiStretch = true;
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
        // Runs for every attribute, including the ones handled above, so the parent class also
        // sees each value after this class has stored its own copy.
        super.setAttribute(attribute, value);
    }

    //region Specific methods

    private boolean mAuiBlink = false;
    /**
     * Defaults that getAttribute and the getters return until setAttribute replaces them. The
     * layout flag methods also read these, e.g. the default stretch BOTH.
     */
    private boolean mAuiBold = false;
    private Color mAuiColor = Color.BLACK;
    private String mAuiColorCondition = "";
    private String mAuiComment = "";
    private String mAuiComponentType = "";
    private boolean mAuiDim = false;
    private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
    private int mAuiGridHeight = 1;
    private int mAuiGridWidth = 1;
    private SizeAttribute mAuiHeight = new SizeAttribute();
    private Visibility mAuiHidden = Visibility.VISIBLE;
    private boolean mAuiIsPassword = false;
    private TextJustify mAuiJustify = TextJustify.LEFT;
    private String mAuiName = "";
    private int mAuiPosX = 0;
    private int mAuiPosY = 0;
    private boolean mAuiReverse = false;
    private String mAuiSample = "";
    private ScrollBars mAuiScrollBars = ScrollBars.BOTH;
    private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;
    private Stretch mAuiStretch = Stretch.BOTH;
    private String mAuiStyle = "";
    private String mAuiTag = "";
    private String mAuiText = "";
    private String mAuiTtyAttr = "";
    private boolean mAuiUnderline = false;
    private SizeAttribute mAuiWidth = new SizeAttribute();

    /**
     * Set to true on the first successful setAttribute for the matching type. No method here ever
     * sets one back to false.
     */
    private boolean mHasAuiBlink = false;
    private boolean mHasAuiBold = false;
    private boolean mHasAuiColor = false;
    private boolean mHasAuiColorCondition = false;
    private boolean mHasAuiComment = false;
    private boolean mHasAuiComponentType = false;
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
    private boolean mHasAuiScrollBars = false;
    private boolean mHasAuiSizePolicy = false;
    private boolean mHasAuiStretch = false;
    private boolean mHasAuiStyle = false;
    private boolean mHasAuiTag = false;
    private boolean mHasAuiText = false;
    private boolean mHasAuiTtyAttr = false;
    private boolean mHasAuiUnderline = false;
    private boolean mHasAuiWidth = false;

    /**
     * Return the stored field, which may still be its default. Use the matching hasAui method to
     * tell a default apart from a value that was actually set.
     */
    public final boolean isAuiBlink() { return mAuiBlink; }
    public final boolean isAuiBold() { return mAuiBold; }
    public final Color getAuiColor() { return mAuiColor; }
    public final String getAuiColorCondition() { return mAuiColorCondition; }
    public final String getAuiComment() { return mAuiComment; }
    public final String getAuiComponentType() { return mAuiComponentType; }
    public final boolean isAuiDim() { return mAuiDim; }
    public final FontPitch getAuiFontPitch() { return mAuiFontPitch; }
    public final int getAuiGridHeight() { return mAuiGridHeight; }
    public final int getAuiGridWidth() { return mAuiGridWidth; }
    public final SizeAttribute getAuiHeight() { return mAuiHeight; }
    public final Visibility getAuiHidden() { return mAuiHidden; }
    public final boolean isAuiIsPassword() { return mAuiIsPassword; }
    public final TextJustify getAuiJustify() { return mAuiJustify; }
    public final String getAuiName() { return mAuiName; }
    public final int getAuiPosX() { return mAuiPosX; }
    public final int getAuiPosY() { return mAuiPosY; }
    public final boolean isAuiReverse() { return mAuiReverse; }
    public final String getAuiSample() { return mAuiSample; }
    public final ScrollBars getAuiScrollBars() { return mAuiScrollBars; }
    public final SizePolicy getAuiSizePolicy() { return mAuiSizePolicy; }
    public final Stretch getAuiStretch() { return mAuiStretch; }
    public final String getAuiStyle() { return mAuiStyle; }
    public final String getAuiTag() { return mAuiTag; }
    public final String getAuiText() { return mAuiText; }
    public final String getAuiTtyAttr() { return mAuiTtyAttr; }
    public final boolean isAuiUnderline() { return mAuiUnderline; }
    public final SizeAttribute getAuiWidth() { return mAuiWidth; }

    /**
     * Report whether setAttribute has stored the matching attribute. isSimpleWebPage depends on
     * hasAuiComponentType, and getGridWidthLayoutFlags depends on hasAuiSizePolicy.
     */
    public final boolean hasAuiBlink() { return mHasAuiBlink; }
    public final boolean hasAuiBold() { return mHasAuiBold; }
    public final boolean hasAuiColor() { return mHasAuiColor; }
    public final boolean hasAuiColorCondition() { return mHasAuiColorCondition; }
    public final boolean hasAuiComment() { return mHasAuiComment; }
    public final boolean hasAuiComponentType() { return mHasAuiComponentType; }
    public final boolean hasAuiDim() { return mHasAuiDim; }
    public final boolean hasAuiFontPitch() { return mHasAuiFontPitch; }
    public final boolean hasAuiGridHeight() { return mHasAuiGridHeight; }
    public final boolean hasAuiGridWidth() { return mHasAuiGridWidth; }
    public final boolean hasAuiHeight() { return mHasAuiHeight; }
    public final boolean hasAuiHidden() { return mHasAuiHidden; }
    public final boolean hasAuiIsPassword() { return mHasAuiIsPassword; }
    public final boolean hasAuiJustify() { return mHasAuiJustify; }
    public final boolean hasAuiName() { return mHasAuiName; }
    public final boolean hasAuiPosX() { return mHasAuiPosX; }
    public final boolean hasAuiPosY() { return mHasAuiPosY; }
    public final boolean hasAuiReverse() { return mHasAuiReverse; }
    public final boolean hasAuiSample() { return mHasAuiSample; }
    public final boolean hasAuiScrollBars() { return mHasAuiScrollBars; }
    public final boolean hasAuiSizePolicy() { return mHasAuiSizePolicy; }
    public final boolean hasAuiStretch() { return mHasAuiStretch ; }
    public final boolean hasAuiStyle() { return mHasAuiStyle; }
    public final boolean hasAuiTag() { return mHasAuiTag; }
    public final boolean hasAuiText() { return mHasAuiText; }
    public final boolean hasAuiTtyAttr() { return mHasAuiTtyAttr; }
    public final boolean hasAuiUnderline() { return mHasAuiUnderline; }
    public final boolean hasAuiWidth() { return mHasAuiWidth; }

    //endregion Specific methods

    //region WebComponent methods

    private WebComponentController mController;

    /**
     * Each call builds a new controller bound to this node and the given container and value
     * nodes. It replaces the reference kept in mController, so getController returns the latest
     * one.
     */
    public WebComponentController createController(
            IValueContainerNode containerNode,
            IValueNode valueNode
    ) {
        Log.v(
                "public WebComponentController createController(valueContainerNode='", containerNode,
                "', valueNode='", valueNode, "')"
        );
        mController = new WebComponentController(this, containerNode, valueNode);
        return mController;
    }

    /**
     * Returns null until createController has been called at least once.
     */
    public WebComponentController getController() { return mController; }

    //endregion WebComponent methods

    //region IStackLayoutableNode methods

    @Override public int getStackMinimumHeight() { return 0; }
    /**
     * Both stack values are constants, independent of any attribute.
     */
    @Override public int getStackHeightFlags() { return 3; }

    //endregion IStackLayoutableNode methods

    //region IStretchableNode methods

    @Override
    public SizeAttribute getWidth() { return mAuiWidth; }

    /**
     * getWidth and getHeight return the current size fields. After a later WIDTH or HEIGHT update
     * they point to the new object.
     */
    @Override
    public SizeAttribute getHeight() { return mAuiHeight; }

    @Override
    public int getGridMinimumWidth() { return 0; }

    @Override
    public int getGridMinimumHeight() { return 0; }

    // The size policy selects the base flag, stretching adds 0x10, and 0x100 is always set.
    @Override
    public int getGridWidthLayoutFlags() {
        // The base is 8 only when a size policy was set and it is FIXED; otherwise it is 1. With
        // the defaults (policy INITIAL, stretch BOTH), the result is 1 | 0x10 | 0x100 = 0x111.
        int flags = (hasAuiSizePolicy() && (mAuiSizePolicy == SizePolicy.FIXED)) ? 8 : 1;

        // Only horizontal stretching counts for width. Stretch Y leaves the width at 0x101 with
        // the default policy.
        if ((mAuiStretch == Stretch.X) || (mAuiStretch == Stretch.BOTH)) {
            flags |= 0x10;
        }

        return flags | 0x100;
    }

    @Override
    public int getGridHeightLayoutFlags() {
        // Reads the policy without checking hasAuiSizePolicy. Because the field defaults to
        // INITIAL, an unset policy still gives base 1. Example: policy FIXED with stretch X gives
        // 8 | 0x100 = 0x108 here, but 0x118 for width.
        int flags = (mAuiSizePolicy == SizePolicy.FIXED) ? 8 : 1;

        if (mAuiStretch == Stretch.Y || mAuiStretch == Stretch.BOTH) {
            flags |= 0x10;
        }

        return flags | 0x100;
    }

    //endregion IStretchableNode methods

    //region WebComponentNode methods

    @Override
    public boolean canTakeFullScreen() {
        // Both full-screen checks return the inherited isSingleLayoutableNode result.
        Log.v("public boolean canTakeFullScreen()");
        return isSingleLayoutableNode();
    }

    @Override
    public boolean canFormFieldTakeFullScreen() {
        Log.v("public boolean canFormFieldTakeFullScreen()");
        return isSingleLayoutableNode();
    }

    public String findWebComponentUri() {
        Log.v("public String findWebComponentUri()");
        LinkedList<String> uris = new LinkedList<>();
        String customBasePath = getApplication().getWebComponentPath();

        if (customBasePath != null) {
            uris.add(customBasePath);
        }

        uris.addAll(getApplication().getActivity().getDvmConnection().getWebComponentUris());

        // With no bases there is nothing to log or try, and the method returns null.
        if (!uris.isEmpty()) {
            Log.d("[CLIENT][MODEL] Web component search root paths:");

            for(String uri : uris ) {
                Log.d("[CLIENT][MODEL] ".concat(uri));
            }

            for (String basePath : uris) {
                String url = getWebcomponentUrl(basePath);
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    /**
     * A base path that cannot be parsed as a URL is logged and gives null, and the caller moves on
     * to the next base. Only file URLs are checked on disk.
     */
    public String getWebcomponentUrl(String basePath) {
        URL base;
        try {
            base = new URL(basePath);
        } catch (MalformedURLException e) {
            Log.e("[CLIENT][MODEL] Web component base path to URL conversion failed: " + basePath);
            return null;
        }

        if (base.getProtocol().equals("file")) {
            File page =  getWebComponentFile(base.getPath(), getAuiComponentType() + ".html");
            if (page != null) {
                return "file://" + page.getAbsolutePath();
            }
        }
        else {
            // Built without any existence check, so it is returned even when no such page is
            // served. The component type is used twice, as folder and as file name.
            return base.toString() + "/" + getAuiComponentType() + "/" + getAuiComponentType() + ".html";
        }
        return null;
    }

    /**
     * Tries a nested layout first, then a flat one. With path "/data/app", type "chart" and name
     * "chart.html", it checks "/data/app/webcomponents/chart/chart.html" and then
     * "/data/app/chart.html". It returns null when neither exists.
     */
    public File getWebComponentFile(String path, String fileName) {
        File file = new File(path, "webcomponents" + File.separatorChar + getAuiComponentType() + File.separatorChar + fileName );
        if (file.exists()) {
            return file;
        }

        file = new File(path, fileName);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * True only while COMPONENT_TYPE has never been set. Setting it, even to an empty string,
     * makes this false.
     */
    public boolean isSimpleWebPage() {
        return !hasAuiComponentType();
    }

    //endregion WebComponentNode methods

}
