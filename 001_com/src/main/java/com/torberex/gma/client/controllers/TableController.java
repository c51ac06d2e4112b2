/*
 * Binds a TableNode to a GeneroListView. The constructor builds the list view, makes this
 * controller its callback, puts the view in the parent layout and registers listeners. Node
 * attribute changes arrive in onSetAttribute and are turned into view updates. View events such as
 * page size, offset, row position and line height go back the other way, as ConfigureEvents or
 * node updates. Line controllers add and remove their views as child rows. mCurrentRowHighlited
 * keeps the last current row so its line can be un-highlighted when the current row is cleared.
 */
package com.torberex.gma.client.controllers;

import java.util.List;

import android.view.View;
import android.view.ViewParent;

import com.torberex.gma.client.model.AbstractLineController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.client.model.TableColumnNode;
import com.torberex.gma.client.model.TableNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.ValueListNode;
import com.torberex.gma.client.model.ValueNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.GeneroListView;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

/**
 * TableController module provides specific behavior for {@link TableNode}.
 */
public class TableController extends AbstractLineActionsContainerController implements IMultipleValuesContainerController,
        GeneroListView.Callback {

    // /////////////////////////////////////////
    // Members
    // /////////////////////////////////////////
    private final TableNode mTableNode;
    /**
     * Created in the constructor; every view-facing method in this class works on this instance.
     */
    private GeneroListView mGeneroListView;
    /**
     * Read and written only through the package-private getter and setter below; it starts as
     * View.GONE.
     */
    private int mDefaultPictureVisibility = View.GONE;
    /**
     * Absolute row index from the last CURRENT_ROW update, which still includes the offset; -1
     * means no current row. Before the first update it holds Java's default of 0.
     */
    private int mCurrentRowHighlited;

    // /////////////////////////////////////////
    // Constructors
    // /////////////////////////////////////////

    public TableController(final TableNode node) {
        // The order matters: the view must exist before the callback is set, and before it is
        // added to the parent and has listeners registered.
        super(node);
        Log.v("public TableController(node='", node, "')");

        mTableNode = node;
        mGeneroListView = new GeneroListView(getApplication().getActivity());
        // Setting the callback before the view is attached lets the view's callbacks, such as
        // onPageSizeChanged and onOffsetChanged, reach this controller.
        mGeneroListView.setCallback(this);
        addViewToParent(mTableNode, this, mGeneroListView);
        registerListeners(mTableNode, mGeneroListView);
    }

    // /////////////////////////////////////////
    // Overridden methods
    // /////////////////////////////////////////

    @Override
    public void onUpdateStyles(final AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");

        super.onUpdateStyles(stylePseudoSelectors);
        // Only the BACKGROUND style is applied here. An OK status applies the color, and any other
        // status restores the view's previous background.
        getStylesManager().apply(new OnStyleChangedListener() {
            @Override
            public void onBackgroundColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
                Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");

                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyBackgroundColor(mGeneroListView, colorId, from);
                } else {
                    StyleHelper.restoreBackgroundColor(mGeneroListView, from);
                }
            }
        }, mTableNode, mGeneroListView, StylesManager.Style.BACKGROUND);
    }

    @Override
    public TableNode getNode() {
        return mTableNode;
    }

    @Override
    public int getFirstVisiblePosition() {
        // A negative first visible position from the view is reported as 0.
        return Math.max(0, mGeneroListView.firstVisiblePosition());
    }

    @Override
    public GeneroListView getView() {
        return mGeneroListView;
    }

    @Override
    public boolean isViewHighlighted(final View view, final INode node) {
        // Looks up the line view of the node's current row; if there is none, no view is
        // highlighted.
        final View current = mGeneroListView.getLineAtPosition(mTableNode.getAuiCurrentRow());

        if (current != null) {
            if (current == view) {
                return shouldHighlightCurrentRow();
            }

            // Walks up from the given view and stops at the list view, so any widget nested inside
            // the current line also counts as highlighted.
            for (ViewParent parent = view.getParent(); (parent != null) && (parent != mGeneroListView); parent = parent.getParent()) {

                if (parent == current) {
                    return shouldHighlightCurrentRow();
                }
            }
        }
        return false;
    }

    @Override
    protected final String getNodeValue() {
        return null;
    }

    /**
     * Return the view of specific cell
     * 
     * @param widgetId Must be "Table_TableItem"
     * @param subPartId Column name and row index separated by an underscore
     * @return View of the cell, or null if not found
     */
    @Override
    public View getView(final String widgetId, final String subPartId) {

        // Check if the widget id designates a table item
        if (!(widgetId.equals("Table_TableItem"))) {
            Log.e("[CLIENT][CONTROLLER] Table node get view can only handle TableItem sub part");
            return getView();
        }
        // For example, "name_3" gives column "name" and row 3. The split is made at the last
        // underscore, so a column name may itself contain underscores. A non-numeric row index makes
        // parseInt throw.
        String[] rowIdMap = subPartId.split("_(?=[^_]*$)");
        // A sub part with no underscore, such as "name", splits into one element and is rejected
        // here.
        if (rowIdMap.length != 2) {
            Log.e("[CLIENT][CONTROLLER] Sub parts should have a length of 2");
            return null;
        }
        // Find column by colName
        final String colName = rowIdMap[0];

        List<TableColumnNode> colNodes = mTableNode.getChildren(TableColumnNode.class);
        for (TableColumnNode colNode : colNodes) {
            if (colNode.getAuiColName().equals(colName)) {
                // column found
                ValueListNode valuesNode = colNode.getFirstChild(ValueListNode.class);
                // Parsed only after a column name matches. For "name_3" the index is 3, and it is
                // used only if the column has at least 4 values.
                final int idx = Integer.parseInt(rowIdMap[1]);
                if ((valuesNode != null) && (idx < valuesNode.getChildCount())) {
                    ValueNode valueNode = valuesNode.getChild(ValueNode.class, idx);
                    return valueNode.getController().getViewForValueNode(valueNode);
                }
            }
        }
        return null;
    }

    @Override
    public void onLineControllerAdded(int index, AbstractLineController lineController) {
        Log.v("public void onLineControllerAdded(index='", index, "', lineController='", lineController, "')");

        // Swipe to delete is enabled only when the table offers an action named "delete".
        IMenuActionNode deleteNode = mTableNode.getActionNode("delete");
        if (deleteNode != null) {
            lineController.enableSwipeToDelete(deleteNode);
        }
        // The line is refreshed before its view is added as a row of the list.
        lineController.invalidate();
        mGeneroListView.addView(lineController.getView());
    }

    @Override
    public void onLineControllerRemoved(AbstractLineController lineController) {
        Log.v("public void onLineControllerRemoved(lineController='", lineController, "')");

        mGeneroListView.removeView(lineController.getView());
    }

    @Override
    public void onSetAttribute(AbstractNode.AttributeType attrType) {
        Log.v("public void onSetAttribute(attributeType='", attrType, "')");

        switch (attrType) {
            case ACTIVE:

                final boolean active = mTableNode.isAuiActive();
                // Enabling follows the node's active state, and the filter menu item is refreshed
                // afterwards.
                mGeneroListView.setEnabled(active);
                // refresh menu item 'filter'
                postInvalidateFilterMenuItem(mGeneroListView);
                break;
            case CURRENT_ROW:
                // A current row other than -1 runs the pending line action, but only while this
                // table holds focus.
                int currentRow = mTableNode.getAuiCurrentRow();
                getView().setCurrentRow(currentRow);

                if (currentRow != -1) {
                    if (isFocused()) {
                        tryToExecuteTableLineAction(currentRow);
                    }
                } else if ((mCurrentRowHighlited != -1) && (mCurrentRowHighlited >= mTableNode.getAuiOffset())) {
                    changeHighLightLineController(mCurrentRowHighlited - mTableNode.getAuiOffset(), false);
                }
                // Stored even when it is -1, so a later clear does not un-highlight the same line
                // twice.
                mCurrentRowHighlited = currentRow;
                break;
            case SIZE:
                mGeneroListView.setSize(mTableNode.getAuiSize());
                mGeneroListView.invalidateLayout();
                break;
            case OFFSET:
                mGeneroListView.scrollToOffset(mTableNode.getAuiOffset());
                break;
            // The line count comes from the node's height when one is set, and otherwise from its
            // page size.
            case WANT_FIXED_PAGE_SIZE:
                mGeneroListView.setHasAuiWantFixedPageSize(mTableNode.hasAuiWantFixedPageSize());

                if (mTableNode.hasAuiHeight()) {
                    mGeneroListView.setLinesCount(mTableNode.getAuiHeight().getValue());
                } else {
                    mGeneroListView.setLinesCount(mTableNode.getAuiPageSize());
                }
                mGeneroListView.invalidateLayout();
                // no break is intended
            case PAGE_SIZE:
                mGeneroListView.invalidateLayout();
                mGeneroListView.scrollToOffset(mTableNode.getAuiOffset());
                break;
            case NO_FILTER:
                // refresh menu item 'filter'
                invalidateFilterMenuItem();
                break;
            case DOUBLE_CLICK:
                // Hides the double-click action's menu item permanently; onRemoved makes it
                // visible again.
                setDoubleClickActionVisibility(false);
                break;
            case FOCUS_ON_FIELD:
                // A table with focusOnField set raises an application error that names the table
                // type and the unsupported attribute.
                if (mTableNode.isAuiFocusOnField()) {
                    Log.d("[CLIENT][CONTROLLER] Close the application which has a table with the unsupported attribute focusOnField");
                    getApplication().raiseError(
                            getActivity().getString(
                                    R.string.application_has_been_closed_because,
                                    String.format(getActivity().getString(R.string.node_attribute_not_supported), mTableNode.getType().getDvmName(),
                                            AbstractNode.AttributeType.FOCUS_ON_FIELD.getDvmName())));
                }
                break;
                
            case HIDDEN:
                // Any hidden value other than VISIBLE removes the view from layout with GONE.
                mGeneroListView.setVisibility(mTableNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:
        }
    }

    @Override
    public void onPageSizeChanged(int pageSize) {
        Log.v("public void onPageSizeChanged(pageSize='", pageSize, "')");

        // The buffer is always the page size plus five: a page size of 10 asks for a buffer of 15.
        // Each attribute is sent only if it differs from the node's current value, and no event is
        // fired when neither differs.
        int bufferSize = pageSize + 5;
        final ConfigureEvent conf = new ConfigureEvent(mTableNode);

        if (pageSize != mTableNode.getAuiPageSize()) {
            conf.add(AbstractNode.AttributeType.PAGE_SIZE, Integer.toString(pageSize));
        }

        if (bufferSize != mTableNode.getAuiBufferSize()) {
            conf.add(AbstractNode.AttributeType.BUFFER_SIZE, Integer.toString(bufferSize));
        }

        if (conf.getAttributes().size() > 0) {
            conf.fire();
        }
    }

    @Override
    public void onOffsetChanged(int offset) {
        Log.v("public void onOffsetChanged(offset='", offset, "')");

        // A request is sent only when the view's offset differs from the node's, so the node's own
        // offset echoed back by the view sends nothing.
        if (offset != mTableNode.getAuiOffset()) {
            new ConfigureEvent(mTableNode).add(AbstractNode.AttributeType.OFFSET, Integer.toString(offset)).fireUniq();
        }
    }

    private void changeHighLightLineController(int currentRowPosition, boolean setHighLight) {
        Log.v("private void changeHighLightLineController(currentRowPosition='", currentRowPosition, "', highlighted='", setHighLight, "')");

        List<?> controllers = mTableNode.getLineControllers();
        // Positions past the last line controller are ignored.
        if (currentRowPosition < controllers.size()) {
            ((AbstractLineController) controllers.get(currentRowPosition)).highlight(setHighLight);
        }
    }

    @Override
    public void onCurrentRowPositionChanged(int newPosition, boolean highlighted) {
        Log.v("public void onCurrentRowPositionChanged(currentRowPosition='", newPosition, "', highlighted='", highlighted, "')");
        changeHighLightLineController(newPosition, highlighted);
    }

    @Override
    public void onLineHeightChanged(int lineHeight) {
        Log.v("public void onLineHeightChanged(lineHeight='", lineHeight, "')");
        // The measured line height becomes the grid's minimum height.
        mTableNode.setGridMinimumHeight(lineHeight);
    }

    @Override
    public void registerDialogTouchedListener() {
        Log.v("public void registerDialogTouchedListener()");

    }

    @Override
    public void onRemoved() {
        Log.v("public void onRemoved()");

        // Base cleanup runs first, then the double-click item hidden by DOUBLE_CLICK is restored,
        // then the list view is detached.
        super.onRemoved();
        setDoubleClickActionVisibility(true);
        removeViewFromParent(mTableNode, mGeneroListView);
    }

    /**
     * Always "fullscreen", whatever the node's attributes.
     */
    public String getDisplayType() {
        return "fullscreen";
    }

    @Override
    protected final String getWidgetValue() {
        return null;
    }

    int getDefaultPictureVisibility() {
        return mDefaultPictureVisibility;
    }

    void setDefaultPictureVisibility(final int visibility) {
        Log.v("public void setDefaultPictureVisibility(visibility='", visibility, "')");

        mDefaultPictureVisibility = visibility;
    }

    private boolean isFocused() {
        // True only when the enclosing UserInterfaceNode reports this table as its focused node.
        return mTableNode.getAncestor(UserInterfaceNode.class).getFocusedNode() == mTableNode;
    }

    private void setDoubleClickActionVisibility(boolean visible) {
        Log.v("protected void setDoubleClickActionVisibility(visible='", visible, "')");

        // The action is looked up by the table's doubleClick attribute. It is changed only when
        // its controller is an AbstractActionController.
        IMenuActionNode doubleActionMenu = mTableNode.getActionNode(mTableNode.getAuiDoubleClick());

        if ((doubleActionMenu != null) && (doubleActionMenu.getController() instanceof AbstractActionController)) {
            ((AbstractActionController) doubleActionMenu.getController()).setItemVisiblePermanently(visible);
        }
    }

    @Override
    void tryToExecuteTableLineAction(int row) {
        Log.v("public void tryToExecuteTableLineAction(position='", row, "')");

        switch (getLineAction()) {
        case ROWBOUND_MENU_BUTTON:
            // Line controllers are indexed relative to the offset: row 7 with offset 5 uses the
            // controller at index 2.
            TableColumnLineController lineController = (TableColumnLineController) mTableNode.getLineControllers().get(row - mTableNode.getAuiOffset());
            lineController.initAndShowPopupMenu();
            break;
        default:
        }
        // The base behavior runs for every line action, after the popup menu has been shown.
        super.tryToExecuteTableLineAction(row);
    }

    void onRowBoundMenuButtonClicked(AbstractNode node, int position) {
        Log.v("public void onRowBoundButtonClicked(position='", position, "')");

        // The line action is set before either branch. If the row is already current, it runs now.
        // Otherwise selectRow is called, and the CURRENT_ROW branch of onSetAttribute then runs
        // the same action for a focused table.
        setLineAction(LineAction.ROWBOUND_MENU_BUTTON);

        if (mTableNode.getAuiCurrentRow() == position) {
            tryToExecuteTableLineAction(position);
        } else {
            selectRow(node, position);
        }
    }

    @Override
    public int getGridExtraWidth() {
        // Tables add no extra width or height to the grid size.
        return 0;
    }

    @Override
    public int getGridExtraHeight() {
        return 0;
    }

}
