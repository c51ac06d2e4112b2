/*
 * Holds the attribute state of one menu in the client's node tree and picks the controller that
 * renders it. setAttribute parses each incoming string into a typed field, marks that attribute as
 * explicitly set, and then forwards the pair to the base node. getAttribute turns the fields back
 * into strings. Once the node is attached, onAdded chooses a dialog, action-bar or list controller
 * from the style and the parent's children. refreshController repeats that choice later, and swaps
 * the controller and rebuilds the child action controllers only when the required kind changes.
 */
package com.torberex.gma.client.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractActionContainerController;
import com.torberex.gma.client.controllers.ActionBarMenuController;
import com.torberex.gma.client.controllers.DialogMenuController;
import com.torberex.gma.client.controllers.ListMenuController;
import com.torberex.gma.core.android.Log;

import java.util.HashMap;

public final class MenuNode extends AbstractNode implements IActionContainerNode{
  /**
   * Maps the style names used in attribute strings to menu styles. Each constant's name string is
   * the exact text that fromDvmName matches and getDvmName returns.
   */
  public static enum MenuStyle {
    DEFAULT("default"),
    DIALOG("dialog"),
    POPUP("popup"),
    WINMSG("winmsg");

    /**
     * Name-to-style index, filled once when the enum initialises. Enum constants are constructed
     * before static fields and blocks run, so the constructor cannot register itself here; the
     * static block does it after all four constants exist.
     */
    @NonNull
    private static final HashMap<String, MenuNode.MenuStyle> mLookup;

    static {
      mLookup = new HashMap<>();

      for (MenuNode.MenuStyle type : MenuNode.MenuStyle.values())
        mLookup.put(type.getDvmName(), type);
    }

    @NonNull
    private final String mDvmName;

    private MenuStyle(@NonNull final String dvmName) {
      mDvmName = dvmName;
    }

    @NonNull
    public final String getDvmName() {
      return mDvmName;
    }

    /**
     * Matches the name exactly, case included, and falls back to DEFAULT for anything unknown, so
     * the result is never null. For example, "popup" gives POPUP, while "Popup" gives DEFAULT.
     */
    @NonNull
    public static MenuNode.MenuStyle fromDvmName(@NonNull final String name) {
      Log.v("public MenuStyle fromDvmName(name='", name, "')");

      final MenuNode.MenuStyle style = mLookup.get(name);
      return style != null ? style : MenuNode.MenuStyle.DEFAULT;
    }
  }

  @NonNull
  private static final AttributeType[] mAttributeTypes = {
    AttributeType.ACTIVE,
    AttributeType.COMMENT,
    AttributeType.HIDDEN,
    AttributeType.IMAGE,
    AttributeType.NAME,
    AttributeType.PARENT,
    AttributeType.POS_Y,
    AttributeType.SELECTION,
    AttributeType.STYLE,
    AttributeType.TAG,
    AttributeType.TEXT
  };

  /**
   * Null until onAdded runs, which is what getController returns before then; refreshController
   * may replace it later.
   */
  @Nullable
  private AbstractActionContainerController mActionContainerController;
  private boolean                           mAuiActive                = false;
  @NonNull
  private String                            mAuiComment               = "";
  @NonNull
  private Visibility                        mAuiHidden                = Visibility.VISIBLE;
  @NonNull
  private String                            mAuiImage                 = "";
  @NonNull
  private String                            mAuiName                  = "";
  private int                               mAuiParent                = 0;
  private int                               mAuiPosY                  = 0;
  @NonNull
  private String                            mAuiSelection             = "";
  @NonNull
  private MenuStyle                         mAuiStyle                 = MenuStyle.DEFAULT;
  @NonNull
  private String                            mAuiTag                   = "";
  @NonNull
  private String                            mAuiText                  = "";
  /**
   * Each mHasAui flag turns true the first time setAttribute assigns its attribute and is never
   * cleared here. It tells an explicit value apart from the field's initial default, so an unset
   * PARENT and a PARENT set to "0" both read as 0 but differ in hasAuiParent.
   */
  private boolean                           mHasAuiActive             = false;
  private boolean                           mHasAuiComment            = false;
  private boolean                           mHasAuiHidden             = false;
  private boolean                           mHasAuiImage              = false;
  private boolean                           mHasAuiName               = false;
  private boolean                           mHasAuiParent             = false;
  private boolean                           mHasAuiPosY               = false;
  private boolean                           mHasAuiSelection          = false;
  private boolean                           mHasAuiStyle              = false;
  private boolean                           mHasAuiTag                = false;
  private boolean                           mHasAuiText               = false;
  /**
   * A plain flag read and written by callers; onAdded and refreshController do not consult it.
   */
  private boolean                           mAlreadyAdded             = false;

  public MenuNode(@NonNull final Application application, final int id, @NonNull final AbstractNode parent) {
    super(application, id, parent);

    Log.v("public MenuNode(app='", application, "', idRef='", id, "', parent='", parent, "')");
  }

  @Override
  @NonNull
  public final NodeType getType() {
    return NodeType.MENU;
  }

  @Override
  @NonNull
  public AttributeType[] getAttributeTypes() {
    return mAttributeTypes;
  }

  /**
   * Listed attributes answer from their own flag. The switch has no default, so any other type
   * falls through to the base node.
   */
  @Override
  public final boolean hasAttribute(@NonNull final AttributeType attr) {
    switch (attr) {
      case ACTIVE:
        return mHasAuiActive;
      case COMMENT:
        return mHasAuiComment;
      case HIDDEN:
        return mHasAuiHidden;
      case IMAGE:
        return mHasAuiImage;
      case NAME:
        return mHasAuiName;
      case PARENT:
        return mHasAuiParent;
      case POS_Y:
        return mHasAuiPosY;
      case SELECTION:
        return mHasAuiSelection;
      case STYLE:
        return mHasAuiStyle;
      case TAG:
        return mHasAuiTag;
      case TEXT:
        return mHasAuiText;
    }

    return super.hasAttribute(attr);
  }

  /**
   * Returns the typed field's string form even when the attribute was never set, so an unset
   * ACTIVE reads "0" and an unset STYLE reads "default". Use hasAttribute to tell these cases
   * apart.
   */
  @NonNull
  public final String getAttribute(@NonNull final AttributeType attr) {
    switch (attr) {
      case ACTIVE:
        return mAuiActive ? "1" : "0";
      case COMMENT:
        return mAuiComment;
      case HIDDEN:
        return mAuiHidden.getDvmName();
      case IMAGE:
        return mAuiImage;
      case NAME:
        return mAuiName;
      case PARENT:
        return Integer.toString(mAuiParent);
      case POS_Y:
        return Integer.toString(mAuiPosY);
      case SELECTION:
        return mAuiSelection;
      case STYLE:
        return mAuiStyle.getDvmName();
      case TAG:
        return mAuiTag;
      case TEXT:
        return mAuiText;
      default:
        return super.getAttribute(attr);
    }
  }

  /**
   * ACTIVE, PARENT and POS_Y go through Integer.parseInt, so a non-numeric value such as "yes"
   * throws NumberFormatException before the flag is set or the base node sees the value. ACTIVE
   * treats any nonzero number as true, so "2" is later read back as "1". An unknown STYLE name is
   * stored as DEFAULT but still counts as set.
   */
  public void setAttribute(@NonNull final AttributeType attr, @NonNull final String value) {
    Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

    switch (attr) {
      case ACTIVE:
        mAuiActive    = Integer.parseInt(value) != 0;
        mHasAuiActive = true;
        break;
      case COMMENT:
        mAuiComment    = value;
        mHasAuiComment = true;
        break;
      case HIDDEN:
        mAuiHidden    = Visibility.fromDvmName(value);
        mHasAuiHidden = true;
        break;
      case IMAGE:
        mAuiImage    = value;
        mHasAuiImage = true;
        break;
      case NAME:
        mAuiName    = value;
        mHasAuiName = true;
        break;
      case PARENT:
        mAuiParent    = Integer.parseInt(value);
        mHasAuiParent = true;
        break;
      case POS_Y:
        mAuiPosY    = Integer.parseInt(value);
        mHasAuiPosY = true;
        break;
      case SELECTION:
        mAuiSelection    = value;
        mHasAuiSelection = true;
        break;
      case STYLE:
        mAuiStyle    = MenuStyle.fromDvmName(value);
        mHasAuiStyle = true;
        break;
      case TAG:
        mAuiTag    = value;
        mHasAuiTag = true;
        break;
      case TEXT:
        mAuiText    = value;
        mHasAuiText = true;
        break;
    }

    // Every pair, including attributes this class does not handle, reaches the base node after the
    // local fields are updated.
    super.setAttribute(attr, value);
  }

  public final boolean isAuiActive() {
    return mAuiActive;
  }

  @NonNull
  public final String getAuiComment() {
    return mAuiComment;
  }

  @NonNull
  public final Visibility getAuiHidden() {
    return mAuiHidden;
  }

  @NonNull
  public final String getAuiImage() {
    return mAuiImage;
  }

  @NonNull
  @Override
  public final String getAuiName() {
    return mAuiName;
  }

  public final int getAuiParent() {
    return mAuiParent;
  }

  public final int getAuiPosY() {
    return mAuiPosY;
  }

  @NonNull
  public final String getAuiSelection() {
    return mAuiSelection;
  }

  @NonNull
  public final MenuStyle getAuiStyle() {
    return mAuiStyle;
  }

  @NonNull
  public final String getAuiTag() {
    return mAuiTag;
  }

  @NonNull
  public final String getAuiText() {
    return mAuiText;
  }

  public final boolean hasAuiActive() {
    return mHasAuiActive;
  }

  public final boolean hasAuiComment() {
    return mHasAuiComment;
  }

  public final boolean hasAuiHidden() {
    return mHasAuiHidden;
  }

  public final boolean hasAuiImage() {
    return mHasAuiImage;
  }

  @Override
  public final boolean hasAuiName() {
    return mHasAuiName;
  }

  public final boolean hasAuiParent() {
    return mHasAuiParent;
  }

  public final boolean hasAuiPosY() {
    return mHasAuiPosY;
  }

  public final boolean hasAuiSelection() {
    return mHasAuiSelection;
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

  public final boolean isAlreadyAdded() {
    return mAlreadyAdded;
  }

  public void setAlreadyAdded(final boolean alreadyAdded) {
    Log.v("public void setAlreadyAdded(value='", alreadyAdded, "')");
    mAlreadyAdded = alreadyAdded;
  }

  /**
   * An explicit dialog, winmsg or popup style wins. Otherwise a parent that has a FormNode child
   * gets an action-bar controller, and anything else gets a list controller. For example, with no
   * style and a parent holding a form this picks ActionBarMenuController, while style "winmsg"
   * picks DialogMenuController whatever the parent holds.
   */
  @Override
  public final void onAdded() {
    Log.v("public void onAdded()");
    final WindowNode ancestor = getAncestor(WindowNode.class);

    // A menu inside a navigator window is reported to the application as unsupported before any
    // controller is chosen.
    if (ancestor != null && ancestor.getAuiWindowType() == WindowType.NAVIGATOR) {
      ancestor.getApplication().throwUnsupportedOperationException("Sub-dialogs are not allowed in navigator windows");
    }

    // An unset style still reads as DEFAULT, so the hasAuiStyle test only adds the requirement
    // that the style was given explicitly.
    if (hasAuiStyle() &&
        (getAuiStyle() == MenuStyle.DIALOG || getAuiStyle() == MenuStyle.WINMSG || getAuiStyle() == MenuStyle.POPUP)) {
      mActionContainerController = new DialogMenuController(this);
    } else if (getParent() != null && getParent().getFirstChild(FormNode.class) != null) {
      mActionContainerController = new ActionBarMenuController(this);
    } else {
      mActionContainerController = new ListMenuController(this);
    }
  }

  @Nullable
  @Override
  public final AbstractActionContainerController getController() {
    return mActionContainerController;
  }

  /**
   * Repeats the onAdded choice and acts only when the required controller kind differs from the
   * current one, so a repeated call with nothing changed does no work.
   */
  public final void refreshController() {
    Log.v("public void refreshController()");

    boolean needToRefresh = false;
    if (hasAuiStyle() &&
        (getAuiStyle() == MenuStyle.DIALOG || getAuiStyle() == MenuStyle.WINMSG || getAuiStyle() == MenuStyle.POPUP)) {
      if (!(mActionContainerController instanceof DialogMenuController)) {
        mActionContainerController = new DialogMenuController(this);
        needToRefresh = true;
      }
    } else if (getParent().getFirstChild(FormNode.class) != null) {
      if (!(mActionContainerController instanceof ActionBarMenuController)) {
        // Only the list-to-action-bar switch detaches the old controller's view from the parent
        // first; the other switches replace the controller directly.
        if (mActionContainerController instanceof ListMenuController) {
          mActionContainerController.removeViewFromParent(this, mActionContainerController.getView());
        }

        mActionContainerController = new ActionBarMenuController(this);
        needToRefresh = true;
      }
    } else {
      if (!(mActionContainerController instanceof ListMenuController)) {
        mActionContainerController = new ListMenuController(this);
        needToRefresh = true;
      }
    }

    // The controller kind changed: rebuild the children's controllers and re-apply attributes
    if (needToRefresh) {
      for (final MenuActionNode n : getChildren(MenuActionNode.class)) {
        n.refreshController();
      }

      resetAttributes();
    }
  }

  /**
   * Same value as isAuiActive, exposed through the action-container interface.
   */
  @Override
  public boolean isActive() {
    return mAuiActive;
  }

  /**
   * Scans the children that implement IMenuActionNode in order and returns the first whose
   * qualified action name equals actionName exactly. Returns null when nothing matches.
   */
  @Nullable
  @Override
  public IMenuActionNode getActionNode(@NonNull String actionName) {
    for (final IMenuActionNode actionNode : getChildren(IMenuActionNode.class)) {
      if (actionNode.getQualifiedActionName().equals(actionName))
        return actionNode;
    }
    return null;
  }

  /**
   * Only MenuActionNode children are checked here, unlike getActionNode, which scans any
   * IMenuActionNode child. A menu with no such children gives false.
   */
  @Override
  public boolean containsActionWithImage() {
    Log.v("public boolean containsActionWithImage()");

    for (MenuActionNode menuActionNode : getChildren(MenuActionNode.class)){
      if (menuActionNode.hasAuiImage())
        return true;
    }
    return false;
  }
}
