/*
 * Reads one display attribute of a client UI node and returns it as a string, for QA function
 * calls. getAttribute finds the node by id, walks up to the nearest node that has a controller,
 * and picks a view from that controller by sub-id and AUI name, or else the controller's main
 * component. For a ValueNode inside a table it narrows to the text view of the matching row and
 * column. It then switches on the requested Attribute and reads the value from Android views, from
 * controllers or from node attributes, returning an empty string when nothing applies. The
 * Attribute enum turns case-insensitive attribute names into constants, and unrecognized names
 * become UNKNOWN.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.AbstractActionController;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.ButtonController;
import com.torberex.gma.client.controllers.ButtonEditController;
import com.torberex.gma.client.controllers.CheckBoxController;
import com.torberex.gma.client.controllers.FormFieldController;
import com.torberex.gma.client.controllers.ICompletableController;
import com.torberex.gma.client.controllers.ImageController;
import com.torberex.gma.client.controllers.ListMenuController;
import com.torberex.gma.client.controllers.TableController;
import com.torberex.gma.client.controllers.XEditController;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.AbstractActionNode;
import com.torberex.gma.client.model.AbstractGridLayoutableNode;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ButtonNode;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.client.model.ImageNode;
import com.torberex.gma.client.model.ItemNode;
import com.torberex.gma.client.model.LabelNode;
import com.torberex.gma.client.model.TableColumnNode;
import com.torberex.gma.client.model.TableNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.ValueNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.widgets.FRadioButton;
import com.torberex.gma.client.widgets.GeneroListView;
import com.torberex.gma.client.widgets.RadioGroup;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.graphics.GeneroIconicsDrawable;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.ColorHelper;
import com.torberex.gma.core.helpers.ViewHelper;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Subclasses fill a GetAttributeData and pass it to getAttribute. getCurrentActivity and
 * raiseError are inherited from AbstractFunctionCall, and the shown code relies on both.
 */
public abstract class AbstractGetAttributeFonctionCall extends AbstractFunctionCall {

    /**
     * Holds the parameters of one attribute query. The string fields start as empty strings, so
     * toString and the lowercase "menubar" comparisons in getAttribute work even when a caller
     * sets only the id and the attribute.
     */
    protected class GetAttributeData {

        /**
         * Must be set before getAttribute runs, because getAttribute switches on it and switching
         * on a null enum throws NullPointerException.
         */
        public Attribute mAttribute;
        /**
         * Id looked up in the application's nodes manager. If no node has this id, getAttribute
         * returns an empty string.
         */
        public int mIdRef = 0;
        /**
         * Passed with mAuiName to the controller's getView to choose a sub-view. When that lookup
         * gives null, the controller's main component is used instead.
         */
        public String mSubIdRef = "";
        /**
         * getAttribute never reads this field; the shown code uses it only in toString.
         */
        public String mNodeType = "";
        /**
         * Matched in three ways. Lowercased with the default locale, it is compared to "menubar"
         * for ACTIVE, HIDDEN and VISIBLE. Case-sensitively, it is checked for the suffix
         * "COMPLETER_POPUP" or the prefix "FIELD" when picking completer popup visibility.
         */
        public String mAuiName = "";

        /**
         * GetAttributeData is a non-static inner class, so each instance needs an enclosing
         * AbstractGetAttributeFonctionCall and cannot be created from a static context.
         */
        GetAttributeData() {
        }

        @Override
        public String toString() {
            // Used by the default branch of getAttribute to log which query was not handled. The
            // attribute prints through Attribute.toString, which gives its wire name.
            return "{idRef: '" + mIdRef + "'"
                    + ", subIdRef: '" + mSubIdRef + "'"
                    + ", mNodeType: '" + mNodeType + "'"
                    + ", auiName: '" + mAuiName + "'"
                    + ", attributeName: '" + mAttribute + "'}";
        }
    }

    /**
     * Returns an empty string early in three cases: the id is unknown, no node in the parent chain
     * has a controller, or neither getView nor getComponent gives an object. Most switch cases
     * fill the value only for the view or controller types they recognize. CURSOR1 and CURSOR2 can
     * return null instead of a string.
     */
    @SuppressWarnings("unused")
    protected String getAttribute(GetAttributeData getAttributeData) {
        // Every case that matches none of its branches returns this empty string. Callers
        // therefore cannot tell an attribute that does not apply from one whose value is empty.
        String value = "";
        // Assumes the current activity is an AbstractClientActivity; any other activity type makes
        // this cast throw ClassCastException.
        AbstractClientActivity activity = (AbstractClientActivity)getCurrentActivity();
        AbstractNode node = activity.getCurrentApplication().getNodesManager().getNode(getAttributeData.mIdRef);
        if (node == null) {
            return value;
        }

        // The walk starts at the node itself, so a node that has its own controller is used as is.
        // A node without one, such as a ValueNode cell, resolves to the closest ancestor that has
        // one, for example its TableNode.
        AbstractNode nodeWithControl = node;
        while (nodeWithControl != null) {
            if (nodeWithControl.getController() != null) {
                break;
            }
            nodeWithControl = nodeWithControl.getParent();
        }

        if (nodeWithControl == null) {
            return value;
        }
        // From here on, controller belongs to nodeWithControl, which may be an ancestor of the
        // requested node. The later type checks on nodeWithControl and on node can therefore
        // differ.
        AbstractController controller = nodeWithControl.getController();

        // get the component, falling back to the controller's main component
        Object component = controller.getView(getAttributeData.mSubIdRef, getAttributeData.mAuiName);
        if (component == null) {
            component = controller.getComponent();
        }
        if (component == null) {
            return value;
        }

        // Narrows the component to one table cell. The row view is child number getAuiOffset()
        // plus the value's index: with an offset of 2 and a value index of 3 it is child 5. Column
        // 0 uses the main text view and column 1 the secondary one. Other columns, or a missing
        // child, leave the component as the whole table view.
        if ((nodeWithControl instanceof TableNode) && (node instanceof ValueNode) && (component instanceof ViewGroup)) {
            ViewGroup table = (ViewGroup)component;
            ValueNode values = (ValueNode)node;
            View childView = table.getChildAt(((TableNode)nodeWithControl).getAuiOffset() + values.getIndex());

            if (childView != null) {
                // getAncestor must find a TableColumnNode above the value; if it returns null,
                // getIndex on the next line throws.
                TableColumnNode column = values.getAncestor(TableColumnNode.class);
                int index = column.getIndex();

                if (index == 0) {
                    component = childView.findViewById(R.id.listLineMainText);
                } else if (index == 1) {
                    component = childView.findViewById(R.id.listLineSecondaryText);
                }
            }
        }

        // Cases only read state and never change the UI. Locals declared directly in the switch
        // block, such as drawable and intType, stay in scope for the cases that follow.
        switch (getAttributeData.mAttribute) {
            case ACTIVE:
                // For the menu bar, the answer comes from whether the UserInterfaceNode
                // controller's drawer is enabled, not from any view's enabled flag, and the method
                // returns at once.
                if (getAttributeData.mAuiName.toLowerCase(Locale.getDefault()).equals("menubar")) {
                    return String.valueOf(nodeWithControl.getAncestor(UserInterfaceNode.class).getController().isDrawerEnabled());
                } else if (component instanceof View) {
                    View view = (View)component;
                    value = String.valueOf(view.isEnabled());
                }
                break;

            case ALIGNMENT:
            case HORIZONTAL_ALIGNMENT:
                // The branches are tested in order: ImageController, then a TextView component,
                // then ButtonController. A TextView component is therefore read from its own
                // gravity whatever its controller is. The first test that matches wins.
                if (controller instanceof ImageController) {
                    ImageController imageController = (ImageController)controller;
                    int alignment = imageController.getAlignmentGravity();

                    // Each test requires every bit of the mask. For example, Gravity.END combined
                    // with CENTER_VERTICAL fails the START test, because only the low bit is
                    // shared, and passes the END test, giving "RIGHT".
                    if (((alignment & Gravity.START) == Gravity.START) || (alignment & GravityCompat.START) == GravityCompat.START) {
                        value = "LEFT";
                    } else if (((alignment & Gravity.END) == Gravity.END) ||(alignment & GravityCompat.END) == GravityCompat.END) {
                        value = "RIGHT";
                    } else if ((alignment & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                        value = "CENTER_HORIZONTAL";
                    } else if ((alignment & Gravity.CENTER) == Gravity.CENTER) {
                        value = "CENTER";
                    }
                } else if (component instanceof TextView) {
                    // A TextView component gives only LEFT or RIGHT here. A gravity without START
                    // or END bits leaves the value empty.
                    TextView textView = (TextView)component;
                    int alignment = textView.getGravity();
                    if ((((alignment & Gravity.START) == Gravity.START) || ((alignment & GravityCompat.START) == GravityCompat.START))) {
                        value = "LEFT";
                    } else if (((alignment & Gravity.END) == Gravity.END) ||(alignment & GravityCompat.END) == GravityCompat.END) {
                        value = "RIGHT";
                    }
                } else if (controller instanceof ButtonController) {
                    ButtonController buttonController = (ButtonController)controller;
                    int alignment = buttonController.getAlignmentGravity();
                    if (((alignment & Gravity.START) == Gravity.START) || (alignment & GravityCompat.START) == GravityCompat.START) {
                        value = "LEFT";
                    } else if (((alignment & Gravity.END) == Gravity.END) ||(alignment & GravityCompat.END) == GravityCompat.END) {
                        value = "RIGHT";
                    } else if ((alignment & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                        value = "CENTER_HORIZONTAL";
                    } else if ((alignment & Gravity.CENTER) == Gravity.CENTER) {
                        value = "CENTER";
                    }
                }
                break;

            case BACKGROUND_COLOR:
                // Buttons and labels read the background of the component view itself. A Spinner
                // reads the background of its selected row, and a radio button reads the
                // background of its parent RadioGroup. A ValueNode that owns the controller parses
                // its AUI color instead of reading a view.
                if (nodeWithControl instanceof ButtonNode) {
                    Integer color = StyleHelper.getBackgroundColor((View)component);
                    if (color != null) {
                        value = ColorHelper.intColorToRGBString(color);
                    }
                } else if (component instanceof Spinner) {
                    Spinner spinner = (Spinner)component;
                    int index = spinner.getSelectedItemPosition();
                    // Asks the adapter for the row view at the selected position, with no view to
                    // reuse and no parent. The background is read from that view, not from the row
                    // currently on screen.
                    @SuppressWarnings("unchecked")
                    TextView textView = (TextView)spinner.getAdapter().getView(index, null, null);
                    if (textView != null) {
                        Integer color = StyleHelper.getBackgroundColor(textView);
                        if (color != null) {
                            // Returns at once instead of breaking; the result is the same because
                            // nothing runs after the switch but the return.
                            return ColorHelper.intColorToRGBString(color);
                        }
                    }
                } else if (component instanceof FRadioButton) {
                    FRadioButton button = (FRadioButton)component;
                    // Assumes a radio button's direct parent is the RadioGroup widget from this
                    // package; any other parent makes this cast throw ClassCastException.
                    RadioGroup parent = (RadioGroup)button.getParent();
                    Integer color = StyleHelper.getBackgroundColor(parent);
                    if (color != null) {
                        value = ColorHelper.intColorToRGBString(color);
                    }
                } else if (nodeWithControl instanceof LabelNode) {
                    Integer color = StyleHelper.getBackgroundColor((View)component);
                    if (color != null) {
                        value = ColorHelper.intColorToRGBString(color);
                    }
                } else if (nodeWithControl instanceof ValueNode) {
                    ValueNode valueNode = (ValueNode)nodeWithControl;
                    // Color.parseColor throws IllegalArgumentException for a color string it
                    // cannot parse, so the AUI color must be in a format Android accepts.
                    int color = Color.parseColor(valueNode.getAuiColor().getColorRGB());
                    value = ColorHelper.intColorToRGBString(color);
                } else {
                    // Any other node reads the background of the component view, and an unknown
                    // background leaves the value empty.
                    Integer color = StyleHelper.getBackgroundColor((View)component);
                    if (color != null) {
                        value = ColorHelper.intColorToRGBString(color);
                    }
                }
                break;

            case BOLD:
                // Only the typeface style bit is tested: a BOLD_ITALIC style of 3, masked with
                // BOLD (1), gives 1, so it counts as bold. A null typeface means not bold.
                boolean bold = false;
                if (component instanceof TextView) {
                    TextView view = (TextView)component;
                    if (view.getTypeface() == null) {
                        bold = false;
                    } else {
                        int style = view.getTypeface().getStyle();
                        bold = ((style & Typeface.BOLD) == Typeface.BOLD);
                    }
                } else if (controller instanceof ButtonEditController) {
                    // Reached only when the component is not a TextView. The typeface is then read
                    // from the controller's edit field, and a missing field counts as not bold.
                    ButtonEditController editController = (ButtonEditController)controller;
                    TextView view = editController.getEdit();

                    if (view == null || view.getTypeface() == null) {
                        bold = false;
                    } else {
                        int style = view.getTypeface().getStyle();
                        bold = ((style & Typeface.BOLD) == Typeface.BOLD);
                    }
                }
                value = String.valueOf(bold);
                break;

            case COUNT:
                int count = 0;
                // If the controller has a completer, the number of completer items is returned and
                // the break leaves the switch. Views are counted only when there is no completer.
                if (controller instanceof ICompletableController) {
                    ICompletableController completableController = (ICompletableController) controller;
                    if (completableController.getCompleterController() != null) {
                        value = String.valueOf(completableController.getCompleterController().getItems().size());
                        break;
                    }
                }
                // A GeneroListView reports its own visible-child count. Any other ViewGroup gives
                // its raw child count, and any other component gives "0".
                if (component instanceof GeneroListView) {
                    count = ((GeneroListView)component).getContainerVisibleChildCount();
                } else if (component instanceof ViewGroup) {
                    count = ((ViewGroup)component).getChildCount();
                }
                value = String.valueOf(count);
                break;

            // Returns the selection start offset as a string. TextView gives -1 when there is no
            // selection or cursor. A component that is not a text view returns null rather than an
            // empty string.
            case CURSOR1:
                if (component instanceof TextView) {
                    final TextView textView = (TextView)component;
                    value = String.valueOf(textView.getSelectionStart());
                } else {
                    // CURSOR1 and CURSOR2 are the only cases that can return null, so callers must
                    // check for it.
                    value = null;
                }
                break;

            case CURSOR2:
                if (component instanceof TextView) {
                    final TextView textView = (TextView)component;
                    value = String.valueOf(textView.getSelectionEnd());
                } else {
                    value = null;
                }
                break;

            // Formats the visible rectangle as "left top width height" in the coordinates
            // getGlobalVisibleRect uses. For example, a rect from (0,48) to (1080,1920) gives "0
            // 48 1080 1872".
            case DESKTOP_AVAILABLE_GEOMETRY:
                final Rect outRect = new Rect();
                try {
                    View view = (View) component;
                    view.getGlobalVisibleRect(outRect);
                    value = String.valueOf(outRect.left) + " " + outRect.top + " " + outRect.width() + " " + outRect.height();
                } catch (Exception e) {
                    // component is not a View: keep the empty value
                }
                break;

            // Only table controllers report a display type. Every other controller gets the
            // literal "unknown" instead of an empty string.
            case DISPLAY_TYPE:
                if (controller instanceof TableController) {
                    value = ((TableController)controller).getDisplayType();
                } else {
                    value = "unknown";
                }
                break;

            // Reads the truncation mode of the button's text view and lowercases its enum name
            // with Locale.US. For example, TruncateAt.END gives "end". Nodes other than buttons
            // leave the value empty.
            case ELLIPSIZE:
                if (nodeWithControl instanceof ButtonNode) {
                    ButtonNode buttonNode = (ButtonNode)nodeWithControl;
                    ButtonController buttonController = buttonNode.getController();
                    TextView textView = buttonController.getButtonText();
                    value = textView.getEllipsize().name().toLowerCase(Locale.US);
                }
                break;

            // View.hasFocus is also true when a descendant of the view holds focus, not only when
            // the view itself does.
            case FOCUS:
                if (component instanceof View) {
                    value = String.valueOf(((View)component).hasFocus());
                }
                break;

            case FONT_PITCH:
                // The typeface is taken from the first source that applies: a TextView component,
                // then a button's text view, then an edit field's view. It stays null when none of
                // these exists.
                Typeface typeface = null;
                if (component instanceof TextView) {
                    typeface = ((TextView)component).getTypeface();
                } else if (controller instanceof ButtonController) {
                    ButtonController btController = (ButtonController)controller;
                    TextView textView = btController.getButtonText();
                    if (textView != null) {
                        typeface = ((TextView)textView).getTypeface();
                    }
                } else if (controller instanceof ButtonEditController) {
                    ButtonEditController btController = (ButtonEditController)controller;
                    TextView textView = btController.getEdit();
                    if (textView != null) {
                        typeface = textView.getTypeface();
                    }
                }

                // The font pitch is resolved in layers. The first parent that carries FONT_PITCH
                // gives a base value. The node's own attribute, for grid-layoutable nodes, or the
                // attribute of a form field's first grid-layoutable child, then replaces it.
                AbstractNode.FontPitch fontPitch = null;
                // The node returned here is used only if it actually has FONT_PITCH, so a non-null
                // result without the attribute adds nothing.
                AbstractNode grandParentNode = nodeWithControl.getFirstParentWithAttributeSet(AbstractNode.AttributeType.FONT_PITCH);
                if (grandParentNode != null && grandParentNode.hasAttribute(AbstractNode.AttributeType.FONT_PITCH)) {
                    fontPitch = AbstractNode.FontPitch.fromDvmName(grandParentNode.getAttribute(AbstractNode.AttributeType.FONT_PITCH));
                }

                if (nodeWithControl instanceof AbstractGridLayoutableNode) {
                    if (nodeWithControl.hasAttribute(AbstractNode.AttributeType.FONT_PITCH)) {
                        fontPitch = ((AbstractGridLayoutableNode)nodeWithControl).getAuiFontPitch();
                    }
                } else if (nodeWithControl instanceof FormFieldNode) {
                    // For a form field, the pitch comes from its first grid-layoutable child and
                    // only when that child sets FONT_PITCH explicitly.
                    FormFieldNode formFieldNode = (FormFieldNode) nodeWithControl;
                    AbstractGridLayoutableNode generoControl = formFieldNode.getFirstChild(AbstractGridLayoutableNode.class);
                    if (generoControl != null && generoControl.hasAttribute(AbstractNode.AttributeType.FONT_PITCH)) {
                        fontPitch = generoControl.getAuiFontPitch();
                    }
                }

                // With no resolved pitch the result is DEFAULT's name, whatever the typeface. A
                // monospace typeface changes the result only when some pitch was already resolved.
                if (fontPitch != null) {
                    if (typeface != null) {
                        // This is an identity comparison with the shared Typeface.MONOSPACE
                        // instance. A matching typeface turns any resolved pitch into FIXED.
                        if (typeface == Typeface.MONOSPACE) {
                            fontPitch = AbstractNode.FontPitch.FIXED;
                        }
                        value = String.valueOf(fontPitch.getDvmName());
                    } else {
                        value = String.valueOf(fontPitch.getDvmName());
                    }
                } else {
                    value = String.valueOf(AbstractNode.FontPitch.DEFAULT.getDvmName());
                }
                break;

            // Height in pixels from the last layout pass. View.getHeight gives 0 before the view
            // has been laid out.
            case HEIGHT:
                if (component instanceof View) {
                    value = String.valueOf(((View)component).getHeight());
                }
                break;

            case HIDDEN:
                // For the menu bar, the value is the negation of the navigation view's isShown,
                // which also takes the visibility of its ancestors into account.
                if (getAttributeData.mAuiName.toLowerCase(Locale.getDefault()).equals("menubar")) {
                    return String.valueOf(!nodeWithControl.getAncestor(UserInterfaceNode.class).getController().getNavigationView().isShown());
                } else if (component instanceof View) {
                    View view = (View)component;
                    // For a plain view, both GONE and INVISIBLE count as hidden. Only the view's
                    // own visibility flag is checked, not its ancestors.
                    value = String.valueOf(view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE);
                } else if (component instanceof MenuItem) {
                    MenuItem item = (MenuItem)component;
                    // Menu items and submenus have no View here, so their visibility flag is read
                    // and negated.
                    value = String.valueOf(!item.isVisible());
                } else if (component instanceof SubMenu) {
                    SubMenu subMenu = (SubMenu)component;
                    value = String.valueOf(!subMenu.getItem().isVisible());
                }
                break;

            case IMAGE_ENABLED:
                // Only buttons can report an enabled image. The result is true only when the
                // button's image view alpha is exactly 1.0f, so an image dimmed to 0.5f gives
                // "false".
                boolean imageEnable = (nodeWithControl instanceof ButtonNode), alpha = false;
                if (imageEnable) {
                    ButtonNode buttonNode = (ButtonNode)nodeWithControl;
                    ButtonController bController = buttonNode.getController();
                    alpha = (bController.getImageView().getAlpha() == 1.0f) ? true : false;
                }
                // For nodes other than buttons, imageEnable starts false, so the AND keeps it
                // false and the value is "false".
                imageEnable &= alpha;
                value = String.valueOf(imageEnable);
                break;

            // Only action controllers with a GeneroIconicsDrawable image are checked. The font
            // name comes from the icon's typeface when there is an icon, otherwise from the
            // drawable's own font name.
            case IMAGE_FONT_NAME:
                if (controller instanceof AbstractActionController) {
                    AbstractActionController actionController = (AbstractActionController) controller;
                    Drawable drawable = actionController.getImageDrawable();
                    String fontName = null;
                    if (drawable instanceof GeneroIconicsDrawable) {
                        GeneroIconicsDrawable gioDrawable = (GeneroIconicsDrawable) drawable;

                        if (gioDrawable.getIcon() != null) {
                            fontName = gioDrawable.getIcon().getTypeface().getFontName();
                        } else if (gioDrawable.getFontName() != null) {
                            fontName = gioDrawable.getFontName();
                        }
                    }

                    if (fontName != null) {
                        // Names are lowercased with Locale.US and matched by prefix, so any name
                        // starting with "material" or "fontawesome" maps to a family. Other names
                        // leave the value empty.
                        fontName = fontName.toLowerCase(Locale.US);
                        if (fontName.startsWith("material")) {
                            value = "MATERIAL_DESIGN";
                        } else if (fontName.startsWith("fontawesome")) {
                            value = "FONTAWESOME";
                        }
                    }
                }
                break;

            case IMAGE_TYPE:
                if (controller instanceof AbstractActionController) {
                    Drawable drawable = ((AbstractActionController) controller).getImageDrawable();
                    // A null drawable fails the instanceof test and yields "normal". Controllers
                    // that are not action controllers leave the value empty.
                    value = (drawable instanceof IconicsDrawable) ? "icon" : "normal";
                }
                break;

            case IMAGE_PRESENT:
                // Declared directly in the switch block so that IMAGE_COLOR below can reuse it.
                // That case assigns it on every path before reading it.
                Drawable drawable = null;
                if (component instanceof MenuItem) {
                    drawable = ((MenuItem) component).getIcon();
                    value = String.valueOf(drawable != null);
                } else if (component instanceof ImageButton) {
                    ImageButton imageButton = (ImageButton) component;
                    drawable = imageButton.getDrawable();
                    // An ImageButton counts as having an image only if its drawable exists and the
                    // drawable itself reports visible. The other branches need only a non-null
                    // drawable.
                    value = String.valueOf(drawable != null && drawable.isVisible());
                } else if (nodeWithControl instanceof ImageNode) {
                    ImageNode imageNode = (ImageNode)nodeWithControl;
                    ImageController imageController = imageNode.getController();
                    drawable = imageController.getImageView().getDrawable();
                    value = String.valueOf(drawable != null);
                } else if (nodeWithControl instanceof ButtonNode) {
                    ButtonNode buttonNode = (ButtonNode)nodeWithControl;
                    ButtonController buttonController = buttonNode.getController();
                    drawable = buttonController.getImageView().getDrawable();
                    value = String.valueOf(drawable != null);
                } else if ((nodeWithControl instanceof FormFieldNode) && (controller instanceof ImageController)) {
                    ImageController imageController = (ImageController)controller;
                    drawable = imageController.getImageView().getDrawable();
                    value = String.valueOf(drawable != null);
                } else if ((nodeWithControl instanceof FormFieldNode) && (controller instanceof XEditController)) {
                    // An XEdit form field's component is taken to be a LinearLayout holding an
                    // image view with id xEditButtonImage. Its drawable decides the result.
                    LinearLayout xEditLayout = (LinearLayout)component;
                    ImageView xEditButtonImage = (ImageView)xEditLayout.findViewById(R.id.xEditButtonImage);
                    drawable = xEditButtonImage.getDrawable();
                    value = String.valueOf(drawable != null);
                } else {
                    value = String.valueOf(false);
                }
                break;

            // Follows the same branch order as IMAGE_PRESENT but has no ImageNode branch. Only an
            // IconicsDrawable can report a color, so other drawables leave the value empty.
            case IMAGE_COLOR:
                if (component instanceof MenuItem) {
                    MenuItem item = (MenuItem) component;
                    drawable = item.getIcon();
                } else if (component instanceof ImageButton) {
                    ImageButton imageButton = (ImageButton) component;
                    drawable = imageButton.getDrawable();
                } else if (nodeWithControl instanceof ButtonNode) {
                    ButtonNode buttonNode = (ButtonNode)nodeWithControl;
                    ButtonController buttonController = buttonNode.getController();
                    drawable = buttonController.getImageView().getDrawable();
                } else if ((nodeWithControl instanceof FormFieldNode) && (controller instanceof ImageController)) {
                    ImageController imageController = (ImageController)controller;
                    drawable = imageController.getImageView().getDrawable();
                } else if ((nodeWithControl instanceof FormFieldNode) && (controller instanceof XEditController)) {
                    LinearLayout xEditLayout = (LinearLayout)component;
                    ImageView xEditButtonImage = (ImageView)xEditLayout.findViewById(R.id.xEditButtonImage);
                    drawable = xEditButtonImage.getDrawable();
                } else {
                    drawable = null;
                }

                // The tint is read from the IconicsDrawable and formatted by ColorHelper as an RGB
                // string.
                if ((drawable != null) && (drawable instanceof IconicsDrawable)) {
                    value = String.valueOf(ColorHelper.intColorToRGBString(((IconicsDrawable)drawable).getColor()));
                }
                break;

            // Applies only to menu items; any other component leaves the value empty. The result
            // is true only when the item has an icon and its rendered view shows non-empty text.
            case IMAGE_TEXT_PRESENT:
                if (component instanceof MenuItem) {
                    final MenuItem item = (MenuItem)component;
                    // Looks up the view that renders this menu item in the node's activity. If
                    // that view cannot be found, the answer is "false".
                    final TextView itemView = ViewHelper.getMenuItemView(nodeWithControl.getApplication().getActivity(), item);
                    if (itemView != null) {
                        final String menuTitle = itemView.getText().toString();
                        value = String.valueOf((item.getIcon() != null && !menuTitle.isEmpty()));
                    } else {
                        value = String.valueOf(false);
                    }
                }
                break;

            // Serializes the completer items as a JSON array of their toString values, so two
            // items give a two-element JSON array string. Without a completer the value stays
            // empty.
            case ITEMS:
                if (controller instanceof ICompletableController) {
                    ICompletableController completableController = (ICompletableController) controller;
                    if (completableController.getCompleterController() != null) {
                        JSONArray items = new JSONArray();
                        for (ItemNode itemNode : completableController.getCompleterController().getItems()) {
                            items.put(itemNode.toString());
                        }
                        value = items.toString();
                    }
                }
                break;

            case INPUT_TYPE:
                // Declared in the switch block, so IS_PASSWORD below reassigns this same variable.
                // For a TextView component the initial value is replaced by the view's actual
                // input type before use.
                int intType = InputType.TYPE_CLASS_TEXT;
                if (component instanceof TextView) {
                    final TextView textView = (TextView)component;
                    intType = textView.getInputType();
                    value = humanReadableInputType(intType);
                }
                break;

            case IS_PASSWORD:
                // A ValueNode that owns the controller is checked through its controller's view
                // for this value and its transformation method. An EditText component is checked
                // through its input type, and any other TextView through its transformation
                // method.
                if (nodeWithControl instanceof ValueNode) {
                    final ValueNode valueNode = (ValueNode) node;
                    View textView = valueNode.getController().getViewForValueNode(valueNode);
                    if (textView instanceof TextView) {
                        value = String.valueOf(((TextView) textView).getTransformationMethod() instanceof PasswordTransformationMethod);
                    }
                } else if (component instanceof EditText) {
                    EditText editText = (EditText)component;
                    intType = editText.getInputType();
                    // Only the class and variation bits are compared, so flags such as
                    // NO_SUGGESTIONS do not matter. For example, TYPE_CLASS_TEXT with
                    // VARIATION_PASSWORD (0x81) gives true, while VISIBLE_PASSWORD (0x91) masks to
                    // 0x91 and gives false.
                    boolean passwordInput = ((intType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION)) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
                            || ((intType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION)) == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD));
                    value = String.valueOf(passwordInput);
                } else if (component instanceof TextView) {
                    // A plain TextView counts as a password field only when it hides its
                    // characters with PasswordTransformationMethod.
                    value = String.valueOf(((TextView)component).getTransformationMethod() instanceof PasswordTransformationMethod);
                }
                break;

            // Only action nodes are checked. The window's root view is taken to be a FrameLayout,
            // and its direct children are searched for floating action buttons.
            case IS_FLOATING:
                if (nodeWithControl instanceof AbstractActionNode) {
                    boolean actionNodeIsFloating = ((AbstractActionNode)nodeWithControl).isFloating();
                    WindowNode window = nodeWithControl.getAncestor(WindowNode.class);
                    FrameLayout windowContainer = (FrameLayout)window.getController().getView();
                    final int childCount = windowContainer.getChildCount();
                    final List<FloatingActionButton> floatingActionButtons = new ArrayList<>();
                    for (int i = 0; i < childCount; i++) {
                        if (windowContainer.getChildAt(i) instanceof FloatingActionButton) {
                            floatingActionButtons.add((FloatingActionButton) windowContainer.getChildAt(i));
                        }
                    }

                    // More than one floating button in a window raises an error through raiseError
                    // and returns an empty value. Checking the node is not attempted in that case.
                    if (floatingActionButtons.size() > 1) {
                        raiseError("Main GMA layout should have one floating action button by window");
                        return value;
                    }

                    // True only when the node is marked floating and the window has exactly one
                    // floating button tagged "FLOATING_ACTION_BUTTON". With no floating button the
                    // result is "false".
                    boolean componentIsFloating = (floatingActionButtons.size() == 1 && floatingActionButtons.get(0).getTag().equals("FLOATING_ACTION_BUTTON"));
                    value = String.valueOf(actionNodeIsFloating && componentIsFloating);
                }
                break;

            // Reported only for windows shown as a split-view fragment, as the inverse of the
            // split controller's portrait flag. Other nodes leave the value empty.
            case IS_SPLIT_VIEW_LANDSCAPE:
                if (nodeWithControl instanceof WindowNode) {
                    WindowNode windowNode = (WindowNode)nodeWithControl;
                    if (windowNode.isSplitViewFragment()) {
                        value = String.valueOf(!windowNode.getSplitViewController().isPortraitOrientation());
                    }
                }
                break;

            // Only list menu controllers answer; the value is their canShowImages flag as a
            // string.
            case LINE_IMAGE_PLACEHOLDER_PRESENT:
                if (controller instanceof ListMenuController) {
                    ListMenuController listMenuController = (ListMenuController)controller;
                    value = String.valueOf(listMenuController.canShowImages());
                }
                break;

            case JUSTIFY:
                // A component that is not a TextView keeps NO_GRAVITY (0). No mask matches 0, so
                // the result is "unknown". Unlike ALIGNMENT, the results here are lowercase.
                int gravity = Gravity.NO_GRAVITY;
                if (component instanceof TextView) {
                    TextView tView = (TextView)component;
                    gravity = tView.getGravity();
                }
                // The same ordered tests as ALIGNMENT, except that a horizontal center gives
                // "center". Anything else gives "unknown" instead of an empty string.
                if (((gravity & Gravity.START) == Gravity.START) || ((gravity & GravityCompat.START) == GravityCompat.START)) {
                    value = "left";
                } else if (((gravity & Gravity.END) == Gravity.END)  || ((gravity & GravityCompat.END) == GravityCompat.END)) {
                    value = "right";
                } else if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                    value = "center";
                } else {
                    value = "unknown";
                }
                break;

            case TEXT:
                // EditText is tested before TextView because EditText extends TextView. The order
                // gives the editable content precedence over the generic text path.
                if (component instanceof EditText) {
                    EditText editText = (EditText)component;
                    Editable editable = editText.getText();
                    value = (editable == null) ? "" : editable.toString();
                } else if (component instanceof Spinner) {
                    // Uses the toString of the Spinner's selected adapter item, not the text shown
                    // in the row view.
                    Spinner spinner = (Spinner)component;
                    value = spinner.getSelectedItem().toString();
                } else if (component instanceof MenuItem) {
                    MenuItem item = (MenuItem)component;
                    final String menuText = item.getTitle().toString();
                    value = menuText;
                } else if (component instanceof SubMenu) {
                    SubMenu subMenu = (SubMenu)component;
                    value = subMenu.getItem().getTitle().toString();
                } else if (component instanceof TextView) {
                    TextView textView = (TextView)component;
                    value = textView.getText().toString();
                } else if (node instanceof ValueNode) {
                    // Reached only when the component is not a text, menu or spinner view. The
                    // text then comes from the view that the ValueNode's controller renders for
                    // this value.
                    ValueNode valueNode = (ValueNode) node;
                    View textView = valueNode.getController().getViewForValueNode(valueNode);
                    if (textView instanceof TextView) {
                        value = String.valueOf(((TextView) textView).getText().toString());
                    }
                } else if (nodeWithControl instanceof FormFieldNode) {
                    // A form field without a text component reports the text of its title view. A
                    // missing controller or title leaves the value empty.
                    FormFieldNode formFieldNode = (FormFieldNode) nodeWithControl;
                    FormFieldController formFieldController = formFieldNode.getFormFieldController();

                    if (formFieldController != null) {
                        final TextView titleView = formFieldController.getTitleView();
                        if (titleView != null) {
                            value = titleView.getText().toString();
                        }
                    }
                }
                break;

            // PLACEHOLDER and COMMENT both return the hint text. It is taken from an EditText
            // component, from the edit field of a ButtonEditController, or from a
            // CheckBoxController's view, and a null hint leaves the value empty.
            case PLACEHOLDER:
            case COMMENT:
                if (component instanceof EditText) {
                    EditText editText = (EditText)component;
                    CharSequence placeholderText = editText.getHint();
                    if (placeholderText != null) {
                        value = placeholderText.toString();
                    }
                } else if (controller instanceof ButtonEditController) {
                    ButtonEditController editController = (ButtonEditController)controller;
                    CharSequence placeholderText = editController.getEdit().getHint();
                    if (placeholderText != null) {
                        value = placeholderText.toString();
                    }
                } else if (controller instanceof CheckBoxController) {
                    CheckBoxController checkBoxController = (CheckBoxController)controller;
                    CharSequence placeholderText = checkBoxController.getView().getHint();
                    if (placeholderText != null) {
                        value = placeholderText.toString();
                    }
                }
                break;

            case VISIBLE:
            case VISIBLE_ON_SCREEN:
                // The menu bar's visibility is the navigation view's isShown result, returned at
                // once without the on-screen check used for other components.
                if (getAttributeData.mAuiName.toLowerCase(Locale.getDefault()).equals("menubar")) {
                    return String.valueOf(nodeWithControl.getAncestor(UserInterfaceNode.class).getController().getNavigationView().isShown());
                } else {
                    // For completable fields, popup visibility is reported only when a completer
                    // exists and the AUI name ends with "COMPLETER_POPUP" or starts with "FIELD".
                    // Other names fall through to the view check.
                    if (controller instanceof ICompletableController) {
                        // For some widgets, the visibility of the field doesn't indicate whether the completer popup is visible or not.
                        ICompletableController completableController = (ICompletableController) controller;
                        if ((completableController.getCompleterController() != null) && (getAttributeData.mAuiName.endsWith("COMPLETER_POPUP") || getAttributeData.mAuiName.startsWith("FIELD"))) {
                            value = String.valueOf(completableController.getEdit().isPopupShowing());
                            break;
                        }
                    }
                    // Menu items are resolved to the view that renders them. Any other non-View
                    // component leaves this null, which gives "false".
                    View completerComponent = null;
                    if (component instanceof View) {
                        completerComponent = (View) component;
                    } else if (component instanceof MenuItem) {
                        completerComponent = ViewHelper.getMenuItemView(nodeWithControl.getApplication().getActivity(), (MenuItem) component);
                    }
                    // The final answer comes from ViewHelper.visibleOnScreen on the resolved view,
                    // and a null view counts as not visible.
                    value = String.valueOf(completerComponent != null && ViewHelper.visibleOnScreen(completerComponent));
                }
                break;

            // Only EditText components report a selection end. TextView gives -1 when there is no
            // selection or cursor, and other components leave the value empty.
            case SELECTION_END:
                if (component instanceof EditText) {
                    EditText editText = (EditText)component;
                    value = String.valueOf(editText.getSelectionEnd());
                }
                break;

            // Same as SELECTION_END but for the selection start.
            case SELECTION_START:
                if (component instanceof EditText) {
                    EditText editText = (EditText)component;
                    int selectionStart = editText.getSelectionStart();
                    value = String.valueOf(selectionStart);
                    // Writes the result of isTextSelectable to the error log on each call; the
                    // returned value does not depend on it.
                    Log.e(editText.isTextSelectable());
                }
                break;

            // View.isShown is true only when the view and all its ancestors are visible and the
            // view is attached to a window.
            case SHOWN:
                if (component instanceof View) {
                    View view = (View)component;
                    boolean shown = view.isShown();
                    // For an ImageView, being shown also requires a drawable, so an empty image
                    // view reports "false" even when visible.
                    if (component instanceof ImageView) {
                        Drawable componentDrawable = (((ImageView)component).getDrawable());
                        value = String.valueOf(shown & (componentDrawable!=null));
                    } else {
                        value = String.valueOf(shown);
                    }
                }
                break;

            // Answered from the node alone, so it works even for components that are not Views.
            case SINGLE_LAYOUTABLE:
                value = String.valueOf(nodeWithControl.isSingleLayoutableNode());
                break;

            case TEXT_COLOR:
                // Declared without a value; every branch assigns it before reading it, as Java's
                // definite-assignment rule requires.
                int textColor;
                if (nodeWithControl instanceof ButtonNode) {
                    // A button's component is taken to be a LinearLayout holding a text view with
                    // id buttonText, whose current color is reported.
                    LinearLayout layout = (LinearLayout)component;
                    TextView textView = (TextView)layout.findViewById(R.id.buttonText);
                    textColor = textView.getCurrentTextColor();
                    value = ColorHelper.intColorToRGBString(textColor);
                } else if (nodeWithControl instanceof ValueNode) {
                    ValueNode valueNode =  (ValueNode) nodeWithControl;
                    View textView = valueNode.getController().getViewForValueNode(valueNode);
                    if (textView instanceof TextView) {
                        textColor = ((TextView)textView).getCurrentTextColor();
                        value = ColorHelper.intColorToRGBString(textColor);
                    }
                } else {
                    // Other nodes use, in order, a TextView component, the selected row of a
                    // Spinner, or the edit field of a ButtonEditController.
                    if (component instanceof TextView) {
                        TextView tv = (TextView)component;
                        textColor = tv.getCurrentTextColor();
                        value = ColorHelper.intColorToRGBString(textColor);
                    } else if (component instanceof Spinner) {
                        // As for BACKGROUND_COLOR, the color comes from a row view the adapter
                        // builds for the selected position, not from the row on screen.
                        Spinner spinner = (Spinner)component;
                        int index = spinner.getSelectedItemPosition();
                        @SuppressWarnings("unchecked")
                        TextView textView = (TextView)spinner.getAdapter().getView(index, null, null);
                        if (textView != null) {
                            value = ColorHelper.intColorToRGBString(textView.getCurrentTextColor());
                        }
                    } else if (controller instanceof ButtonEditController) {
                        ButtonEditController editController = (ButtonEditController)controller;
                        TextView editText = editController.getEdit();
                        textColor = editText.getCurrentTextColor();
                        value = ColorHelper.intColorToRGBString(textColor);
                    }
                }
                break;

            // Text size is in pixels. A button reads it from its buttonText child, and any
            // TextView component reads it from itself.
            case TEXT_SIZE:
                float textSize = 0;
                if (nodeWithControl instanceof ButtonNode) {
                    LinearLayout layout = (LinearLayout)component;
                    TextView textView = (TextView)layout.findViewById(R.id.buttonText);
                    textSize = textView.getTextSize();
                    AbstractNode.FontSize fontSize = AbstractNode.FontSize.fromValue(getCurrentActivity(), textSize);
                    // If FontSize.fromValue finds a matching named size, its constant is returned.
                    // Otherwise the result is a ratio to the default size: 42 px against a 28 px
                    // default gives "1.5".
                    value = fontSize != null ? String.valueOf(fontSize.getConstant()) : String.valueOf(textSize / ActivityHelper.getDefaultTextSize(getCurrentActivity()));
                } else if (component instanceof TextView) {
                    TextView textView = (TextView)component;
                    textSize = textView.getTextSize();
                    AbstractNode.FontSize fontSize = AbstractNode.FontSize.fromValue(getCurrentActivity(), textSize);
                    value = fontSize != null ? String.valueOf(fontSize.getConstant()) : String.valueOf(textSize / ActivityHelper.getDefaultTextSize(getCurrentActivity()));
                }
                break;

            case TITLE_VISIBLE:
                // Starts as "false" so that nodes other than form fields give a boolean answer
                // instead of an empty string.
                value = String.valueOf(false);
                if (nodeWithControl instanceof FormFieldNode) {
                    FormFieldNode formFieldNode = (FormFieldNode)nodeWithControl;
                    TextView titleView = formFieldNode.getFormFieldController().getTitleView();
                    value = String.valueOf(ViewHelper.visibleOnScreen(titleView));
                }
                break;

            // For a ViewGroup component, gives the index of the first child with any visible part,
            // or "-1" when no child is visible. Components that are not ViewGroups leave the value
            // empty.
            case VALUE:
                int index = 0;
                if (component instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup)component;
                    // Tables report their first visible position directly, without scanning child
                    // views.
                    if (controller instanceof TableController) {
                        TableController tableController = (TableController) controller;
                        value = String.valueOf(tableController.getFirstVisiblePosition());
                        break;
                    } else {
                        // The parent's hit rect fills rectParent, and each child's
                        // getLocalVisibleRect call then writes that child's visible area into the
                        // same Rect.
                        Rect rectParent = new Rect();
                        parent.getHitRect(rectParent);
                        View view = null;
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            if (parent.getChildAt(i).getLocalVisibleRect(rectParent)) {
                                view = parent.getChildAt(i);
                                break;
                            }
                        }

                        // indexOfChild returns the position of the found child. With no visible
                        // child, index is set to -1 explicitly.
                        if (view != null) {
                            index = parent.indexOfChild(view);
                        } else {
                            index = -1;
                        }

                        value = String.valueOf(index);
                        break;
                    }
                }
                break;

            // Only image and button controllers report a vertical alignment; other controllers
            // leave the value empty.
            case VERTICAL_ALIGNMENT:
                if (controller instanceof ImageController) {
                    ImageController imageController = (ImageController)controller;
                    int alignment = imageController.getAlignmentGravity();

                    // The first full mask match wins. For example, Gravity.BOTTOM (0x50) masked
                    // with TOP (0x30) gives 0x10, so the TOP test fails and the BOTTOM test gives
                    // "BOTTOM".
                    if ((alignment & Gravity.TOP) == Gravity.TOP) {
                        value = "TOP";
                    } else if ((alignment & Gravity.BOTTOM) == Gravity.BOTTOM) {
                        value = "BOTTOM";
                    } else if ((alignment & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                        value = "CENTER_VERTICAL";
                    } else if ((alignment & Gravity.CENTER) == Gravity.CENTER) {
                        value = "CENTER";
                    }
                } else if (controller instanceof ButtonController) {
                    ButtonController buttonController = (ButtonController)controller;
                    int alignment = buttonController.getAlignmentGravity();
                    if ((alignment & Gravity.TOP) == Gravity.TOP) {
                        value = "TOP";
                    } else if ((alignment & Gravity.BOTTOM) == Gravity.BOTTOM) {
                        value = "BOTTOM";
                    } else if ((alignment & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                        value = "CENTER_VERTICAL";
                    } else if ((alignment & Gravity.CENTER) == Gravity.CENTER) {
                        value = "CENTER";
                    }
                }
                break;

            case HORIZONTAL_SCREEN_POSITION:
                if (component instanceof View) {
                    View view = (View) component;
                    // Uses the default display's width, so the position is judged against the
                    // whole screen, not the window or the parent view.
                    Display display = getCurrentActivity().getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    int[] viewLocation = new int[2];
                    view.getLocationOnScreen(viewLocation);
                    // One sixth of the screen width, from integer division before widening to
                    // float. A 1080 px wide display gives 180.
                    float centerSize = (point.x / 6);

                    // With a width of 1080, a view starting at or after x 540 is RIGHT. A view at
                    // x 0, or one ending by x 540, is LEFT.
                    if (viewLocation[0] >= point.x / 2) {
                        value = "RIGHT";
                    } else if (viewLocation[0] == 0 || viewLocation[0] + view.getWidth() <= (point.x / 2)) {
                        // A view at x 100 with a width of 400 ends at 500, so it counts as LEFT.
                        value = "LEFT";
                    } else if (viewLocation[0] >= centerSize && viewLocation[0] + view.getWidth() <= point.x - centerSize) {
                        // A view from x 300 to 800 lies within 180 to 900, so it is CENTER. A view
                        // from 100 to 1000 meets no rule and is UNKNOWN.
                        value = "CENTER";
                    } else {
                        value = "UNKNOWN";
                    }
                }
                break;

            // Returns the start of the text that fits inside the visible part of a TextView. Views
            // that are not visible, or that are not TextViews, leave the value empty.
            case VISIBLE_TEXT:
                if (component instanceof TextView) {
                    Rect rectTextView = new Rect();
                    TextView textView = (TextView)component;

                    if (textView.getLocalVisibleRect(rectTextView)) {
                        // Gets the character offset at the right edge of the visible rect, halfway
                        // down it. An offset of 12 gives the first 12 characters of the text.
                        int location = textView.getOffsetForPosition(rectTextView.right, rectTextView.centerY());
                        // Offsets of 0 or 1 leave the value empty, so a single visible character
                        // is not reported.
                        if(location > 1) {
                            value = String.copyValueOf(textView.getText().toString().toCharArray(), 0, location);
                        }
                    }
                }
                break;

            case VISIBLE_CHILDREN_COUNT:
                if (nodeWithControl instanceof TableNode) {
                    // Reads the table controller's own view rather than the resolved component,
                    // and assumes that view is a GeneroListView.
                    value = String.valueOf(((GeneroListView)nodeWithControl.getController().getView()).getContainerVisibleChildCount());
                }
                break;

            // Width in pixels from the last layout pass; View.getWidth gives 0 before the view has
            // been laid out.
            case WIDTH:
                if (component instanceof View) {
                    value = String.valueOf(((View)component).getWidth());
                }
                break;

            // Only the left padding in pixels is reported; the other three sides are not read.
            case PADDING:
                if (component instanceof View) {
                    value = String.valueOf(((View)component).getPaddingLeft());
                }
                break;

            // Of the enum constants, only UNKNOWN reaches this branch. fromName returns UNKNOWN
            // for unrecognized names, so the request is logged and the value stays empty.
            default:
                Log.e("[CLIENT][CONTROLLER] QA getAttribute: attribute not handled yet:  ", getAttributeData.toString());
                break;
        }
        return value;
    }

    /**
     * Turns an Android input type into space-separated constant names, class first and then any
     * flags. For example, TYPE_CLASS_NUMBER with FLAG_DECIMAL (0x2002) gives "TYPE_CLASS_NUMBER
     * TYPE_NUMBER_FLAG_DECIMAL".
     */
    private String humanReadableInputType(int inputType) {
        Log.v("private String humanReadableInputType(inputType='", inputType, "')");
        // The separator placed between appended constant names.
        final String DOT = " ";
        StringBuilder sb = new StringBuilder();
        // The value 0 is tested first and reported as TYPE_NULL on its own, before any class test
        // runs.
        if (inputType == InputType.TYPE_NULL) {
            sb.append("TYPE_NULL");
        } else if ((inputType & InputType.TYPE_CLASS_DATETIME) == InputType.TYPE_CLASS_DATETIME) {
            // The datetime class is tested by its bit pattern before the masked class comparisons
            // below, and only the date variation is added.
            sb.append("TYPE_CLASS_DATETIME");
            if ((inputType & InputType.TYPE_DATETIME_VARIATION_DATE) == InputType.TYPE_DATETIME_VARIATION_DATE) {
                sb.append(DOT).append("TYPE_DATETIME_VARIATION_DATE");
            }
        } else if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
            // For the number class, the decimal, signed and password-variation flags are each
            // tested and appended independently.
            sb.append("TYPE_CLASS_NUMBER");
            if ((inputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
                sb.append(DOT).append("TYPE_NUMBER_FLAG_DECIMAL");
            }
            if ((inputType & InputType.TYPE_NUMBER_FLAG_SIGNED) == InputType.TYPE_NUMBER_FLAG_SIGNED) {
                sb.append(DOT).append("TYPE_NUMBER_FLAG_SIGNED");
            }
            if ((inputType & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                sb.append(DOT).append("TYPE_NUMBER_VARIATION_PASSWORD");
            }
        } else if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            // For the text class, each listed variation and flag bit is tested in a fixed order
            // and appended when all of its bits are set.
            sb.append("TYPE_CLASS_TEXT");
            if ((inputType & InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                sb.append(DOT).append("TYPE_TEXT_VARIATION_EMAIL_ADDRESS");
            }
            if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                sb.append(DOT).append("TYPE_TEXT_VARIATION_PASSWORD");
            }
            if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) {
                sb.append(DOT).append("TYPE_TEXT_FLAG_NO_SUGGESTIONS");
            }
            if ((inputType & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                sb.append(DOT).append("TYPE_NUMBER_VARIATION_PASSWORD");
            }
            if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
                sb.append(DOT).append("TYPE_TEXT_FLAG_MULTI_LINE");
            }
            if ((inputType & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) == InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) {
                sb.append(DOT).append("TYPE_TEXT_FLAG_CAP_SENTENCES");
            }
            if ((inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) == InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) {
                sb.append(DOT).append("TYPE_TEXT_FLAG_AUTO_CORRECT");
            }
        } else if ((inputType & InputType.TYPE_CLASS_PHONE) == InputType.TYPE_CLASS_PHONE) {
            // The phone class adds no flags. An input type that matches no branch gives an empty
            // string.
            sb.append("TYPE_CLASS_PHONE");
        }


        // The result is empty only for input types that match none of the branches above.
        return sb.toString();
    }

    /**
     * Each constant carries the attribute name used by callers. fromName looks names up
     * case-insensitively, and toString returns the name.
     */
    protected enum Attribute {
        ACTIVE("active"),
        ALIGNMENT("alignment"),
        BACKGROUND_COLOR("backgroundColor"),
        BOLD("bold"),
        COMMENT("comment"),
        COUNT("count"),
        CURSOR1("cursor1"),
        CURSOR2("cursor2"),
        DESKTOP_AVAILABLE_GEOMETRY("desktopAvailableGeometry"),
        DISPLAY_TYPE("displayType"),
        ELLIPSIZE("ellipsize"),
        FOCUS("focus"),
        FONT_PITCH("fontPitch"),
        IMAGE_ENABLED("imageEnabled"),
        IMAGE_PRESENT("imagePresent"),
        IMAGE_COLOR("imageColor"),
        IMAGE_TEXT_PRESENT("imageTextPresent"),
        HEIGHT("height"),
        HIDDEN("hidden"),
        HORIZONTAL_ALIGNMENT("horizontalAlignment"),
        HORIZONTAL_SCREEN_POSITION("horizontalScreenPosition"),
        ITEMS("items"),
        IMAGE_TYPE("imageType"),
        IMAGE_FONT_NAME("imageFontName"),
        INPUT_TYPE("inputType"),
        IS_PASSWORD("isPassword"),
        IS_FLOATING("isFloating"),
        IS_SPLIT_VIEW_LANDSCAPE("isSplitViewLandscape"),
        LINE_IMAGE_PLACEHOLDER_PRESENT("lineImagePlaceholderPresent"),
        JUSTIFY("justify"),
        PLACEHOLDER("placeholder"),
        SELECTION_END("selectionEnd"),
        SELECTION_START("selectionStart"),
        SHOWN("shown"),
        SINGLE_LAYOUTABLE("singleLayoutable"),
        TEXT("text"),
        UNKNOWN("unknown"),
        VISIBLE_TEXT("visibleText"),
        VISIBLE_CHILDREN_COUNT("visibleChildrenCount"),
        TEXT_COLOR("textColor"),
        TEXT_SIZE("textSize"),
        TITLE_VISIBLE("titleVisible"),
        VALUE("value"),
        VERTICAL_ALIGNMENT("verticalAlignment"),
        VISIBLE("visible"),
        VISIBLE_ON_SCREEN("visibleOnScreen"),
        WIDTH("width"),
        PADDING("padding");

        /**
         * The name in its declared case. getName and toString return it, so logs show it as
         * written here.
         */
        private final String mName;

        /**
         * Maps each lowercased name to its constant. It is filled in the static block, because
         * enum constructors run before static fields are initialized and cannot add to this map.
         */
        private static final HashMap<String, Attribute> mLookup = new HashMap<>();

        /**
         * Enum constructors are private by rule; each one only stores the name, and the static
         * block adds it to the lookup table.
         */
        private Attribute(String name) {
            mName = name;
        }

        static {
            // Keys are lowercased with Locale.US so that lookups do not depend on the device
            // locale. Otherwise a locale with special casing rules for the letter i could produce
            // different keys.
            for (Attribute attribute : values()) {
                mLookup.put(attribute.getName().toLowerCase(Locale.US), attribute);
            }

        }

        public String getName() {
            return mName;
        }

        /**
         * Matches regardless of case, so "BackgroundColor" and "backgroundcolor" both give
         * BACKGROUND_COLOR. Unrecognized names give UNKNOWN, and a null name throws
         * NullPointerException in toLowerCase.
         */
        public static Attribute fromName(String name) {
            Log.v("public Attribute getCordovaPluginFromName(name='", name, "')");
            // The key is lowercased the same way as in the static block, with Locale.US, so stored
            // keys and lookups agree.
            Attribute attribute = mLookup.get(name.toLowerCase(Locale.US));
            if (attribute != null) {
                return attribute;
            }
            // UNKNOWN makes getAttribute reach its default branch, which logs the request and
            // returns an empty value.
            return Attribute.UNKNOWN;
        }

        //LCOV_EXCL_START
        @Override
        public String toString() {
            // Returns the name, not the constant's identifier, so "backgroundColor" prints instead
            // of BACKGROUND_COLOR.
            return mName;
        }
        //LCOV_EXCL_STOP
    }

}
