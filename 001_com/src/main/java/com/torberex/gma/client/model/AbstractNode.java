/*
 * Base class for every node in a tree of user-interface nodes that are identified by an id and
 * described by "DVM" names and abbreviations. Each node links itself to its parent when it is
 * built, and parent.addChild registers it with the application's NodesManager, which also handles
 * attribute changes, re-creation on restore and children-change callbacks. A node computes its
 * style values from the StyleList node under the UserInterface node. It forwards attribute, style,
 * orientation, removal and runtime-status events to an optional controller, and can write its
 * subtree into a Bundle or to XML and rebuild it from a Bundle. The many nested enums turn name
 * strings into constants through static lookup tables, and VariableType parses type declarations.
 */
package com.torberex.gma.client.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.NodesManager;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.core.android.FilteredIterator;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.ColorHelper;
import com.torberex.gma.vm.DvmEvents;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * Subclasses must supply getType and getAttributeTypes, and normally override getAttribute,
 * hasAttribute, setAttribute and getController. The base versions return null or false or do
 * nothing, so a subclass that skips them reports no attributes, is left out of saved state and
 * XML, and has no controller for the notification methods to call.
 */
public abstract class AbstractNode implements INode {

    /**
     * Interface used to evaluate a node.
     */
    public interface IConditionCallback {
        /**
         * Called when checking a node.
         *
         * @param node Node to be checked.
         * @return true if node satisfies the condition, otherwise false.
         */
        boolean check(AbstractNode node);
    }

    public static final int INTERNAL_NODE_ID_START = -1000000;

    /**
     * Source of the NodesManager used by addChild, removeChild, onRemoved and the save and restore
     * paths. defaultToXml creates throwaway nodes with a null application and no parent, so
     * nothing that reaches the NodesManager may run on those nodes.
     */
    private final Application mApplication;
    /**
     * Fixed in the constructor. A node keeps this reference even after its parent's removeChild
     * takes it out of the parent's list, so getAncestor and getIndexFrom still walk the old chain.
     */
    private final AbstractNode mParent;
    /**
     * Children in insertion order. getChild, getIndex, getSameTypeIndex, getLastChild and the
     * numbered keys written by onSaveInstanceState all depend on this order.
     */
    private ArrayList<AbstractNode> mChildren = new ArrayList<AbstractNode>();
    private final int mIdRef;
    /**
     * Only one callback is kept: a second registerForChildrenChanges replaces the first, and
     * unregisterFromChildrenChanged sets it to null.
     */
    private OnChildrenChangedCallback mOnChildrenChangedCallback;
    /**
     * Maps each pseudo selector to the style attribute nodes that apply under it.
     * updateStylesMapping clears and refills it, and getStyleAttributeString only reads it, so
     * style lookups return nothing on this node until the mapping has been built.
     */
    private HashMap<StylePseudoSelector, List<StyleAttributeNode>> mPseudoSelectorStyleNodes =
        new HashMap<StylePseudoSelector, List<StyleAttributeNode>>();

    /**
     * Maps each NodeType to its concrete subclass. H_BOX and V_BOX share BoxNode and differ only
     * in orientation. The new node attaches itself to parent in the AbstractNode constructor, so
     * the caller gets a node that is already a child and already registered. A null type throws
     * NullPointerException from the switch. defaultToXml calls this method by reflection with
     * exactly these four parameter types, so renaming it or changing its signature makes that call
     * fail at run time, where the exception is only logged.
     */
    public static AbstractNode createNode(NodeType type, Application application, int idRef, AbstractNode parent) {
        switch (type) {
            case ACTION:
                return new ActionNode(application, idRef, parent);
            case ACTION_DEFAULT:
                return new ActionDefaultNode(application, idRef, parent);
            case ACTION_DEFAULT_LIST:
                return new ActionDefaultListNode(application, idRef, parent);
            case AGGREGATE:
                return new AggregateNode(application, idRef, parent);
            case BUTTON:
                return new ButtonNode(application, idRef, parent);
            case BUTTON_EDIT:
                return new ButtonEditNode(application, idRef, parent);
            case CANVAS:
                return new CanvasNode(application, idRef, parent);
            case CANVAS_ARC:
                return new CanvasArcNode(application, idRef, parent);
            case CANVAS_CIRCLE:
                return new CanvasCircleNode(application, idRef, parent);
            case CANVAS_LINE:
                return new CanvasLineNode(application, idRef, parent);
            case CANVAS_OVAL:
                return new CanvasOvalNode(application, idRef, parent);
            case CANVAS_POLYGON:
                return new CanvasPolygonNode(application, idRef, parent);
            case CANVAS_RECTANGLE:
                return new CanvasRectangleNode(application, idRef, parent);
            case CANVAS_TEXT:
                return new CanvasTextNode(application, idRef, parent);
            case CHECK_BOX:
                return new CheckBoxNode(application, idRef, parent);
            case COMBO_BOX:
                return new ComboBoxNode(application, idRef, parent);
            case CONFIG:
                return new ConfigNode(application, idRef, parent);
            case CONNECTION:
                return new ConnectionNode(application, idRef, parent);
            case COMPLETER:
                return new CompleterNode(application, idRef, parent);
            case DATE_EDIT:
                return new DateEditNode(application, idRef, parent);
            case DATE_TIME_EDIT:
                return new DateTimeEditNode(application, idRef, parent);
            case DEFAULT_ACTIONS:
                return new DefaultActionsNode(application, idRef, parent);
            case DIALOG:
                return new DialogNode(application, idRef, parent);
            case DIALOG_EVENT:
                return new DialogEventNode(application, idRef, parent);
            case DIALOG_INFO:
                return new DialogInfoNode(application, idRef, parent);
            case DRAG_DROP_INFO:
                return new DragDropInfoNode(application, idRef, parent);
            case EDIT:
                return new EditNode(application, idRef, parent);
            case FIELD_INFO:
                return new FieldInfoNode(application, idRef, parent);
            case FOLDER:
                return new FolderNode(application, idRef, parent);
            case FORM:
                return new FormNode(application, idRef, parent);
            case FORM_FIELD:
                return new FormFieldNode(application, idRef, parent);
            case FUNCTION_CALL:
                return new FunctionCallNode(application, idRef, parent);
            case FUNCTION_CALL_PARAMETER:
                return new FunctionCallParameterNode(application, idRef, parent);
            case GRID:
                return new GridNode(application, idRef, parent);
            case GROUP:
                return new GroupNode(application, idRef, parent);
            case H_BOX:
                return new BoxNode(application, idRef, parent, Orientation.HORIZONTAL);
            case H_LINE:
                return new HLineNode(application, idRef, parent);
            case IDLE_ACTION:
                return new IdleActionNode(application, idRef, parent);
            case IMAGE:
                return new ImageNode(application, idRef, parent);
            case IMAGE_FONTS:
                return new ImageFontsNode(application, idRef, parent);
            case IMAGE_FONT:
                return new ImageFontNode(application, idRef, parent);
            case ITEM:
                return new ItemNode(application, idRef, parent);
            case LABEL:
                return new LabelNode(application, idRef, parent);
            case LINK:
                return new LinkNode(application, idRef, parent);
            case MATRIX:
                return new MatrixNode(application, idRef, parent);
            case MENU:
                return new MenuNode(application, idRef, parent);
            case MENU_ACTION:
                return new MenuActionNode(application, idRef, parent);
            case MESSAGE:
                return new MessageNode(application, idRef, parent);
            case PAGE:
                return new PageNode(application, idRef, parent);
            case PHANTOM_COLUMN:
                return new PhantomColumnNode(application, idRef, parent);
            case PHANTOM_EDIT:
                return new PhantomEditNode(application, idRef, parent);
            case PHANTOM_FORM_FIELD:
                return new PhantomFormFieldNode(application, idRef, parent);
            case PHANTOM_MATRIX:
                return new PhantomMatrixNode(application, idRef, parent);
            case PROGRESS_BAR:
                return new ProgressBarNode(application, idRef, parent);
            case PROPERTY:
                return new PropertyNode(application, idRef, parent);
            case PROPERTY_ARRAY:
                return new PropertyArrayNode(application, idRef, parent);
            case PROPERTY_DICT:
                return new PropertyDictNode(application, idRef, parent);
            case RADIO_GROUP:
                return new RadioGroupNode(application, idRef, parent);
            case RECORD_VIEW:
                return new RecordViewNode(application, idRef, parent);
            case RECTANGLE:
                return new RectangleNode(application, idRef, parent);
            case ROW_INFO:
                return new RowInfoNode(application, idRef, parent);
            case ROW_INFO_LIST:
                return new RowInfoListNode(application, idRef, parent);
            case SCREEN:
                return new ScreenNode(application, idRef, parent);
            case SCROLL_AREA:
                return new ScrollAreaNode(application, idRef, parent);
            case SCROLL_GRID:
                return new ScrollGridNode(application, idRef, parent);
            case SLIDER:
                return new SliderNode(application, idRef, parent);
            case SPACER_ITEM:
                return new SpacerItemNode(application, idRef, parent);
            case SPIN_EDIT:
                return new SpinEditNode(application, idRef, parent);
            case STACK:
                return new StackNode(application, idRef, parent);
            case START_MENU:
                return new StartMenuNode(application, idRef, parent);
            case START_MENU_COMMAND:
                return new StartMenuCommandNode(application, idRef, parent);
            case START_MENU_GROUP:
                return new StartMenuGroupNode(application, idRef, parent);
            case START_MENU_SEPARATOR:
                return new StartMenuSeparatorNode(application, idRef, parent);
            case STYLE:
                return new StyleNode(application, idRef, parent);
            case STYLE_ATTRIBUTE:
                return new StyleAttributeNode(application, idRef, parent);
            case STYLE_LIST:
                return new StyleListNode(application, idRef, parent);
            case TABLE:
                return new TableNode(application, idRef, parent);
            case TABLE_ACTION:
                return new TableActionNode(application, idRef, parent);
            case TABLE_ACTIONS:
                return new TableActionsNode(application, idRef, parent);
            case TABLE_COLUMN:
                return new TableColumnNode(application, idRef, parent);
            case TEXT_EDIT:
                return new TextEditNode(application, idRef, parent);
            case TIME_EDIT:
                return new TimeEditNode(application, idRef, parent);
            case TOOL_BAR:
                return new ToolBarNode(application, idRef, parent);
            case TOOL_BAR_ITEM:
                return new ToolBarItemNode(application, idRef, parent);
            case TOOL_BAR_SEPARATOR:
                return new ToolBarSeparatorNode(application, idRef, parent);
            case TOP_MENU:
                return new TopMenuNode(application, idRef, parent);
            case TOP_MENU_COMMAND:
                return new TopMenuCommandNode(application, idRef, parent);
            case TOP_MENU_GROUP:
                return new TopMenuGroupNode(application, idRef, parent);
            case TOP_MENU_SEPARATOR:
                return new TopMenuSeparatorNode(application, idRef, parent);
            case TREE_INFO:
                return new TreeInfoNode(application, idRef, parent);
            case TREE_ITEM:
                return new TreeItemNode(application, idRef, parent);
            case UNKNOWN:
                return new UnknownNode(application, idRef, parent);
            case USER_INTERFACE:
                return new UserInterfaceNode(application, idRef, parent);
            case V_BOX:
                return new BoxNode(application, idRef, parent, Orientation.VERTICAL);
            case VALUE:
                return new ValueNode(application, idRef, parent);
            case VALUE_LIST:
                return new ValueListNode(application, idRef, parent);
            case WEB_COMPONENT:
                return new WebComponentNode(application, idRef, parent);
            case WINDOW:
                return new WindowNode(application, idRef, parent);
            case XEDIT:
                return new XEditNode(application, idRef, parent);

            default:
                return null;
        }
    }

    /**
     * Converts a '|' separated list of gravity names into Android gravity flags.
     *
     * @param value the gravity names
     * @return the gravity flags, {@link Gravity#FILL} if no name was recognized
     */
    public static int getGravityFromDvmValue(String value) {
        // Starts empty so that a null value or a value with no recognised name falls through to
        // FILL at the return.
        int gravity = 0;
        if (value != null) {
            // Splits on '|' without trimming, so "left | top" yields " top", which matches no name
            // and is ignored. Names are compared in lower case with Locale.US, so "LEFT" and
            // "Left" both match.
            TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
            splitter.setString(value);
            for (String part : splitter) {
                String name = part.toLowerCase(Locale.US);
                if (name.equals("left")) {
                    // left and right map to the direction-relative START and END flags rather than
                    // absolute LEFT and RIGHT, so they swap in a right-to-left layout.
                    gravity |= Gravity.START;
                }
                else if (name.equals("right")) {
                    gravity |= Gravity.END;
                }
                else if (name.equals("center_horizontal")) {
                    gravity |= Gravity.CENTER_HORIZONTAL;
                }
                else if (name.equals("fill_horizontal")) {
                    gravity |= Gravity.FILL_HORIZONTAL;
                }
                else if (name.equals("top")) {
                    gravity |= Gravity.TOP;
                }
                else if (name.equals("bottom")) {
                    gravity |= Gravity.BOTTOM;
                }
                else if (name.equals("center_vertical")) {
                    gravity |= Gravity.CENTER_VERTICAL;
                }
                else if (name.equals("fill_vertical")) {
                    gravity |= Gravity.FILL_VERTICAL;
                }
            }
        }
        // Each recognised name ORs in one flag, and unknown names add nothing. For example,
        // "left|bottom" gives START | BOTTOM, "center_vertical|fill_horizontal" gives
        // CENTER_VERTICAL | FILL_HORIZONTAL, and "middle" or null gives FILL.
        return gravity == 0 ? Gravity.FILL : gravity;
    }

    /**
     * Attaching to the parent happens inside the superclass constructor, before any subclass field
     * initialisers run. The parent list and the NodesManager therefore already hold a node whose
     * subclass state is not yet set. A node with a null parent, such as a root or a defaultToXml
     * template, is neither attached nor registered here.
     */
    public AbstractNode(Application application, int nodeId, AbstractNode parent) {
        this.mApplication = application;
        this.mIdRef = nodeId;
        this.mParent = parent;
        if (parent != null) {
            // Goes through addChild rather than touching mChildren directly, so the NodesManager
            // map stays in step with the tree.
            this.mParent.addChild(this);
        }
    }

    public abstract NodeType getType();

    @Override
    public int getIdRef() {
        return this.mIdRef;
    }

    @Override
    public Application getApplication() {
        return this.mApplication;
    }

    @Override
    public NodesManager getNodesManager() {
        // Fails with NullPointerException on nodes built with a null application, such as the
        // templates made in defaultToXml.
        return this.mApplication.getNodesManager();
    }

    @Override
    public AbstractNode getParent() {
        return this.mParent;
    }

    @Override
    public <T> T getAncestor(Class<T> ancestorClass) {
        // The search starts at the parent, so a node never counts as its own ancestor even when it
        // is an instance of ancestorClass. The nearest matching ancestor wins.
        AbstractNode parent = this.mParent;

        while (parent != null) {
            if (ancestorClass.isInstance(parent)) {
                return ancestorClass.cast(parent);
            }

            parent = parent.getParent();
        }

        return null;
    }

    /**
     * Add child node from the children list of this node. Should be used when adding nodes to keep
     * the nodes hashmap inside nodes manager updated also.
     *
     * @param child node to be added to the list of children
     */
    public final void addChild(AbstractNode child) {
        // The list and the NodesManager are updated together; adding the same node twice appends
        // it twice to the list.
        this.mChildren.add(child);
        this.mApplication.getNodesManager().registerNode(child);
    }

    /**
     * Remove child node to the children list of this node. Should be used when removing nodes from
     * the children list to keep the nodes hashmap inside nodes manager updated also.
     *
     * @param child node to be removed to the list of children
     */
    public final void removeChild(AbstractNode child) {
        // Only the given node is unregistered. Its descendants stay registered until
        // onRecursiveRemoved reaches them through onRemoved. List removal uses equals, which for
        // nodes that do not override it means identity.
        this.mChildren.remove(child);
        this.mApplication.getNodesManager().unregisterNode(child);
    }

    /**
     * @param childClass is a class whose instance is being checked
     * @return child count of the specified class type
     */
    public <T> int getChildCount(Class<T> childClass) {
        // Counts subclass instances too, because it uses isInstance rather than an exact class
        // match.
        int childCount = 0;

        for (AbstractNode node : mChildren) {
            if (childClass.isInstance(node)) {
                childCount++;
            }
        }
        return childCount;
    }

    /**
     * Get the count of child nodes satisfying the conditions.
     *
     * @param childClass is a class whose instance is being checked.
     * @param conditions are conditions to be glatisfied.
     * @return count of child nodes satisfuing the conditions.
     */
    public <T> int getChildCountWithCondition(Class<T> childClass, IConditionCallback... conditions) {
        // Conditions are ANDed and checked in order, stopping at the first one that fails. With no
        // conditions, every child of childClass is counted, the same result as
        // getChildCount(Class).
        int count = 0;

        for (AbstractNode node : mChildren) {
            if (childClass.isInstance(node)) {
                boolean allconditions = true;
                for (IConditionCallback condition : conditions) {
                    if (!condition.check(node)) {
                        allconditions = false;
                        break;
                    }
                }

                if (allconditions) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * @return total child count
     */
    public final int getChildCount() {
        return this.mChildren.size();
    }

    /**
     * @param index child index
     * @return child with the specified index
     */
    public final AbstractNode getChild(int index) {
        // An index outside the list, including a negative one, yields null instead of an
        // exception, so callers must check for null.
        try {
            return this.mChildren.get(index);
        }
        catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Gets the child node of specified class type and index.
     *
     * @param childClass is a class type of the child
     * @param index is the position in the child node list
     * @return the child node of specified type and index
     */
    public <T> T getChild(Class<T> childClass, int index) {
        // The index counts only children that are instances of childClass. With children [Label,
        // Edit, Label], asking for Label at index 1 returns the third child, and index 2 returns
        // null.
        int childIndex = 0;

        // Go through all children
        for (AbstractNode node : mChildren) {
            // If instance class type of the child matches the target type
            if (childClass.isInstance(node)) {
                // if the index equals the targeted index
                if (childIndex == index) {
                    // Returns the node found in the children list
                    return childClass.cast(node);
                }
                // Otherwise increment the index to check the next child with target type
                childIndex++;
            }
        }

        return null;
    }

    /**
     * Get node child with index satisfying the conditions.
     *
     * @param childClass is a class type of the child
     * @param index is the position in the child node list
     * @param conditions are conditions which are applied to the child nodes.
     * @return first node with index satisfying the conditions.
     */
    @SuppressWarnings("unchecked")
    public <T> T getChildWithCondition(Class<T> childClass, int index, IConditionCallback... conditions) {
        // Like getChild(Class, int), but the index counts only children of childClass that pass
        // every condition. With conditions that pass children 0 and 2 of [A, A, A], index 1
        // returns the third child.
        int currIndex = 0;

        for (AbstractNode node : mChildren) {
            if (childClass.isInstance(node)) {
                boolean allconditions = true;
                for (IConditionCallback condition : conditions) {
                    if (!condition.check(node)) {
                        allconditions = false;
                        break;
                    }
                }

                if (allconditions) {
                    if (currIndex == index) {
                        return (T) node;
                    }
                    else {
                        currIndex++;
                    }
                }
            }
        }

        return null;
    }

    /**
     * @param child node whose index is to be tested
     * @return the position of specified child inside this parent node
     */
    public int getChildPosition(AbstractNode child) {
        // Positions are counted among the children that are instances of the child's runtime
        // class. If child is not among them, the loop runs to the end and returns the total count
        // of such children instead of -1. For example, with no same-class sibling before it, the
        // result is 0.
        int position = 0;
        for (AbstractNode node : this.getChildren(child.getClass())) {
            if (node != child) {
                position++;
            }
            else {
                break;
            }
        }
        return position;
    }

    /**
     * Compares by identity and looks only at direct children.
     */
    public boolean hasChild(AbstractNode child) {
        boolean ret = false;
        for (AbstractNode abstractNode : getChildren()) {
            if (abstractNode == child) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Depth-first: at each level the direct children are checked before descending into any of
     * them, so a shallow match is found without recursing.
     */
    public boolean hasChildRecursively(AbstractNode child) {
        if (hasChild(child)) {
            return true;
        }
        for (AbstractNode abstractNode : getChildren()) {
            if (abstractNode.hasChildRecursively(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike getChildPosition, this returns -1 when child is not among the same-class children
     * that pass every condition. Otherwise it returns child's place in that filtered list: with
     * matching siblings [X, child], the result is 1.
     */
    public int getChildPositionWithConditions(AbstractNode child, IConditionCallback... conditions) {
        int position = 0;

        List<AbstractNode> matchingChildren = new ArrayList<AbstractNode>();

        for (AbstractNode node : this.getChildren(child.getClass())) {
            boolean allconditions = true;
            for (IConditionCallback condition : conditions) {
                if (!condition.check(node)) {
                    allconditions = false;
                    break;
                }
            }

            if (allconditions) {
                matchingChildren.add(node);
            }
        }

        // The isEmpty test is already covered by contains, which also fails on an empty list.
        if (matchingChildren.isEmpty() || !matchingChildren.contains(child)) {
            return -1;
        }

        for (AbstractNode node : matchingChildren) {
            if (node != child) {
                position++;
            }
            else {
                break;
            }
        }

        return position;
    }

    /**
     * Gets all nodes with a controller matching the class type
     * predicate.isInstance(node.controller()) == true
     */
    @Override
    public final <C> Iterable<AbstractNode> getChildrenWithControllerType(final Class<C> type) {
        // Returns a lazy view with no copy: each iterator() call starts a new filtered pass over
        // the current children. Nodes whose getController returns null never match, since
        // isInstance(null) is false.
        return new Iterable<AbstractNode>() {
            @Override
            public Iterator<AbstractNode> iterator() {
                return new FilteredIterator<>(AbstractNode.this.mChildren.iterator(), new FilteredIterator.Filter() {
                    @Override
                    public boolean matches(Object element) {
                        AbstractNode node = (AbstractNode) element;
                        return type.isInstance(node.getController());
                    }
                });
            }
        };
    }

    /**
     * Gets all nodes with a controller matching the class type recursively.
     * predicate.isInstance(node.controller()) == true
     *
     * @return {@link List} of nodes matching the class type recursively.
     */
    @Override
    public final <C> List<AbstractNode> getDescendantsWithControllerType(final Class<C> type) {
        // The list is built eagerly in pre-order depth-first order and does not include this node.
        ArrayList<AbstractNode> list = new ArrayList<AbstractNode>();
        populateDescendantsWithControllerType(type, list);
        return list;
    }

    /**
     * Populate all nodes with a controller matching the class type recursively and fill them in
     * the output list.
     */
    private <C> void populateDescendantsWithControllerType(final Class<C> type, ArrayList<AbstractNode> output) {
        // A node is added before its own subtree is searched, which keeps parents ahead of their
        // descendants in the output.
        for (AbstractNode node : getChildren()) {
            if (type.isInstance(node.getController())) {
                output.add(node);
            }
            node.populateDescendantsWithControllerType(type, output);
        }
    }

    /** @return The index in the parent's children. */
    @Override
    public int getIndex() {
        // The index counts all of the parent's children, whatever their type. The result is -1 for
        // a node without a parent.
        return this.getIndexFrom(this.mParent);
    }

    /**
     * @param ancestorWhoseChildrenAreUsed An ancestor of this node (parent or further up) whose children are used
     *            for the index.
     * @return the index, among the children of <b>ancestorWhoseChildrenAreUsed</b>, of the child that is this node
     *         or contains it; -1 if <b>ancestorWhoseChildrenAreUsed</b> is not an ancestor of this node.
     */
    public int getIndexFrom(final AbstractNode ancestorWhoseChildrenAreUsed) {

        // Walk up from this node until the ancestorWhoseChildrenAreUsed is reached.
        AbstractNode parentsParent = this.mParent;

        // The early return means a parentless node gets -1 even when ancestorWhoseChildrenAreUsed
        // is null.
        if (parentsParent == null) {
            // This node has no parent.
            return -1;
        }

        AbstractNode lastIteration = this;
        // Walks up until the ancestor is found, keeping in lastIteration the node one step below
        // it. For a chain this, P, G, calling getIndexFrom(G) ends with lastIteration = P, so the
        // result is P's index in G's children. Passing null climbs to the root and then returns
        // -1.
        while (parentsParent != ancestorWhoseChildrenAreUsed && parentsParent != null) {
            lastIteration = parentsParent;
            parentsParent = parentsParent.mParent;
        }

        if (parentsParent == null) {
            // We have reached the top and still can't find the parent. We are not part of the ancestor children.
            return -1;
        }

        //
        // Now 'parentsParent' is the ancestor and 'lastIteration' its child on the way to this node
        //

        int index = 0;
        // Identity comparison, so lastIteration is found only if it is still in the ancestor's
        // list. A node already taken out by removeChild returns -1 here.
        for (final AbstractNode child : parentsParent.mChildren) {
            if (child == lastIteration) {
                return index;
            }

            ++index;
        }

        return -1;
    }

    /**
     * Return the index of this node in the parent's children list considering only the children of same type.
     *
     * @return The child index of this node for same type children.<b>An index for instances of this class type only!</b>
     */
    @Override
    public int getSameTypeIndex() {
        // The count uses this node's runtime class with isInstance, so children of subclasses of
        // that class are counted too. A node whose class has no other instances among its siblings
        // gets 0.
        if (this.mParent == null) {
            return -1;
        }

        int index = 0;

        Class<?> clazz = this.getClass();

        for (final AbstractNode child : this.mParent.mChildren) {
            if (clazz.isInstance(child)) {
                if (child == this) {
                    return index;
                }

                ++index;
            }
        }

        return -1;
    }

    /**
     * @return all children of this node
     */
    @Override
    final public ArrayList<AbstractNode> getChildren() {
        // Returns the backing list itself, not a copy. Adding to it or removing from it skips the
        // NodesManager, so structural changes should go through addChild and removeChild.
        return this.mChildren;
    }

    /**
     * Gets all children with a specific class type.
     *
     * @param type type of the requested children
     * @return the subset of children matching the class type predicate.isInstance(child) == true,
     *         as a new list: later changes of the children do not show in it
     */
    @Override
    final public <T> List<T> getChildren(final Class<T> type) {
        final List<T> children = new ArrayList<>();
        for (AbstractNode child : mChildren) {
            if (type.isInstance(child)) {
                children.add(type.cast(child));
            }
        }
        return children;
    }

    /**
     * Gets all children without a specific class type.
     *
     * @param type type of the not requested children
     * @return the subset of children matching the class type predicate.isInstance(child) == false
     */
    final public <T> Iterable<AbstractNode> getChildrenNot(final Class<T> type) {
        // Lazy like getChildrenWithControllerType: nothing is copied, and each iterator() call
        // filters the current children, keeping those that are not instances of type.
        return new Iterable<AbstractNode>() {
            @Override
            public Iterator<AbstractNode> iterator() {
                return new FilteredIterator<>(AbstractNode.this.mChildren.iterator(), new FilteredIterator.Filter() {
                    @Override
                    public boolean matches(Object element) {
                        return !type.isInstance(element);
                    }
                });
            }
        };
    }

    /**
     * Gets recursively the child of this node and only one of the class type
     *
     * @param type type of the requested children
     * @return a child of this node that is matching of only one class type recursively if found
     */
    public final <T> T getChildRecursively(Class<T> type) {
        // Succeeds only when exactly one node of the type exists anywhere below this node. None or
        // several both give null, so the result cannot tell "missing" from "ambiguous".
        ArrayList<T> array = getChildrenRecursively(type);
        if (array.size() == 1) {
            return array.get(0);
        }
        return null;
    }

    /**
     * Gets recursively children with a specific class type
     *
     * @param type type of the requested children
     * @return A set of iterable nodes
     */
    public final <T> ArrayList<T> getChildrenRecursively(Class<T> type) {

        // The order differs from getDescendants(Class): this node's matching children come first,
        // then each child's results in turn. For A with children B (match, having child C, a
        // match) and D (match), the result is [B, D, C], while getDescendants gives [B, C, D].
        ArrayList<T> array = new ArrayList<T>();
        for (T child : getChildren(type)) {
            array.add(child);
        }

        for (AbstractNode child : getChildren()) {
            array.addAll(child.getChildrenRecursively(type));
        }
        return array;
    }

    /**
     * Gets all children with any type.
     *
     * @return the iterator of children with any type recursively.
     */
    public final ArrayList<AbstractNode> getChildrenRecursively() {

        // Same level-then-subtree order as getChildrenRecursively(Class): all direct children
        // first, then each child's descendants appended child by child.
        ArrayList<AbstractNode> array = new ArrayList<AbstractNode>();
        array.addAll(getChildren());
        for (AbstractNode child : getChildren()) {
            array.addAll(child.getChildrenRecursively());
        }
        return array;
    }

    /**
     * Recursively gets all children with any type
     *
     * @return a list of all children recursively
     */
    @Override
    public final ArrayList<AbstractNode> getDescendants() {
        ArrayList<AbstractNode> list = new ArrayList<AbstractNode>();
        populateDescendants(list);
        return list;
    }

    /**
     * Recursively appends all children into the specified list
     *
     * @param list the destination list
     */
    private void populateDescendants(ArrayList<AbstractNode> list) {
        // Pre-order depth-first: each child is added just before its own subtree.
        for (AbstractNode node : getChildren()) {
            list.add(node);
            node.populateDescendants(list);
        }
    }

    /**
     * Recursively gets all children with the specified type
     *
     * @return a list of all children with the specified type recursively.
     */
    @Override
    public final <T> List<T> getDescendants(final Class<T> type) {
        ArrayList<T> list = new ArrayList<T>();
        populateDescendants(type, list);
        return list;
    }

    /**
     * Recursively append specific type of children to the specified list
     */
    @SuppressWarnings("unchecked")
    private <T> void populateDescendants(final Class<T> type, ArrayList<T> list) {
        // Pre-order like populateDescendants(list). Every child is searched even when it does not
        // match, so matches below a non-matching node are still found.
        for (AbstractNode node : getChildren()) {
            if (type.isInstance(node)) {
                list.add((T) node);
            }
            // recurse
            node.populateDescendants(type, list);
        }
    }

    /**
     * @return The first child found as a instanceof the provided class.
     */
    @Override
    public final <T> T getFirstChild(Class<T> klass) {
        // Scans from the front and returns the first instance of klass, subclasses included, or
        // null if none.
        for (final AbstractNode child : this.mChildren) {
            if (klass.isInstance(child)) {
                return klass.cast(child);
            }
        }

        return null;
    }

    @Override
    public final <T> T getLastChild(Class<T> klass) {

        // Starts the list iterator past the last element and walks backward, so the last matching
        // child is found without scanning the whole list from the front.
        ListIterator<AbstractNode> iterator = this.mChildren.listIterator(this.mChildren.size());

        while (iterator.hasPrevious()) {
            final AbstractNode child = iterator.previous();
            if (klass.isInstance(child)) {
                return klass.cast(child);
            }
        }

        return null;
    }

    /**
     * @return The first descendant found as a instanceof the provided class.
     */
    public final <T> T getFirstDescendant(Class<T> klass) {
        // The whole descendant list is built before the first element is taken, so the cost is
        // that of a full subtree walk. The result is the first match in pre-order, or null.
        Iterable<T> descendants = getDescendants(klass);
        if (descendants.iterator().hasNext()) {
            return descendants.iterator().next();
        }
        return null;
    }

    /**
     * Gets the first descendant with the specified controller class type
     *
     * @return the first descendant found with the specified controller class type otherwise null
     */
    public final <T> AbstractNode getFirstDescendantWithControllerType(Class<T> klass) {

        // Also builds the full pre-order list first; the node returned is the first one whose
        // controller is an instance of klass.
        List<AbstractNode> descendants = getDescendantsWithControllerType(klass);

        if (descendants.size() > 0) {
            return descendants.get(0);
        }
        return null;
    }

    /**
     * Post-order: every descendant gets onRemoved, and so is unregistered, before this node does.
     * Children stay in their parents' lists, so removing them from the tree is left to the caller.
     */
    public final void onRecursiveRemoved() {
        for (AbstractNode child : this.mChildren) {
            child.onRecursiveRemoved();
        }
        onRemoved();
    }

    /**
     * Called when this node is removed from the nodes hierarchy to inform the controller about that.
     */
    public void onRemoved() {
        // The controller is told first, while the node is still registered, and only then is the
        // node taken out of the NodesManager.
        if (getController() != null) {
            getController().onRemoved();
        }
        getNodesManager().unregisterNode(this);
    }

    /**
     * Notifies the controllers of the direct children that their styles have to be updated.
     */
    public void updateStylesChildren() {
        // Only direct children are notified; deeper nodes are reached only if the children's
        // controllers pass the update on.
        for (AbstractNode child : this.mChildren) {
            if (child.getController() != null) {
                child.getController().onUpdateStyles();
            }
        }
    }

    /**
     * Called when a node's attribute is changed to notify the controller.
     *
     * @param changedAttributes list containing the type of attributes that changed
     */
    public void onSetAttributes(List<AttributeType> changedAttributes) {
        // Nothing happens at all when there is no controller, not even the style remapping in the
        // STYLE case.
        if (getController() != null) {
            for (AttributeType attributesType : changedAttributes) {
                switch (attributesType) {
                    // Each attribute that affects a pseudo selector refreshes only the styles tied
                    // to the matching selectors. For example, a change to ACTIVE refreshes both
                    // ACTIVE and INACTIVE, because the same value decides which of the two
                    // applies.
                    case FOCUS: {
                        getController().onUpdateStyles(StylePseudoSelector.FOCUS);
                        break;
                    }
                    case ACTIVE: {
                        getController().onUpdateStyles(StylePseudoSelector.ACTIVE, StylePseudoSelector.INACTIVE);
                        break;
                    }
                    case DIALOG_TYPE: {
                        getController().onUpdateStyles(StylePseudoSelector.QUERY, StylePseudoSelector.DISPLAY,
                            StylePseudoSelector.INPUT);
                        break;
                    }
                    // The order matters: the mapping has to be rebuilt before the controller asks
                    // for style values, and the children are refreshed last because their lookups
                    // fall back to this node when they have no value of their own.
                    case STYLE: {
                        updateStylesMapping();
                        getController().onUpdateStyles();
                        updateStylesChildren();
                        break;
                    }
                }
            }

            // After the style refreshes, the controller gets the full list of changed attributes
            // in one call, including those already handled above.
            getController().onSetAttributes(changedAttributes);
        }
    }

    /**
     * Notifies the controller that the styles have to be updated.
     */
    public void onUpdateStyles() {
        if (getController() != null) {
            getController().onUpdateStyles();
        }
    }

    /**
     * Updates this node style mapping attributes with style list attributes.
     * A map of the pseudoselectors (aka states) to be used with getStyleAttributeString()
     * in order to return the associated AUI Value of the corresponding AUI Name.
     */
    public void updateStylesMapping() {

        // StyleList nodes and everything under them are never styled, so their mapping stays
        // empty.
        if (this instanceof StyleListNode || getAncestor(StyleListNode.class) != null) {
            // Not applied to the StyleListNode and its descendants
            return;
        }

        // Make sure we start from a clean state
        if (!mPseudoSelectorStyleNodes.isEmpty()) {
            // Cleared before the checks below, so a node whose UserInterface or StyleList node is
            // missing ends up with no styles rather than stale ones.
            mPseudoSelectorStyleNodes.clear();
        }

        if (mApplication == null || mApplication.getUserInterfaceNode() == null) {
            return;
        }

        // VM SOURCE
        // AUI NAMES
        // -------------------
        // Node.className
        // Node.className.id
        // Node.className:pseudo_selector
        // Node.className:pseudo_selector1:pseudo_selector2:pseudo_selector3...
        // Node.className.id:pseudo_selector
        // Node.className.id:pseudo_selector1:pseudo_selector2:pseudo_selector3...
        // .className
        // .className:pseudo_selector
        // .className:pseudo_selector1:pseudo_selector2:pseudo_selector3...
        // *
        // *:pseudo_selector
        // *:pseudo_selector1:pseudo_selector2:pseudo_selector3...

        // Modified VM SOURCE
        // className
        // className:pseudo_selector UNDEFINED if null
        // className:pseudo_selector1:pseudo_selector2:pseudo_selector3...

        // Get this node type name
        final String nodeTypeName = getType().getDvmName();

        // Get the style list node
        final StyleListNode styleListNode =
            mApplication.getUserInterfaceNode().getFirstChild(StyleListNode.class);

        if (styleListNode == null) {
            // Will return because we couldn't find any style list node
            return;
        }

        // Get the attribute style
        final String styleAttribute = getAttribute(AttributeType.STYLE);

        // The style attribute may name several space-separated styles; empty pieces from repeated
        // spaces are skipped. Each name is tried first as "Type.name" and then as ".name".
        if (styleAttribute != null) {
            // Apply the styles named in the style attribute, with this node type as domain and without domain
            final TextUtils.SimpleStringSplitter stringSplitter = new TextUtils.SimpleStringSplitter(' ');
            stringSplitter.setString(styleAttribute);
            for (String string : stringSplitter) {
                if (!string.isEmpty()) {
                    // For an Edit node with style "big", this applies StyleNodes whose names start
                    // with "Edit.big" and then those starting with ".big". Since lists keep the
                    // order in which attributes are first added, entries from named styles come
                    // before those from the type and wildcard domains below.
                    applyPseudoSelectorStyleNodes(styleListNode, nodeTypeName + "." + string, "." + string);
                }
            }
        }

        // add node type selector
        // add wildcard selector (*)
        // add empty selector
        applyPseudoSelectorStyleNodes(styleListNode, nodeTypeName, "*", "");
    }

    /**
     * Apply active pseudo selector node's attributes if not already set.
     *
     * (Called from updateStylesMapping method)
     */
    private void applyPseudoSelectorStyleNodes(StyleListNode styleListNode, String... domains) {
        // Domains are processed in the order given, and within each domain, StyleNodes in child
        // order.
        for (final String domain : domains) {
            // Get all style nodes that belong to the style list node
            for (StyleNode styleNode : styleListNode.getChildren(StyleNode.class)) {
                // The part before the first ':' is the domain and the rest are pseudo selectors.
                // "Edit.big:focus:active" has domain "Edit.big" and adds its attributes under
                // FOCUS and ACTIVE. "Edit" alone has one part and goes under UNDEFINED. Because
                // split drops trailing empty strings, "Edit:" also becomes a single part.
                String[] domainParts = styleNode.getAuiName().split(":");

                // If we have at least a domain
                if (domainParts.length >= 1) {
                    // If domain actually matches the required domain
                    if (domainParts[0].equals(domain)) {
                        // If we also have a pseudo selector
                        if (domainParts.length > 1) {
                            // Loop through all pseudo selectors found and add them
                            for (int i = 1; i < domainParts.length; ++i) {
                                // A selector name with no enum constant maps to UNKNOWN, so its
                                // attributes are still stored but under UNKNOWN.
                                addPseudoSelectorAndStyleAttributes(StylePseudoSelector
                                    .fromDvmName(domainParts[i]), styleNode);
                            }
                        }
                        else {
                            addPseudoSelectorAndStyleAttributes(AbstractNode.StylePseudoSelector.UNDEFINED, styleNode);
                        }
                    }
                }
            }
        }
    }

    private void addPseudoSelectorAndStyleAttributes(
        StylePseudoSelector pseudoSelector, StyleNode styleNode) {

        // Attribute nodes are appended only if not already in the selector's list, so a style
        // reached through two domains adds each attribute once, and the first domain fixes its
        // position.
        if (mPseudoSelectorStyleNodes.containsKey(pseudoSelector)) {
            List<StyleAttributeNode> styleAttributeNodes = mPseudoSelectorStyleNodes.get(pseudoSelector);
            for (StyleAttributeNode styleAttributeNode : styleNode.getChildren(StyleAttributeNode.class)) {
                if (!styleAttributeNodes.contains(styleAttributeNode)) {
                    styleAttributeNodes.add(styleAttributeNode);
                }
            }
        }
        else {
            // First use of this selector: a new list is filled with the style's attribute nodes
            // and stored.
            List<StyleAttributeNode> styleAttributeNodes = new ArrayList<StyleAttributeNode>();
            for (StyleAttributeNode styleAttributeNode : styleNode.getChildren(StyleAttributeNode.class)) {
                if (!styleAttributeNodes.contains(styleAttributeNode)) {
                    styleAttributeNodes.add(styleAttributeNode);
                }
            }
            mPseudoSelectorStyleNodes.put(pseudoSelector, styleAttributeNodes);
        }
    }

    /**
     * Get a style attribute by name with respect of active pseudo selectors.
     */
    @Override
    public String getStyleAttributeString(String attrAuiName) {
        // Passing a null class means any parent may be asked when this node has no value of its
        // own.
        return getStyleAttributeString(attrAuiName, (Class<?>) null);
    }

    @Override
    public String getStyleAttributeString(String attrAuiName, Class<?> deactivateFor) {

        // Grab all possible selectors based on attr name
        HashMap<StyleAttributeNode, StylePseudoSelector> existentSelectors = new HashMap<StyleAttributeNode, StylePseudoSelector>();
        // Collects every attribute node named attrAuiName together with the selector it was mapped
        // under. The map is keyed by attribute node, so an attribute node stored under several
        // selectors keeps only the last selector put for it, and iteration order follows HashMap
        // rather than style order.
        for (StylePseudoSelector selector : mPseudoSelectorStyleNodes.keySet()) {
            List<StyleAttributeNode> styleAttributeNodes = mPseudoSelectorStyleNodes.get(selector);
            for (StyleAttributeNode styleAttributeNode : styleAttributeNodes) {
                if (styleAttributeNode.getAuiName().equals(attrAuiName)) {
                    existentSelectors.put(styleAttributeNode, selector);
                }
            }
        }

        // Return the first matching active selector that matches accordingly
        for (StyleAttributeNode styleAttributeNode : existentSelectors.keySet()) {
            boolean shouldReturn = false;
            // Each case decides whether its selector applies to this node now. Selectors without a
            // case here, such as EVEN, ODD, SUMMARY_LINE, UNKNOWN and UNDEFINED, never return from
            // this loop; only UNDEFINED entries take part in the fallback below.
            switch (existentSelectors.get(styleAttributeNode)) {
                case ACTIVE: {
                    AbstractNode styleAttributeNodeParent = this;
                    // When the parent is a value container, its state is read instead of this
                    // node's, so a widget inside a container follows the container's active flag.
                    if (getParent() instanceof IValueContainerNode) {
                        styleAttributeNodeParent = getParent();
                    }
                    String activeVmValue = styleAttributeNodeParent.getAttribute(AttributeType.ACTIVE);
                    if (activeVmValue == null) {
                        activeVmValue = styleAttributeNodeParent.getAttribute(AttributeType.ACTION_ACTIVE);
                    }
                    // ACTIVE applies when the value parses to a non-zero number, and INACTIVE
                    // below when it parses to 0. If neither ACTIVE nor ACTION_ACTIVE is set, both
                    // are false. A non-numeric value makes parseInt throw NumberFormatException.
                    shouldReturn = activeVmValue != null && Integer.parseInt(activeVmValue) != 0;
                    break;
                }
                case INACTIVE: {
                    AbstractNode styleAttributeNodeParent = this;
                    if (getParent() instanceof IValueContainerNode) {
                        styleAttributeNodeParent = getParent();
                    }
                    String activeValueString = styleAttributeNodeParent.getAttribute(AttributeType.ACTIVE);

                    if (activeValueString == null) {
                        activeValueString = styleAttributeNodeParent.getAttribute(AttributeType.ACTION_ACTIVE);
                    }

                    shouldReturn = activeValueString != null
                        && Integer.parseInt(activeValueString) == 0;
                    break;
                }
                case FOCUS: {
                    shouldReturn = isFocused();
                    break;
                }
                // A Construct dialog matches both QUERY and INPUT, because the INPUT case below
                // also accepts CONSTRUCT, along with INPUT and INPUT_ARRAY. DISPLAY matches only
                // DISPLAY_ARRAY.
                case QUERY: {
                    AbstractNode styleAttributeNodeParent = this;
                    if (getParent() instanceof IValueContainerNode) {
                        styleAttributeNodeParent = getParent();
                    }
                    String dialogTypeValue = styleAttributeNodeParent.getAttribute(AttributeType.DIALOG_TYPE);
                    shouldReturn = dialogTypeValue != null
                        && DialogType.fromDvmName(dialogTypeValue) == DialogType.CONSTRUCT;
                    break;
                }
                case DISPLAY: {
                    AbstractNode styleAttributeNodeParent = this;
                    if (getParent() instanceof IValueContainerNode) {
                        styleAttributeNodeParent = getParent();
                    }
                    String dialogTypeValue = styleAttributeNodeParent.getAttribute(AttributeType.DIALOG_TYPE);
                    shouldReturn = dialogTypeValue != null
                        && DialogType.fromDvmName(dialogTypeValue) == DialogType.DISPLAY_ARRAY;
                    break;
                }
                case INPUT: {
                    AbstractNode styleAttributeNodeParent = this;
                    if (getParent() instanceof IValueContainerNode) {
                        styleAttributeNodeParent = getParent();
                    }
                    String dialogTypeValue = styleAttributeNodeParent.getAttribute(AttributeType.DIALOG_TYPE);
                    shouldReturn = dialogTypeValue != null
                        && (DialogType.fromDvmName(dialogTypeValue) == DialogType.INPUT_ARRAY
                        || DialogType.fromDvmName(dialogTypeValue) == DialogType.INPUT || DialogType
                        .fromDvmName(dialogTypeValue) == DialogType.CONSTRUCT);
                    break;
                }
                // MESSAGE and ERROR apply only to MessageNode. A type of exactly "error" selects
                // ERROR; any other non-null type selects MESSAGE.
                case MESSAGE: {
                    if (this instanceof MessageNode) {
                        String type = getAttribute(AttributeType.TYPE);
                        shouldReturn = type != null && !type.equals("error");
                    }
                    break;
                }
                case ERROR: {
                    if (this instanceof MessageNode) {
                        String type = getAttribute(AttributeType.TYPE);
                        shouldReturn = type != null && type.equals("error");
                    }
                    break;
                }
            }
            if (shouldReturn) {
                return styleAttributeNode.getAuiValue();
            }
        }

        // No pseudo selector returned => compute the StyleSelectorNode which best fits the query
        StyleAttributeNode best = null;
        // The fallback picks among UNDEFINED entries the one whose StyleNode has the longest name,
        // as the most specific. "Edit.big" (8 characters) beats "Edit" (4), which beats "*" (1)
        // and "" (0). On equal lengths the first one met is kept, because the test is strictly
        // greater.
        if (existentSelectors.containsValue(StylePseudoSelector.UNDEFINED)) {
            for (StyleAttributeNode styleAttributeNode : existentSelectors.keySet()) {
                if (existentSelectors.get(styleAttributeNode) == StylePseudoSelector.UNDEFINED) {
                    if (best != null) {
                        // Every attribute node reached here came from a StyleNode's children in
                        // addPseudoSelectorAndStyleAttributes, so its parent is a StyleNode.
                        StyleNode styleNode = (StyleNode) styleAttributeNode.getParent();
                        StyleNode bestStyleNode = (StyleNode) best.getParent();
                        if (styleNode.getAuiName().length() > bestStyleNode.getAuiName().length()) {
                            best = styleAttributeNode;
                        }
                    }
                    else {
                        best = styleAttributeNode;
                    }
                }
            }
        }

        // return the style attribute string
        String value = null;
        if (best != null) {
            value = best.getAuiValue();
        }

        if (value == null) {
            // If there's no parent or the parent is of type <deactivateFor> then return null
            AbstractNode parentNode = getParent();
            // With no value of its own, the node inherits from its parent unless there is none or
            // the parent is an instance of deactivateFor. The parent is asked with the
            // one-argument form, so deactivateFor only guards this first step up.
            if (parentNode == null || (deactivateFor != null && deactivateFor.isInstance(parentNode))) {
                return null;
            }
            // Find value
            value = getParent().getStyleAttributeString(attrAuiName);
        }

        if (value != null) {
            return value;
        }

        return null;
    }

    @Override
    public String getStyleAttributeString(String attrAuiName, String fallback) {
        // The fallback is used only when neither this node nor any ancestor gives a value.
        String value = getStyleAttributeString(attrAuiName);
        if (value == null) {
            value = fallback;
        }
        return value;
    }

    @Override
    public int getStyleAttributeInt(String attrAuiName, int fallback) {
        String value = getStyleAttributeString(attrAuiName);
        // A value that is not an integer makes parseInt throw NumberFormatException; the fallback
        // covers only a missing value.
        return value != null ? Integer.parseInt(value) : fallback;
    }

    @Override
    public boolean getStyleAttributeBool(String attrAuiName, boolean fallback) {
        String valString = getStyleAttributeString(attrAuiName);
        // "true" and "yes" are matched without regard to case, and "1" exactly. Any other present
        // value, such as "on" or "0", is false, so the fallback is used only when no value is
        // found at all.
        return valString != null ? valString.toLowerCase(Locale.getDefault())
            .equals("true") || valString.toLowerCase(
            Locale.getDefault()).equals("yes") || valString.equals("1") : fallback;
    }

    /**
     * Sets the value of an attribute.
     *
     * @param value attribute value
     */
    public void setAttribute(AttributeType attributeType, String value) {
    }

    /**
     * Use this to get the value of an attribute<br/>
     * Subclasses override this method to return the values of the attributes they hold.
     *
     * @param type attribute name
     * @return attribute value
     */
    @Override
    public String getAttribute(AttributeType type) {
        return null;
    }

    public abstract AttributeType[] getAttributeTypes();

    /**
     * Tells if the node has the specified attribute
     *
     * @param attributeType to be checked in the attribute names
     * @return if the node has the specified attribute
     */
    @Override
    public boolean hasAttribute(AttributeType attributeType) {
        // Together with getAttribute, this decides which attributes toXml, onSaveInstanceState and
        // resetAttributes handle; with the base false, none are.
        return false;
    }

    /**
     * Called when the node is added.
     */
    public void onAdded() {
    }

    public void onSaveInstanceState(Bundle outState) {

        // Layout of outState: "_aui" holds this node's attributes keyed by abbreviation, a
        // "_children" count and one bundle per child under "0", "1", and so on, in child order.
        // "_controller" holds the controller's own state. No attribute abbreviation starts with
        // '_' or is a number, so these keys do not clash.
        Bundle auiBundle = new Bundle();
        for (final AttributeType attributeType : getAttributeTypes()) {
            if (this.hasAttribute(attributeType)) {
                String attributeValue = this.getAttribute(attributeType);
                // Keyed by abbreviation so that onRestoreInstanceState can read each value back
                // through the same getDvmAbbrev call.
                auiBundle.putString(attributeType.getDvmAbbrev(), attributeValue);
            }
        }
        auiBundle.putInt("_children", this.mChildren.size());

        int i = 0;
        for (AbstractNode child : this.mChildren) {
            Bundle childBundle = new Bundle();
            // Each child bundle records its type abbreviation and id, then the recursive call adds
            // the child's own "_aui" and "_controller" entries. Types with no abbreviation fall
            // back to their full name, which NodeType.fromDvmName also accepts, so the round trip
            // keeps the type.
            childBundle.putString("_type", child.getType().getDvmAbbrev());
            childBundle.putInt("_idRef", child.getIdRef());
            child.onSaveInstanceState(childBundle);
            auiBundle.putBundle(Integer.toString(i++), childBundle);
        }
        outState.putBundle("_aui", auiBundle);

        // Lets check if this widget need to be notified on state save/restore
        AbstractController controller = getController();
        if (controller != null) {
            Bundle controllerSavedStatusBundle = new Bundle();
            controller.onSaveInstanceState(controllerSavedStatusBundle);
            outState.putBundle("_controller", controllerSavedStatusBundle);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Expects a bundle written by onSaveInstanceState; a bundle without "_aui" makes the loop
        // below throw NullPointerException.
        Bundle auiBundle = savedInstanceState.getBundle("_aui");

        for (final AttributeType attributeType : getAttributeTypes()) {
            String attributeValue = auiBundle.getString(attributeType.getDvmAbbrev());
            if (attributeValue != null) {
                // Values go through the NodesManager rather than setAttribute, so the usual change
                // handling runs. Attributes absent from the bundle are left as they are.
                getNodesManager().setNodeAttribute(this, attributeType, attributeValue);
            }
        }

        // Attributes are restored before children are created, and each child is restored right
        // after it is added, so a subtree is rebuilt top-down in saved order.
        int childCount = auiBundle.getInt("_children");
        for (int i = 0; i < childCount; ++i) {
            Bundle childBundle = auiBundle.getBundle(Integer.toString(i));
            NodeType nodeType = NodeType.fromDvmName(childBundle.getString("_type"));
            int idRef = childBundle.getInt("_idRef");
            // The child is re-created with its saved type and id through the NodesManager. Its
            // saved controller state is handed over at creation, before its own attributes and
            // children are restored.
            AbstractNode child = getNodesManager().addNode(this, nodeType, idRef, childBundle.getBundle("_controller"));
            child.onRestoreInstanceState(childBundle);
        }
    }

    /**
     * Registers to receive children changes through the given callback.
     *
     * @param callback The callback to be informed of the children changes.
     */
    public void registerForChildrenChanges(OnChildrenChangedCallback callback) {
        // Stores the callback and also registers the node with the NodesManager.
        this.mOnChildrenChangedCallback = callback;
        getNodesManager().registerNodeForChildrenChanges(this);
    }

    public void unregisterFromChildrenChanged() {
        this.mOnChildrenChangedCallback = null;
        getNodesManager().unregisterNodeFromChildrenChanges(this);
    }

    public OnChildrenChangedCallback getOnChildrenChangedCallback() {
        return this.mOnChildrenChangedCallback;
    }

    public interface OnChildrenChangedCallback {
        void onChanged();
    }

    /**
     * Force the attributes to be set again. Used when layouts change for example and some of these attribute may be
     * part of their children widgets.
     */
    @Override
    public final void resetAttributes() {

        // Only attributes that hasAttribute reports are re-sent. With none, onSetAttributes is not
        // called at all, so no style refresh happens either.
        ArrayList<AttributeType> changed = new ArrayList<AttributeType>();

        for (final AttributeType type : this.getAttributeTypes()) {
            if (this.hasAttribute(type)) {
                changed.add(type);
            }
        }

        if (!changed.isEmpty()) {
            this.onSetAttributes(changed);
        }
    }

    /**
     * Unlike onSetAttributes, this passes a single attribute and triggers no style refresh.
     */
    public void notifyAttributeChanged(AttributeType type) {
        if (getController() != null) {
            getController().onSetAttribute(type);
        }
    }

    public String toXml() {
        // On IOException the error is logged and "" is returned, even if part of the document was
        // already written.
        String result = "";
        XmlSerializer xmlSerializer = Xml.newSerializer();

        StringWriter writer;
        try {
            writer = new StringWriter();
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("utf-8", false);
            // The document has two sections under AuiTree: NodesDefault lists each node's type
            // defaults flat, and Nodes holds the current tree with children nested.
            xmlSerializer.startTag(null, "AuiTree");

            xmlSerializer.startTag(null, "NodesDefault");
            defaultToXml(xmlSerializer);
            xmlSerializer.endTag(null, "NodesDefault");

            xmlSerializer.startTag(null, "Nodes");
            toXml(xmlSerializer);
            xmlSerializer.endTag(null, "Nodes");

            xmlSerializer.endTag(null, "AuiTree");
            xmlSerializer.flush();
            writer.close();
            result = writer.toString();
        } catch (IOException e) {
            Log.e("[CLIENT][MODEL] Unable to create an XML serializer", e);
        }
        return result;
    }

    public void defaultToXml(XmlSerializer xmlSerializer) {
        try {
            // Calls createNode by reflection with a null application and parent, so the template
            // node is not attached or registered, and its attributes show what a fresh node of
            // this type reports. Exceptions from the reflective call are only logged.
            final Method method =
                AbstractNode.class.getDeclaredMethod("createNode", NodeType.class, Application.class, int.class,
                    AbstractNode.class);
            final AbstractNode node = (AbstractNode) method.invoke(null, this.getType(), null, this.getIdRef(), null);
            // Every attribute type is written, not only those the node has. The end tag is written
            // before the children, so the children's defaults follow as siblings rather than
            // nested elements.
            xmlSerializer.startTag(null, node.getType().getDvmName());
            xmlSerializer.attribute(null, "idRef", Integer.toString(node.getIdRef()));
            for (final AttributeType type : node.getAttributeTypes()) {
                xmlSerializer.attribute(null, type.getDvmName(), node.getAttribute(type));
            }
            xmlSerializer.endTag(null, node.getType().getDvmName());

            for (AbstractNode childNode : this.getChildren()) {
                childNode.defaultToXml(xmlSerializer);
            }

        } catch (IOException e) {
            Log.e("[CLIENT][MODEL] Unable to serialize a node", e);
        } catch (NoSuchMethodException e) {
            Log.e(e);
        } catch (InvocationTargetException e) {
            Log.e(e);
        } catch (IllegalAccessException e) {
            Log.e(e);
        }
    }

    public void toXml(XmlSerializer xmlSerializer) {
        try {
            // Unlike defaultToXml, only attributes that hasAttribute reports are written, and
            // children are nested inside this node's element.
            xmlSerializer.startTag(null, this.getType().getDvmName());
            xmlSerializer.attribute(null, "idRef", Integer.toString(this.mIdRef));
            for (final AttributeType type : this.getAttributeTypes()) {
                if (this.hasAttribute(type)) {
                    xmlSerializer.attribute(null, type.getDvmName(), this.getAttribute(type));
                }
            }

            for (AbstractNode childNode : this.getChildren()) {
                childNode.toXml(xmlSerializer);
            }

            xmlSerializer.endTag(null, this.getType().getDvmName());
        } catch (IOException e) {
            Log.e("[CLIENT][MODEL] Unable to serialize a node", e);
        }
    }

    /**
     * Called when orientation changed to allow any modification due to orientation before performing measuring and
     * layouting.
     */
    public void onOrientationChanged() {
        // Only this node's controller is told; children are not visited here.
        if (this.getController() != null) {
            this.getController().onOrientationChanged();
        }
    }

    /**
     * Checks if this node contains a descendant that can take the full screen.
     */
    public boolean containsFullScreenChild() {
        // Depth-first: returns true at the first descendant whose canTakeFullScreen is true,
        // checking each child before searching inside it.
        boolean found = false;
        for (AbstractNode child : this.getChildren()) {
            if (child.canTakeFullScreen()) {
                return true;
            }
            else {
                found = child.containsFullScreenChild();
                if (found)
                    break;
            }
        }

        return found;
    }

    public boolean canTakeFullScreen() {
        // The base answer is false, so only subclasses that override it can stop the search in
        // containsFullScreenChild.
        return false;
    }

    @SuppressWarnings("unchecked")
    public boolean isSingleLayoutableNode() {
        ArrayList<AbstractNode> nodes = new ArrayList<AbstractNode>();
        // Inside a Page, the page's parent is cast to FolderNode and must itself pass this test
        // first, so a Page under any other parent type throws ClassCastException. The scan then
        // stops at the Page; outside a Page it stops at the Form.
        PageNode pageNode = this.getAncestor(PageNode.class);
        if (pageNode != null) {
            FolderNode parentFolderNode = (FolderNode) pageNode.getParent();
            if (!parentFolderNode.isSingleLayoutableNode()) {
                return false;
            }

            fillTypeNodesToTargetNode(this, this, AbstractGridLayoutableNode.class, PageNode.class, nodes);
        }
        else {
            fillTypeNodesToTargetNode(this, this, AbstractGridLayoutableNode.class, FormNode.class, nodes);
        }

        // Iterates a clone so that nodes can be removed from the original list during the loop.
        // Forms, boxes, grids, groups and stacks are dropped as containers.
        for (AbstractNode node : (ArrayList<AbstractNode>) nodes.clone()) {
            if (node instanceof FormNode || node instanceof BoxNode || node instanceof GridNode
                || node instanceof GroupNode || node instanceof StackNode) {
                nodes.remove(node);
            }
        }

        // True only when the single layoutable node left is this node. An empty list, a different
        // node or two or more nodes all give false.
        return nodes.size() == 1 && nodes.get(0) == this;
    }

    /**
     * Fill ancestorList with the children of all parents up to parentType fiting instances of targetType class type.
     *
     * @param node is the source node to calculate from
     * @param targetNode is the final target to reach
     * @param nodeType is the node class type pattern to fit
     * @param parentType is the parent class type pattern to fit
     * @param ancestorList is the list which will contain fited nodes' descendants
     */
    public <T, R> void fillTypeNodesToTargetNode(AbstractNode node, AbstractNode targetNode, Class<T> nodeType,
        Class<R> parentType, ArrayList<AbstractNode> ancestorList) {

        // Check if node type is already the one we are looking for, so we stop
        if (parentType.isInstance(this)) {
            // The walk ends on reaching a parentType node, without collecting its siblings. The
            // same test also stops a call made on a parentType node before it reads its parent.
            return;
        }

        // Go through the children of the parent of this node
        for (AbstractNode child : this.getParent().getChildren()) {

            // Add the descendants of the child, unless it is the target node or the parent of the source node
            if (child != targetNode && node != null && node.getParent() != child) {
                this.fillChildrenTypeNodes(child, nodeType, ancestorList);
            }

            // If child itself is od the nodeType type, add it
            if (nodeType.isInstance(child)) {
                ancestorList.add(child);
            }
        }

        // Climbs one level, passing this node as the new source. The climb needs a parentType
        // ancestor: if the root is reached first, getParent() returns null and the loop above
        // throws NullPointerException.
        this.getParent().fillTypeNodesToTargetNode(this, targetNode, nodeType, parentType, ancestorList);
    }

    /**
     * Fill ancestorList with the all descendants of the children of this node fitting instances of nodeType class type.
     *
     * @param node is the source node to calculate from
     * @param nodeType is the node class type pattern to fit
     * @param ancestorList is the list which will contain fited nodes' descendants
     */
    public <T> void fillChildrenTypeNodes(AbstractNode node, Class<T> nodeType, ArrayList<AbstractNode> ancestorList) {
        // Pre-order: each matching child is added before its own descendants are searched.
        for (AbstractNode child : node.getChildren()) {
            if (nodeType.isInstance(child)) {
                ancestorList.add(child);
            }
            fillChildrenTypeNodes(child, nodeType, ancestorList);
        }
    }

    protected int getDescendentFlexibleFlags(AbstractNode.Orientation orientation) {

        int flags = 0;
        for (AbstractNode child : this.mChildren) {

            // A value container takes part through its first grid-layoutable child; other children
            // contribute only through their descendants.
            AbstractGridLayoutableNode layoutable = null;
            if (child instanceof AbstractGridLayoutableNode) {
                layoutable = (AbstractGridLayoutableNode) child;
            }
            else if (child instanceof IValueContainerNode) {
                layoutable = child.getFirstChild(AbstractGridLayoutableNode.class);
            }

            if (layoutable != null) {
                int layoutFlags = 0;

                if (orientation == AbstractNode.Orientation.HORIZONTAL) {
                    layoutFlags = layoutable.getGridWidthLayoutFlags();
                }
                else {
                    layoutFlags = layoutable.getGridHeightLayoutFlags();
                }

                // The 0x10 flag wins over all others, the 0x20 flag is accumulated
                if ((layoutFlags & 0x10) != 0) {
                    // A direct child with 0x10 ends the whole scan at once, while 0x20 from any
                    // child and everything found deeper are ORed together. Children [A:0x20,
                    // B:0x10] give 0x10, but A:0x20 with a grandchild having 0x10 gives 0x30,
                    // since the deeper 0x10 is ORed rather than returned.
                    return 0x10;
                }
                else if ((layoutFlags & 0x20) != 0) {
                    flags |= 0x20;
                }
            }

            flags |= child.getDescendentFlexibleFlags(orientation);
        }

        return flags;
    }

    public Bundle getRestoreInstanceStateBundle() {
        // Looks up this node, by identity, among the nodes added in the current DvmEvents and
        // returns the controller state stored with it. The result is null when the node is not in
        // that list.
        for (DvmEvents.NodeData nodeData : this.getNodesManager().getDvmEvents().mAddedNodes) {
            if (nodeData.mNode == this) {
                return nodeData.mControllerState;
            }
        }
        return null;
    }

    public AbstractNode getFirstParentWithAttributeSet(AttributeType attributeType) {
        AbstractNode parent = this.getParent();
        // The search starts at the parent, so this node's own attribute is ignored. It returns the
        // nearest ancestor that has the attribute, or null at the root.
        if (parent != null) {
            if (parent.hasAttribute(attributeType)) {
                return parent;
            }
            else {
                return parent.getFirstParentWithAttributeSet(attributeType);
            }
        }
        return null;
    }

    public void onRuntimeStatusUpdated(AbstractNode.RuntimeStatus runtimeStatus) {
        AbstractController controller = getController();
        // Pre-order: this node's controller is notified before any child, and the whole subtree is
        // visited whether or not controllers exist.
        if (controller != null) {
            controller.onRuntimeStatusUpdated(runtimeStatus);
        }

        for (AbstractNode child : mChildren) {
            child.onRuntimeStatusUpdated(runtimeStatus);
        }
    }

    boolean isInStackedLayout() {
        return getAncestor(StackNode.class) != null;
    }

    @Override
    public boolean isFocused() {

        // The UserInterface node itself is never reported as focused. Other nodes compare the
        // focused node with themselves, or with their parent when that parent is a value
        // container. A node is also focused when the focused node is a FormFieldNode whose first
        // child is this node.
        UserInterfaceNode uiNode = getAncestor(UserInterfaceNode.class);
        if (uiNode != null && !(this instanceof UserInterfaceNode)) {
            AbstractNode focusedNode = uiNode.getFocusedNode();
            if (focusedNode == (getParent() instanceof IValueContainerNode ? getParent() : this)
                || (focusedNode instanceof FormFieldNode && focusedNode.getChild(0) == this)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {

        // Example output: "{ type: Edit, idRef: 12 }". UNKNOWN types print "Unknown".
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(" type: ");
        sb.append(this.getType().getDvmName());
        sb.append(", idRef: ");
        sb.append(this.getIdRef());
        sb.append(" }");
        return sb.toString();
    }

    @Override
    public AbstractController getController() {
        // With the base null, every controller notification in this class does nothing unless a
        // subclass returns a controller.
        return null;
    }

    public void onNoVMRespond() {
        Log.v("public void onNoVMRespond()");
    }

    // ================ INNER CLASSES, ENUMS and ENUM HELPERS ================ \\

    public enum NodeType {
        // @formatter:off
        UNKNOWN(null, null),
        /**
         * Each constant pairs a full name with an abbreviation; both go into the lookup table, so
         * fromDvmName accepts either form. A null abbreviation falls back to the full name in
         * getDvmAbbrev.
         */
        ACTION("Action", "A"),
        ACTION_DEFAULT("ActionDefault", "AD"),
        ACTION_DEFAULT_LIST("ActionDefaultList", "ADL"),
        AGGREGATE("Aggregate", "Ag"),
        BUTTON("Button", "B"),
        BUTTON_EDIT("ButtonEdit", "BE"),
        CANVAS("Canvas", "Cv"),
        CANVAS_ARC("CanvasArc", "CA"),
        CANVAS_CIRCLE("CanvasCircle", "CC"),
        CANVAS_LINE("CanvasLine", "CL"),
        CANVAS_OVAL("CanvasOval", "CO"),
        CANVAS_POLYGON("CanvasPolygon", "CPo"),
        CANVAS_RECTANGLE("CanvasRectangle", "CR"),
        CANVAS_TEXT("CanvasText", "CT"),
        CHECK_BOX("CheckBox", "Ch"),
        COMBO_BOX("ComboBox", "Co"),
        CONFIG("Config", "Cfg"),
        CONNECTION("Connection", null),
        COMPLETER("Completer", "Completer"),
        DATE_EDIT("DateEdit", "DE"),
        DATE_TIME_EDIT("DateTimeEdit", null),
        DEFAULT_ACTIONS("DefaultActions", "DA"),
        DIALOG("Dialog", "D"),
        DIALOG_EVENT("DialogEvent", "DEv"),
        DIALOG_INFO("DialogInfo", "DI"),
        DRAG_DROP_INFO("DragDropInfo", "DDI"),
        EDIT("Edit", "E"),
        FIELD_INFO("FieldInfo", "FI"),
        FOLDER("Folder","Fl"),
        FORM("Form", "F"),
        FORM_FIELD("FormField", "FF"),
        FUNCTION_CALL("FunctionCall", "FC"),
        FUNCTION_CALL_PARAMETER("FunctionCallParameter", "FCP"),
        GRID("Grid", "Gi"),
        GROUP("Group", "G"),
        H_BOX("HBox", "HB"),
        H_LINE("HLine", "HL"),
        IDLE_ACTION("IdleAction", "IA"),
        IMAGE("Image", "Img"),
        IMAGE_FONTS("ImageFonts", "ImageFonts"),
        IMAGE_FONT("ImageFont", "ImageFont"),
        ITEM("Item", "I"),
        LABEL("Label", "L"),
        LINK("Link", "Li"),
        MATRIX("Matrix", "Ma"),
        MENU("Menu", "M"),
        MENU_ACTION("MenuAction", "MA"),
        MESSAGE("Message","Msg"),
        PAGE("Page", "P"),
        PHANTOM_COLUMN("PhantomColumn", "PhC"),
        PHANTOM_EDIT("PhantomEdit", "PE"),
        PHANTOM_FORM_FIELD("PhantomFormField", "PFF"),
        PHANTOM_MATRIX("PhantomMatrix", "PMa"),
        PROGRESS_BAR("ProgressBar", "PB"),
        PROPERTY("Property", "Pr"),
        PROPERTY_ARRAY("PropertyArray", "PA"),
        PROPERTY_DICT("PropertyDict", "PD"),
        RADIO_GROUP("RadioGroup", "RG"),
        RECORD_VIEW("RecordView", "RV"),
        RECTANGLE("Rectangle","Re"),
        ROW_INFO("RowInfo", "RI"),
        ROW_INFO_LIST("RowInfoList", "RIL"),
        SCREEN("Screen", "Scr"),
        SCROLL_AREA("ScrollArea", "SAr"),
        SCROLL_GRID("ScrollGrid", "SGi"),
        SLIDER("Slider","Sli"),
        SPACER_ITEM("SpacerItem", "SI"),
        SPIN_EDIT("SpinEdit", "SE"),
        STACK("Stack", "Stack"),
        START_MENU("StartMenu", "SM"),
        START_MENU_COMMAND("StartMenuCommand", "SMC"),
        START_MENU_GROUP("StartMenuGroup", "SMG"),
        START_MENU_SEPARATOR("StartMenuSeparator", "SMS"),
        STYLE("Style", "S"),
        STYLE_ATTRIBUTE("StyleAttribute", "SA"),
        STYLE_LIST("StyleList", "SL"),
        TABLE("Table", "Ta"),
        TABLE_ACTION("TableAction", "RA"),
        TABLE_ACTIONS("TableActions", "RAs"),
        TABLE_COLUMN("TableColumn", "TC"),
        TEXT_EDIT("TextEdit", "TxE"),
        TIME_EDIT("TimeEdit", "TiE"),
        TOOL_BAR("ToolBar", "TB"),
        TOOL_BAR_ITEM("ToolBarItem", "TBI"),
        TOOL_BAR_SEPARATOR("ToolBarSeparator", "TBS"),
        TOP_MENU("TopMenu", "TM"),
        TOP_MENU_COMMAND("TopMenuCommand", "TMC"),
        TOP_MENU_GROUP("TopMenuGroup", "TMG"),
        TOP_MENU_SEPARATOR("TopMenuSeparator", "TMS"),
        TREE_INFO("TreeInfo", "TIn"),
        TREE_ITEM("TreeItem", "TIt"),
        USER_INTERFACE("UserInterface", "UI"),
        V_BOX("VBox", "VB"),
        VALUE("Value", "V"),
        VALUE_LIST("ValueList", "VL"),
        WEB_COMPONENT("WebComponent","WC"),
        WINDOW("Window", "W"),
        XEDIT("XEdit", "XEdit");
        // @formatter:on

        private final String mDvmName;
        private final String mDvmAbbrev;
        /**
         * Filled once in the static block, after all constants exist, from both names and
         * abbreviations. UNKNOWN has neither, so it is reachable only as the fallback in
         * fromDvmName.
         */
        private static final HashMap<String, NodeType> mLookup = new HashMap<String, NodeType>();

        static {
            for (NodeType v : NodeType.values()) {
                if (v.mDvmName != null) {
                    mLookup.put(v.mDvmName, v);
                }
                if (v.mDvmAbbrev != null) {
                    mLookup.put(v.mDvmAbbrev, v);
                }
            }
        }

        NodeType(String dvmName, String dvmAbbrev) {
            this.mDvmName = dvmName;
            this.mDvmAbbrev = dvmAbbrev;
        }

        public final String getDvmName() {
            // UNKNOWN has no name, so it prints as "Unknown". That string is not in the lookup
            // table, but fromDvmName still maps it back to UNKNOWN through its fallback.
            return this.mDvmName == null ? "Unknown" : this.mDvmName;
        }

        public final String getDvmAbbrev() {
            // Falls back first to the full name, then to "Unknown", so the value written by
            // onSaveInstanceState is never null.
            return this.mDvmAbbrev != null ? this.mDvmAbbrev : this.mDvmName == null ? "Unknown" : this.mDvmName;
        }

        public static NodeType fromDvmName(String dvmName) {
            NodeType type = mLookup.get(dvmName);
            // Unrecognised or null names give UNKNOWN rather than null, so callers never get null,
            // and createNode then builds an UnknownNode.
            return type == null ? UNKNOWN : type;
        }

    }

    public enum Shift {
        // @formatter:off
        UNKNOWN (null),
        NONE ("none"),
        UP ("up"),
        DOWN ("down");
        // @formatter:on

        private String mDvmName;
        /**
         * Keyed by the name string; UNKNOWN's null name becomes HashMap's null key, so
         * fromDvmName(null) finds UNKNOWN in the table. The same applies to the similar enums
         * below.
         */
        private static final HashMap<String, Shift> mLookup = new HashMap<String, Shift>();

        static {
            for (Shift v : Shift.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        Shift(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static Shift fromDvmName(String dvmName) {
            Shift shift = mLookup.get(dvmName);
            if (shift == null) {
                shift = UNKNOWN;
                shift.setDvmName(dvmName);
            }
            return shift;
        }
    }

    public enum Color {
        /**
         * DEFAULT and BLACK share the same RGB string. BLACK is put into the RGB table later, so a
         * lookup by that value returns BLACK, while DEFAULT is reachable only by its empty name.
         */
        DEFAULT("", "#000000"),
        WHITE("white", "#ffffff"),
        BLACK("black", "#000000"),
        BLUE("blue", "#0000ff"),
        CYAN("cyan", "#00ffff"),
        DARKGRAY("darkgray", "#a9a9a9"),
        DARKBLUE("darkblue", "#00008b"),
        DARKCYAN("darkcyan", "#008b8b"),
        DARKMAGENTA("darkmagenta", "#8b008b"),
        DARKOLIVE("darkolive", "#505000"),
        DARKGREEN("darkgreen", "#006400"),
        DARKTEAL("darkteal", "#005050"),
        DARKRED("darkred", "#8b0000"),
        DARKORANGE("darkorange", "#ff8c00"),
        DARKYELLOW("darkyellow", "#aaaa00"),
        GREEN("green", "#008000"),
        GRAY("gray", "#808080"),
        LIGHTGRAY("lightgray", "#d3d3d3"),
        LIGHTBLUE("lightblue", "#add8e6"),
        LIGHTCYAN("lightcyan", "#e0ffff"),
        LIGHTMAGENTA("lightmagenta", "#ffc0ff"),
        LIGHTOLIVE("lightolive", "#aaaa44"),
        LIGHTGREEN("lightgreen", "#90ee90"),
        LIGHTTEAL("lightteal", "#33cccc"),
        LIGHTRED("lightred", "#ff8080"),
        LIGHTORANGE("lightorange", "#ffcc00"),
        LIGHTYELLOW("lightyellow", "#ffffe0"),
        MAGENTA("magenta", "#ff00ff"),
        OLIVE("olive", "#808000"),
        ORANGE("orange", "#ffa500"),
        RED("red", "#ff0000"),
        TEAL("teal", "#008080"),
        YELLOW("yellow", "#ffff00"),
        UNKNOWN(null, null);

        private final String mDvmName;
        public String mColorRGB;
        /**
         * Two tables: one from lower-case names and one from RGB strings. UNKNOWN's null name and
         * null RGB become the null key in each.
         */
        private final static HashMap<String, Color> mLookupNames = new HashMap<String, Color>();
        private final static HashMap<String, Color> mLookupRGB = new HashMap<String, Color>();
        static {
            for (Color v : Color.values()) {
                mLookupNames.put(v.getDvmName(), v);
                mLookupRGB.put(v.getColorRGB(), v);
            }
        }

        Color(String name, String value) {
            this.mDvmName = name;
            this.mColorRGB = value;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public String getColorRGB() {
            return this.mColorRGB;
        }

        public static Color fromDvmNameStrict(String dvmName) {
            // The input is lowercased, so "Red" and "RED" match, and a null input throws
            // NullPointerException. Entries absent from the table give null, which fromDvmName
            // handles.
            return mLookupNames.get(dvmName.toLowerCase(Locale.getDefault()));
        }

        public static Color fromRGBStrict(String RGBName) {
            return mLookupRGB.get(RGBName.toLowerCase(Locale.getDefault()));
        }

        /**
         * Tries the name table, then the RGB table, then accepts any other hex colour string as
         * UNKNOWN carrying that string as its RGB. Anything else gives BLACK, never null. For
         * example, "blue" gives BLUE, "#FF0000" gives RED through the RGB table, and "nonsense"
         * gives BLACK.
         */
        public static Color fromDvmName(String dvmName) {
            Color color = fromDvmNameStrict(dvmName);
            if (color == null) {
                color = fromRGBStrict(dvmName);
                if (color == null && ColorHelper.isHexColor(dvmName)) {
                    color = UNKNOWN;
                    color.mColorRGB = dvmName;
                }
            }
            return color != null ? color : BLACK;
        }

        public int getColorId() {
            // Parses the stored RGB string with Android's colour parser into a packed colour int.
            return android.graphics.Color.parseColor(getColorRGB());
        }

        public int getColorId(StyleHelper.From from) {
            switch (from) {
                case ATTRIBUTE:
                    // When the colour comes from an attribute, WHITE is drawn with the black
                    // value; every other case uses the colour's own RGB.
                    if (this == WHITE) {
                        return android.graphics.Color.parseColor("#000000");
                    }
                    break;
            }
            return android.graphics.Color.parseColor(getColorRGB());
        }
    }

    public enum FontSize {
        // @formatter:off
        DEFAULT     ("", 1f),
        XX_SMALL    ("xx-small", 0.6f),
        X_SMALL     ("x-small", 0.8f),
        SMALL       ("small", 0.9f),
        MEDIUM      ("medium", 1.1f),
        LARGE       ("large", 1.5f),
        X_LARGE     ("x-large", 2.0f),
        XX_LARGE    ("xx-large", 3.0f);
        // @formatter:on

        private final static HashMap<String, FontSize> mLookup = new HashMap<String, FontSize>();
        static {
            // Keyed by name only; there is no UNKNOWN constant, so unmatched names fall back to
            // DEFAULT in fromDvmName.
            for (FontSize v : FontSize.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private final String mDvmName;
        private final float mConstant;

        FontSize(String dvmName, float constant) {
            this.mDvmName = dvmName;
            this.mConstant = constant;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public float getConstant() {
            return mConstant;
        }

        public float getValue(Context context) {
            int textSize = ActivityHelper.getDefaultTextSize(context);
            // The result is the scale factor times the device's default text size. With a default
            // size of 16, LARGE gives 1.5 × 16 = 24 and SMALL gives 14.4.
            return mConstant * textSize;
        }

        public static FontSize fromDvmName(String dvmName) {
            FontSize font = mLookup.get(dvmName);
            if (font != null) {
                return font;
            }
            return DEFAULT;
        }

        public static FontSize fromValue(Context context, float value) {
            int textSize = ActivityHelper.getDefaultTextSize(context);
            for (FontSize font : FontSize.values()) {
                // The reverse of getValue, comparing ratios as exact floats. A value of 24 with a
                // default size of 16 gives 1.5, which matches LARGE. Any ratio that is not exactly
                // one of the scale factors, or a default size of 0, returns DEFAULT.
                if (value / textSize == font.getConstant()) {
                    return font;
                }
            }
            return DEFAULT;
        }
    }

    public enum Visibility {
        // @formatter:off
        UNKNOWN (null),
        VISIBLE ("0"),
        HIDDEN_BY_PROGRAM ("1"),
        HIDDEN_BY_USER ("2");
        // @formatter:on

        private static final HashMap<String, Visibility> mLookup = new HashMap<String, Visibility>();
        static {
            // Keyed by name strings, with UNKNOWN's null name as the null key, like the other name
            // enums in this class.
            for (Visibility v : Visibility.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        Visibility(String dvmName) {
            this.mDvmName = dvmName;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String dvmName) {
            this.mDvmName = dvmName;
        }

        public static Visibility fromDvmName(String dvmName) {
            Visibility visibility = mLookup.get(dvmName);
            if (visibility == null) {
                visibility = UNKNOWN;
                visibility.setDvmName(dvmName);
            }
            return visibility;
        }
    }

    public enum FontPitch {
        // @formatter:off
        UNKNOWN (null),
        DEFAULT ("default"),
        FIXED ("fixed"),
        VARIABLE ("variable");
        // @formatter:on

        private static final HashMap<String, FontPitch> mLookup = new HashMap<String, FontPitch>();
        static {
            for (FontPitch v : FontPitch.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        FontPitch(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static FontPitch fromDvmName(String dvmName) {
            FontPitch pitch = mLookup.get(dvmName);
            if (pitch == null) {
                pitch = UNKNOWN;
                pitch.setDvmName(dvmName);
            }
            return pitch;
        }
    }

    public enum SortType {
        // @formatter:off
        UNKNOWN (null),
        /**
         * NONE is looked up by an empty string, and UNKNOWN is used for names that match no
         * constant.
         */
        NONE ("") ,
        ASCENDING ("asc"),
        DESCENDING ("desc");
        // @formatter:on

        private static final HashMap<String, SortType> mLookup = new HashMap<String, SortType>();
        static {
            for (SortType v : SortType.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        SortType(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static SortType fromDvmName(String dvmName) {
            SortType type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    public enum RuntimeStatus {
        // @formatter:off
        UNKNOWN (null),
        INTERACTIVE ("interactive"),
        PROCESSING ("processing"),
        CHILD_START ("childstart");
        // @formatter:on

        private static final HashMap<String, RuntimeStatus> mLookup = new HashMap<String, RuntimeStatus>();
        static {
            for (RuntimeStatus v : RuntimeStatus.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        RuntimeStatus(String dvmName) {
            this.mDvmName = dvmName;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String dvmName) {
            this.mDvmName = dvmName;
        }

        public static RuntimeStatus fromDvmName(String dvmName) {
            RuntimeStatus runtimeStatus = mLookup.get(dvmName);
            if (runtimeStatus == null) {
                runtimeStatus = UNKNOWN;
                runtimeStatus.setDvmName(dvmName);
            }
            return runtimeStatus;
        }
    }

    public enum Spacing {
        // @formatter:off
        UNKNOWN (null),
        COMPACT ("compact"),
        NORMAL ("normal");
        // @formatter:on

        private static final HashMap<String, Spacing> mLookup = new HashMap<String, Spacing>();
        static {
            for (Spacing v : Spacing.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        Spacing(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static Spacing fromDvmName(String dvmName) {
            Spacing type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    public enum Stretch {
        // @formatter:off
        UNKNOWN (null),
        NONE ("none"),
        X ("x"),
        Y ("y"),
        BOTH ("both");
        // @formatter:on

        private static final HashMap<String, Stretch> mLookup = new HashMap<String, Stretch>();
        static {
            for (Stretch v : Stretch.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        Stretch(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static Stretch fromDvmName(String dvmName) {
            Stretch type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    public enum ScrollBars {
        // @formatter:off
        UNKNOWN (null),
        NONE ("none"),
        VERTICAL ("vertical"),
        HORIZONTAL ("horizontal"),
        BOTH ("both");
        // @formatter:on

        private static final HashMap<String, ScrollBars> mLookup = new HashMap<String, ScrollBars>();
        static {
            for (ScrollBars v : ScrollBars.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        ScrollBars(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static ScrollBars fromDvmName(String dvmName) {
            ScrollBars type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    public enum SizePolicy {
        // @formatter:off
        UNKNOWN (null),
        INITIAL ("initial"),
        FIXED ("fixed"),
        DYNAMIC ("dynamic");
        // @formatter:on

        private static final HashMap<String, SizePolicy> mLookup = new HashMap<String, SizePolicy>();
        static {
            for (SizePolicy v : SizePolicy.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        SizePolicy(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static SizePolicy fromDvmName(String dvmName) {
            SizePolicy type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    public enum ViewType {
        // @formatter:off
        UNKNOWN (null),
        SHOW_NEVER ("no"),
        SHOW_ALWAYS ("yes"),
        SHOW_IF_NO_EXPLICIT_VIEW ("auto");
        // @formatter:on

        private static final HashMap<String, ViewType> mLookup = new HashMap<String, ViewType>();
        static {
            for (ViewType v : ViewType.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        ViewType(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static ViewType fromDvmName(String dvmName) {
            ViewType type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    public enum UiMode {
        // @formatter:off
        UNKNOWN (null),
        DEFAULT ("default"),
        TRADITIONAL ("traditional");
        // @formatter:on

        private static final HashMap<String, UiMode> mLookup = new HashMap<String, UiMode>();
        static {
            for (UiMode v : UiMode.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        UiMode(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static UiMode fromDvmName(String dvmName) {
            UiMode type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    public enum DialogType {
        // @formatter:off
        UNKNOWN (null),
        NONE (""),
        INPUT ("Input"),
        CONSTRUCT ("Construct"),
        DISPLAY_ARRAY ("DisplayArray"),
        INPUT_ARRAY ("InputArray"),
        DIALOG ("Dialog");
        // @formatter:on

        private static final HashMap<String, DialogType> mLookup = new HashMap<String, DialogType>();
        static {
            for (DialogType v : DialogType.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        DialogType(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static DialogType fromDvmName(String dvmName) {
            DialogType type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    public enum AggregateType {
        // @formatter:off
        UNKNOWN (null),
        SUM ("sum"),
        AVERAGE ("avg"),
        MINIMUM ("min"),
        MAXIMUM ("max"),
        COUNT ("count"),
        PROGRAM ("program");
        // @formatter:on

        private static final HashMap<String, AggregateType> mLookup = new HashMap<String, AggregateType>();
        static {
            for (AggregateType v : AggregateType.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        AggregateType(String dvmName) {
            this.mDvmName = dvmName;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String dvmName) {
            this.mDvmName = dvmName;
        }

        public static AggregateType fromDvmName(String dvmName) {
            AggregateType type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    /**
     * Unlike its neighbours, this enum has no lookup table and no fromDvmName, so it maps only
     * from constant to name.
     */
    public enum SelectionMode {
        // @formatter:off
        UNKNOWN (null),
        NONE (""),
        SET ("set"),
        UNSET ("unset"),
        EXTEND ("exset");
        // @formatter:on

        private final String mDvmName;

        SelectionMode(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }
    }

    public enum DndOperation {
        // @formatter:off
        UNKNOWN (null),
        COPY ("copy"),
        MOVE ("move"),
        NONE ("none");
        // @formatter:on

        private static final HashMap<String, DndOperation> mLookup = new HashMap<String, DndOperation>();
        static {
            for (DndOperation v : DndOperation.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        DndOperation(String dvmName) {
            this.mDvmName = dvmName;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String dvmName) {
            this.mDvmName = dvmName;
        }

        public static DndOperation fromDvmName(String dvmName) {
            DndOperation dndOperation = mLookup.get(dvmName);
            if (dndOperation == null) {
                dndOperation = UNKNOWN;
                dndOperation.setDvmName(dvmName);
            }
            return dndOperation;
        }
    }

    public enum FieldOrder {
        // @formatter:off
        UNKNOWN (null),
        UNCONSTRAINED ("0"),
        CONSTRAINED ("1"),
        FORM ("2");
        // @formatter:on

        private static final HashMap<String, FieldOrder> mLookup = new HashMap<String, FieldOrder>();
        static {
            for (FieldOrder v : FieldOrder.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        FieldOrder(String dvmName) {
            this.mDvmName = dvmName;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String dvmName) {
            this.mDvmName = dvmName;
        }

        public static FieldOrder fromDvmName(String dvmName) {
            FieldOrder fieldOrder = mLookup.get(dvmName);
            if (fieldOrder == null) {
                fieldOrder = UNKNOWN;
                fieldOrder.setDvmName(dvmName);
            }
            return fieldOrder;
        }
    }

    public enum DndFeedback {
        // @formatter:off
        UNKNOWN (null),
        INSERT ("insert"),
        INSERT_AFTER ("insert_after"),
        SELECT ("select");
        // @formatter:on

        private static final HashMap<String, DndFeedback> mLookup = new HashMap<String, DndFeedback>();
        static {
            for (DndFeedback v : DndFeedback.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        DndFeedback(String dvmName) {
            this.mDvmName = dvmName;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String dvmName) {
            this.mDvmName = dvmName;
        }

        public static DndFeedback fromDvmName(String dvmName) {
            DndFeedback dndFeedback = mLookup.get(dvmName);
            if (dndFeedback == null) {
                dndFeedback = UNKNOWN;
                dndFeedback.setDvmName(dvmName);
            }
            return dndFeedback;
        }
    }

    public enum Orientation {
        // @formatter:off
        UNKNOWN (null),
        VERTICAL ("vertical"),
        HORIZONTAL ("horizontal");
        // @formatter:on

        private static final HashMap<String, Orientation> mLookup = new HashMap<String, Orientation>();
        static {
            for (Orientation v : Orientation.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        Orientation(String dvmName) {
            this.mDvmName = dvmName;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String dvmName) {
            this.mDvmName = dvmName;
        }

        public static Orientation fromDvmName(String dvmName) {
            Orientation orientation = mLookup.get(dvmName);
            if (orientation == null) {
                orientation = UNKNOWN;
                orientation.setDvmName(dvmName);
            }
            return orientation;
        }
    }

    public enum PrecisionType {
        // @formatter:off
        UNKNOWN,
        YEAR,
        MONTH,
        DAY,
        HOUR,
        MINUTE,
        SECOND,
        FRACTION;
        // @formatter:on
        public static PrecisionType fromDvmName(String dvmName) {
            // The name is uppercased with the default locale and compared with the constant names,
            // so "minute" gives MINUTE. A name with extra text, such as "FRACTION(3)", gives
            // UNKNOWN, which is why VariableType strips the brackets first.
            String dvmVariableName = dvmName.toUpperCase(Locale.getDefault());
            for (PrecisionType variableType : PrecisionType.values()) {
                if (dvmVariableName.equals(variableType.name())) {
                    return variableType;
                }
            }
            return PrecisionType.UNKNOWN;
        }
    }

    /**
     * Parses a declared variable type into a VarType, optional date qualifiers and optional
     * integer and decimal precision. Fields not found in the declaration keep UNKNOWN or -1.
     */
    public static class VariableType {

        private String mDvmName;
        private VarType mVarType = VarType.UNKNOWN;

        private PrecisionType mQual1 = PrecisionType.UNKNOWN;
        private PrecisionType mQual2 = PrecisionType.UNKNOWN;

        private int mIntegerPrecision = -1;
        private int mDecimalPrecision = -1;

        /**
         * Used when there is no declaration: empty name, UNKNOWN type and no precision.
         */
        public VariableType() {
            mVarType = VarType.UNKNOWN;
            mDvmName = "";
        }

        public VariableType(String dvmName) {
            // The stored name is uppercased with the default locale before matching, so getDvmName
            // returns the upper-case form. A null argument throws NullPointerException.
            this.mDvmName = dvmName.toUpperCase(Locale.getDefault());
            // The four patterns are tested on the whole string and the first that matches, in the
            // order below, decides the parse. Anything else leaves the type UNKNOWN.
            final boolean isYearOrDateTypeWithoutPrecision = mDvmName.matches("^(\\w+)$");
            final boolean hasIntegerPrecision = mDvmName.matches("^(\\w+\\(\\d+\\))$");
            final boolean isYearOrDateTypeWithPrecision = mDvmName.matches("^(\\w+\\s\\w+\\s\\w+\\s\\w+.*)$");
            final boolean hasIntegerAndDecimalPrecision = mDvmName.matches("^(\\w+\\(\\d+,\\d+\\))$");

            if (isYearOrDateTypeWithoutPrecision) {
                // A single word such as "INTEGER", "DATE" or "DATETIME" sets only the type;
                // qualifiers and precision keep their defaults.
                mVarType = VarType.fromDvmName(mDvmName);
                return;
            }

            if (hasIntegerPrecision) {
                // "CHAR(20)" splits on non-word characters into ["CHAR", "20"], because split
                // drops the trailing empty string after ')'. That gives type CHAR and integer
                // precision 20.
                final String[] splitPrecision = mDvmName.split("\\W");
                mVarType = VarType.fromDvmName(splitPrecision[0]);

                if (splitPrecision.length >= 2) {
                    mIntegerPrecision = Integer.parseInt(splitPrecision[1]);
                }
                return;
            }

            if (hasIntegerAndDecimalPrecision) {
                // "DECIMAL(10,2)" splits into ["DECIMAL", "10", "2"], giving integer precision 10
                // and decimal precision 2.
                final String[] splitPrecision = mDvmName.split("\\W");
                mVarType = VarType.fromDvmName(splitPrecision[0]);

                if (splitPrecision.length >= 2) {
                    mIntegerPrecision = Integer.parseInt(splitPrecision[1]);
                }

                if (splitPrecision.length == 3) {
                    mDecimalPrecision = Integer.parseInt(splitPrecision[2]);
                }
                return;
            }

            if (isYearOrDateTypeWithPrecision) {
                // Needs at least four space-separated words. "DATETIME YEAR TO SECOND" gives type
                // DATETIME, qualifier 1 YEAR and qualifier 2 SECOND. The third word is not
                // checked.
                final String[] splitDT = mDvmName.split(" ");
                mVarType = VarType.fromDvmName(splitDT[0]);

                mQual1 = PrecisionType.fromDvmName(splitDT[1]);
                // The fourth word may carry a bracketed precision. "FRACTION(3)" becomes "FRACTION
                // 3", split into ["FRACTION", "3"], which gives qualifier 2 FRACTION and integer
                // precision 3. A plain "SECOND" stays one piece and is parsed whole.
                String[] splitDT_Precision = splitDT[3].replace("(", " ").replace(")", "").split(" ");
                if (splitDT_Precision.length == 1) {
                    mQual2 = PrecisionType.fromDvmName(splitDT[3]);
                }
                else if (splitDT_Precision.length == 2) {
                    mQual2 = PrecisionType.fromDvmName(splitDT_Precision[0]);
                    mIntegerPrecision = Integer.valueOf(splitDT_Precision[1]);
                }
                return;
            }

            mVarType = VarType.UNKNOWN;
        }

        public PrecisionType getQual1() {
            return mQual1;
        }

        public PrecisionType getQual2() {
            return mQual2;
        }

        public int getIntegerPrecision() {
            return mIntegerPrecision;
        }

        public int getDecimalPrecision() {
            return mDecimalPrecision;
        }

        public VarType getVarType() {
            return mVarType;
        }

        public String getDvmName() {
            return mDvmName;
        }
    }

    public enum VarType {
        // @formatter:off
        UNKNOWN,
        CHAR,
        VARCHAR,
        STRING,
        DATE,
        DATETIME,
        INTERVAL,
        BIGINT,
        INTEGER,
        SMALLINT,
        TINYINT,
        FLOAT,
        SMALLFLOAT,
        DECIMAL,
        MONEY,
        BYTE,
        TEXT,
        BOOLEAN;
        // @formatter:on

        public static VarType fromDvmName(String dvmName) {
            // Same matching as PrecisionType.fromDvmName: uppercase with the default locale,
            // compare with the constant names, and return UNKNOWN when nothing matches.
            String dvmVariableName = dvmName.toUpperCase(Locale.getDefault());
            for (VarType variableType : VarType.values()) {
                if (dvmVariableName.equals(variableType.name())) {
                    return variableType;
                }
            }

            return VarType.UNKNOWN;
        }
    }

    public enum AccessoryType {
        // @formatter:off
        UNKNOWN (null),
        CHECKMARK ("checkmark"),
        DETAIL_BUTTON ("detailButton"),
        DISCLOSURE_INDICATOR ("disclosureIndicator");
        // @formatter:on

        private static final HashMap<String, AccessoryType> mLookup = new HashMap<String, AccessoryType>();
        static {
            for (AccessoryType v : AccessoryType.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        AccessoryType(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static AccessoryType fromDvmName(String dvmName) {
            AccessoryType type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    public enum KeyboardHint {
        // @formatter:off
        UNKNOWN ("unknown"),
        DEFAULT ("default"),
        NUMBER ("number"),
        PHONE ("phone"),
        EMAIL ("email"),
        URL ("url");
        // @formatter:on

        private static final HashMap<String, KeyboardHint> mLookup = new HashMap<String, KeyboardHint>();

        static {
            for (KeyboardHint v : KeyboardHint.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        KeyboardHint(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static KeyboardHint fromDvmName(String dvmName) {
            KeyboardHint type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    public enum TextJustify {
        // @formatter:off
        UNKNOWN (null),
        LEFT ("left"),
        CENTER ("center"),
        RIGHT ("right");
        // @formatter:on

        private static final HashMap<String, TextJustify> mLookup = new HashMap<String, TextJustify>();
        static {
            for (TextJustify v : TextJustify.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        TextJustify(String name) {
            this.mDvmName = name;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String name) {
            this.mDvmName = name;
        }

        public static TextJustify fromDvmName(String dvmName) {
            TextJustify type = mLookup.get(dvmName);
            if (type == null) {
                type = UNKNOWN;
                type.setDvmName(dvmName);
            }
            return type;
        }
    }

    public enum StylePseudoSelector {
        // @formatter:off
        UNKNOWN (null),
        /**
         * UNDEFINED gathers style attributes from style names without a ':' part. Only entries
         * under UNDEFINED take part in the longest-name fallback in getStyleAttributeString.
         */
        UNDEFINED (""),
        FOCUS ("focus"),
        QUERY ("query"),
        DISPLAY ("display"),
        INPUT ("input"),
        EVEN ("even"),
        ODD ("odd"),
        INACTIVE ("inactive"),
        ACTIVE ("active"),
        MESSAGE ("message"),
        ERROR ("error"),
        SUMMARY_LINE ("summaryLine");
        // @formatter:on

        private static final HashMap<String, StylePseudoSelector> mLookup = new HashMap<String, StylePseudoSelector>();
        static {
            // Entries come from the text after each ':' in a style name, matched exactly and with
            // case, so "Focus" does not match FOCUS and becomes UNKNOWN.
            for (StylePseudoSelector v : StylePseudoSelector.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        StylePseudoSelector(String dvmName) {
            this.mDvmName = dvmName;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String dvmName) {
            this.mDvmName = dvmName;
        }

        public static StylePseudoSelector fromDvmName(String dvmName) {
            StylePseudoSelector pseudoSelector = mLookup.get(dvmName);
            if (pseudoSelector == null) {
                pseudoSelector = UNKNOWN;
                pseudoSelector.setDvmName(dvmName);
            }
            return pseudoSelector;
        }
    }

    public enum WindowType {
        // @formatter:off
        UNKNOWN (null),
        NORMAL (""),
        LEFT ("left"),
        RIGHT ("right"),
        NAVIGATOR ("navigator"),
        POPUP ("popup");
        // @formatter:on

        private static final HashMap<String, WindowType> mLookup = new HashMap<String, WindowType>();
        static {
            for (WindowType v : WindowType.values()) {
                mLookup.put(v.getDvmName(), v);
            }
        }

        private String mDvmName;

        WindowType(String dvmName) {
            this.mDvmName = dvmName;
        }

        public String getDvmName() {
            return this.mDvmName;
        }

        public void setDvmName(String dvmName) {
            this.mDvmName = dvmName;
        }

        public static WindowType fromDvmName(String dvmName) {
            WindowType pseudoSelector = mLookup.get(dvmName);
            if (pseudoSelector == null) {
                pseudoSelector = UNKNOWN;
                pseudoSelector.setDvmName(dvmName);
            }
            return pseudoSelector;
        }
    }

    public enum AttributeType {
        // @formatter:off
        UNKNOWN (null, null),
        /**
         * Each constant pairs a full name with an abbreviation. Both go into the lookup table, and
         * onSaveInstanceState writes keys with getDvmAbbrev, so either form reads back to the same
         * constant.
         */
        ACCELERATOR_KEY1 ("acceleratorKey1", "aK1"),
        ACCELERATOR_KEY3 ("acceleratorKey3", "aK3"),
        ACCELERATOR_NAME ("acceleratorName", "aN"),
        ACCELERATOR_NAME2 ("acceleratorName2", "aN2"),
        ACCELERATOR_NAME3 ("acceleratorName3", "aN3"),
        ACCELERATOR_NAME4 ("acceleratorName4", "aN4"),
        ACCESSORY_TYPE ("accessoryType", "at"),
        ACTION ("action", "an"),
        ACTION_IMAGE ("actionImage", "actionImage"),
        ACTION_TEXT ("actionText", "actionText"),
        ACTION_ACTIVE ("actionActive", "aa"),
        ACTION_ID_REF ("actionIdRef", "actionIdRef"),
        ACTIVE ("active", "a"),
        AGGREGATE_TEXT ("aggregateText", "aTx"),
        AGGREGATE_TYPE ("aggregateType", "aTp"),
        AGGREGATE_VALUE ("aggregateValue", "aV"),
        ANCHOR ("anchor", "anc"),
        AUTO_NEXT ("autoNext", "auN"),
        AUTO_SCALE ("autoScale", "auS"),
        BLINK ("blink", "bl"),
        BOLD ("bold", "bo"),
        BORDER ("border", "bd"),
        BUFFER_SIZE ("bufferSize", "bS"),
        BUILD ("build", null),
        BUTTON_TEXT_HIDDEN ("buttonTextHidden", "bTH"),
        CENTURY ("century", "cent"),
        CHAR_LENGTH_SEMANTICS ("charLengthSemantics", null),
        CLASS_NAME ("className", "cN"),
        CLICKED_CANVAS_ITEM_ID ("clickedCanvasItemId", "cCII"),
        CLONE_COLUMNS ("cloneColumns", "clCol"),
        CLONE_COUNT ("cloneCount", "clCou"),
        COL_NAME ("colName", "colN"),
        COLOR ("color", "c"),
        COLOR_CONDITION ("colorCondition", null),
        COLUMN_COUNT ("columnCount", "colC"),
        COMMENT ("comment", "cm"),
        COMMENT_LINE ("commentLine", "cL"),
        COMMENT_LINE_HIDDEN ("commentLineHidden", "cLH"),
        COMPONENT_TYPE ("componentType", "cpT"),
        COMPRESS ("compress", null),
        COMPRESSION ("compression", null),
        CONFIG ("config", "cfg"),
        CONTAINER ("container", "cont"),
        CONTEXT_MENU ("contextMenu","cM"),
        COUNT ("count", "cnt"),
        CURRENT_COLUMN ("currentColumn", "cC"),
        CURRENT_PARENT_ROW ("currentParentRow", "cPR"),
        CURRENT_ROW ("currentRow", "cR"),
        CURRENT_WINDOW ("currentWindow", "cW"),
        CURSOR ("cursor", "cu"),
        CURSOR2 ("cursor2", "cu2"),
        DATA_TYPE ("dataType", "dtT"),
        DB_CENTURY ("dbCentury", "dbC"),
        DB_DATE ("dbDate", "dbD"),
        DECIMAL_SEPARATOR ("decimalSeparator", "dS"),
        DEFAULT_VALUE ("defaultValue", null),
        DEFAULT_VIEW ("defaultView", "dV"),
        DELIMITERS ("delimiters", "dlim"),
        DETAIL_ACTION ("detailAction", "detailAction"),
        DIALOG_EVENT_TYPE ("dialogEventType", "dET"),
        DIALOG_TYPE ("dialogType", "dT"),
        DIAMETER ("diameter", "dia"),
        DIM ("dim", null),
        DISCLOSURE_INDICATOR ("disclosureIndicator", "dI"),
        DIRTY ("dirty", null),
        DISABLED ("disabled", "d"),
        DND_ACCEPTED ("dndAccepted", "dnA"),
        DND_BUFFER ("dndBuffer", "dnB"),
        DND_CAN_COPY ("dndCanCopy", "dnCC"),
        DND_CAN_MOVE ("dndCanMove", "dnCM"),
        DND_FEEDBACK ("dndFeedback", "dnF"),
        DND_ID_REF ("dndIdRef", "dnIR"),
        DND_MIME_TYPES ("dndMimeTypes", "dnMT"),
        DND_OPERATION ("dndOperation", "dnO"),
        DND_REQUIRED_MIME_TYPE ("dndRequiredMimeType", "dnRMT"),
        DOUBLE_CLICK ("doubleClick", "dblC"),
        ENCAPSULATION ("encapsulation", null),
        ENCODING ("encoding", null),
        END_X ("endX", "eX"),
        END_Y ("endY", "eY"),
        ERROR_LINE ("errorLine", "eL"),
        EXEC ("exec", null),
        EXPANDED ("expanded", "ex"),
        EXPANDED_COLUMN ("expandedColumn", "exC"),
        EXTENT_DEGREES ("extentDegrees", "extDg"),
        FIELD_ID ("fieldId", "fId"),
        FIELD_ID_REF ("fieldIdRef", "fIdR"),
        FIELD_ORDER ("fieldOrder", "fO"),
        FIELD_SELECTION ("fieldSelection", "fS"),
        FILE_NAME ("fileName", null),
        FILETRANSFER ("filetransfer", null),
        FILL_COLOR ("fillColor", "fC"),
        FILTER ("filter", "filter"),
        FOCUS ("focus", "foc"),
        FOCUS_ON_FIELD ("focusOnField", "focusOnField"),
        FONT_PITCH ("fontPitch", "fP"),
        FORM_LINE ("formLine", "fL"),
        FORMAT ("format", "fmt"),
        GRID_CHILDREN_IN_PARENT ("gridChildrenInParent", "gCIP"),
        GRID_HEIGHT ("gridHeight", "gH"),
        GRID_WIDTH ("gridWidth", "gW"),
        HAS_CHILDREN ("hasChildren", "hC"),
        HEIGHT ("height", "h"),
        HELP_NUM ("helpNum", "hNm"),
        HIDDEN ("hidden", "hi"),
        HREF ("href", "href"),
        ID_COLUMN ("idColumn", "idC"),
        IMAGE ("image", "im"),
        IMAGE_COLLAPSED ("imageCollapsed", "imCp"),
        IMAGE_COLUMN ("imageColumn", "imCm"),
        IMAGE_EXPANDED ("imageExpanded", "imE"),
        IMAGE_LEAF ("imageLeaf", "imL"),
        INCLUDE ("include", "inc"),
        INITIALIZER ("initializer", null),
        INPUT_WRAP ("inputWrap", null),
        INTERFACE_VERSION ("interfaceVersion", null),
        IS_HOT_KEY ("isHotKey", "isHK"),
        IS_NODE_COLUMN ("isNodeColumn", "iNC"),
        IS_NULL ("isNull", "isN"),
        IS_PASSWORD ("isPassword", "isPw"),
        IS_SYSTEM ("isSystem", "isS"),
        IS_TREE ("isTree", "iT"),
        IS_TIMER ("isTimer", "isTimer"),
        JUSTIFY ("justify", "j"),
        KEYBOARD_HINT ("keyboardHint", "kh"),
        MAX_LENGTH ("maxLength", "mxL"),
        MENU_LINE ("menuLine", "menL"),
        MESSAGE_LINE ("messageLine", "msgL"),
        MIN_HEIGHT ("minHeight", "mnH"),
        MIN_WIDTH ("minWidth", "mnW"),
        MODULE_NAME ("moduleName", "modN"),
        MULTI_ROW_SELECTION ("multiRowSelection", "mRS"),
        NAME ("name", "n"),
        NO_ENTRY ("noEntry", "nE"),
        NO_FILTER ("noFilter", "noFilter"),
        NODE_ID_REF ("nodeIdRef", "nId"),
        NOT_NULL ("notNull", "nN"),
        NOT_EDITABLE ("notEditable", "notEditable"),
        NUM_ALIGN ("numAlign", "nA"),
        OFFSET ("offset", "off"),
        ORIENTATION ("orientation", "or"),
        PAGE_SIZE ("pageSize", "pgS"),
        PARAM_COUNT ("paramCount", "parC"),
        PARENT ("parent", "pa"),
        PARENT_ID_COLUMN ("parentIdColumn", "pIC"),
        PICTURE ("picture", "pic"),
        PLACEHOLDER ("placeholder", "ph"),
        POS_X ("posX", "pX"),
        POS_Y ("posY", "pY"),
        PROC_ID ("procId", null),
        PROC_ID_PARENT ("procIdParent", "procIdP"),
        PROC_ID_WAITING ("procIdWaiting", null),
        PROGRAM ("program", null),
        PROMPT_LINE ("promptLine", "prL"),
        PROTOCOL_VERSION ("protocolVersion", null),
        QUERY_EDITABLE("queryEditable", "quE"),
        REQUIRED ("required", "req"),
        RENDERING ("rendering", "rendering"),
        RETURN_COUNT ("returnCount", "retC"),
        REVERSE ("reverse", "r"),
        ROW ("row", null),
        ROW_BOUND ("rowBound", null),
        RUNTIME_STATUS ("runtimeStatus", "rtS"),
        RUNTIME_VERSION ("runtimeVersion", null),
        SAMPLE ("sample", "sam"),
        SCREEN_RECORD ("screenRecord", "sr"),
        SCROLL ("scroll", "scr"),
        SCROLL_BARS ("scrollBars", "scrB"),
        SELECTED ("selected", "seld"),
        SELECTION ("selection", "sel"),
        SHIFT ("shift", "sh"),
        SIZE ("size", "si"),
        SIZE_POLICY ("sizePolicy", "sP"),
        SORT_COLUMN ("sortColumn", "soC"),
        SORT_TYPE ("sortType", "soT"),
        SPACING ("spacing", "spac"),
        SPLITTER ("splitter", "spl"),
        SQL_DB_NAME ("sqlDbName", "sqD"),
        SQL_TAB_NAME ("sqlTabName", "sqT"),
        SQL_TYPE ("sqlType", "sqT"),
        START_DEGREES ("startDegrees","stD"),
        START_X ("startX", "sX"),
        START_Y ("startY", "sY"),
        STEP ("step", "st"),
        STEP_X ("stepX", "stX"),
        STEP_Y ("stepY", "stY"),
        STRETCH ("stretch", "str"),
        STYLE ("style", "s"),
        TAB_INDEX ("tabIndex", "tI"),
        TAB_INDEX_RT ("tabIndexRt", "tr"),
        TAB_NAME ("tabName", "tN"),
        TAG ("tag", "ta"),
        TEXT ("text", "t"),
        THOUSANDS_SEPARATOR ("thousandsSeparator", "thS"),
        TIMEOUT ("timeout", "ti"),
        TOUCHED ("touched", null),
        TTY_ATTR ("ttyAttr", "ttA"),
        TYPE ("type", "ty"),
        UI_MODE ("uiMode", "uiM"),
        UNDERLINE ("underline", "ul"),
        UNHIDABLE ("unhidable", "uh"),
        UNHIDABLE_COLUMNS ("unhidableColumns", "uhC"),
        UNMOVABLE ("unmovable", "unm"),
        UNMOVABLE_COLUMNS ("unmovableColumns", "unmC"),
        UNSIZABLE ("unsizable", "unsz"),
        UNSIZABLE_COLUMNS ("unsizableColumns", "unszC"),
        UNSORTABLE ("unsortable", "unso"),
        UNSORTABLE_COLUMNS ("unsortableColumns", "unsoC"),
        VALIDATE ("validate", "vd"),
        VALUE ("value", "v"),
        VALUE_CHECKED ("valueChecked", "vC"),
        VALUE_MAX ("valueMax", "vMax"),
        VALUE_MIN ("valueMin", "vMin"),
        VALUE_UNCHECKED ("valueUnchecked", "vU"),
        VAR_TYPE ("varType", "vt"),
        VERIFY ("verify", "vfy"),
        VERSION ("version", "vers"),
        VISIBLE_ID ("visibleId", "vI"),
        WAITING ("waiting", null),
        WANT_FIXED_PAGE_SIZE ("wantFixedPageSize", "wFP"),
        WANT_RETURNS ("wantReturns", "wR"),
        WANT_TABS ("wantTabs", "wT"),
        WIDTH ("width", "w"),
        WINDOW_STYLE ("windowStyle", "wS"),
        WINDOW_TYPE ("windowType", "wt"),
        XY_LIST ("xyList", "xyL"),
        FRONT_END_ID ("frontEndID", null);
        // @formatter:on

        private final String mDvmName;
        private final String mDvmAbbrev;
        /**
         * Filled after all constants exist. When two constants share a key, the one declared later
         * overwrites the earlier in the table.
         */
        private final static HashMap<String, AttributeType> mLookup = new HashMap<String, AttributeType>();
        static {
            for (AttributeType v : AttributeType.values()) {
                if (v.mDvmName != null) {
                    mLookup.put(v.mDvmName, v);
                }
                if (v.mDvmAbbrev != null) {
                    mLookup.put(v.mDvmAbbrev, v);
                }
            }
        }

        AttributeType(String name, String abbrev) {
            this.mDvmName = name;
            this.mDvmAbbrev = abbrev;
        }

        public final String getDvmName() {
            // The full name may be null only for UNKNOWN, which toXml and defaultToXml would then
            // write as a null attribute name.
            return this.mDvmName;
        }

        public final String getDvmAbbrev() {
            // Constants without an abbreviation, such as BUILD, fall back to their full name, so
            // the result is non-null for every constant except UNKNOWN.
            return this.mDvmAbbrev != null ? this.mDvmAbbrev : this.mDvmName;
        }

        public static AttributeType fromDvmName(String dvmName) {
            AttributeType type = mLookup.get(dvmName);
            // Unrecognised or null names give UNKNOWN rather than null, so callers can switch on
            // the result without a null check.
            return type == null ? UNKNOWN : type;
        }
    }
}
