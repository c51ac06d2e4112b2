/*
 * Builds one row of a scroll grid as a swipeable card. The row holds the line's grid of fields and
 * a strip of buttons for row-bound actions. The constructor inflates the row, puts the grid into
 * its frame, and installs an intercept listener that feeds every touch to a gesture detector. Taps
 * and long presses on the row are reported to the scroll grid controller together with the matrix
 * node that was touched and the row number. invalidate makes each field read-only and gives it a
 * touch listener that records which field's matrix was pressed. The intercept listener and the
 * field listeners share mTouchedMatrixNode and mValueNodeHasBeenTouched. Attribute and style
 * changes are passed on to the controllers kept in getValueNodesDecorationControllers.
 */
package com.torberex.gma.client.controllers;

import android.support.v7.widget.CardView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torberex.gma.client.model.AbstractDecorationNode;
import com.torberex.gma.client.model.AbstractMultipleValuesContainerNode;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.MatrixNode;
import com.torberex.gma.client.model.ScrollGridNode;
import com.torberex.gma.client.model.TableActionNode;
import com.torberex.gma.client.model.ValueNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.widgets.GeneroGridLayout;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

import thirdparty.com.daimajia.swipe.SwipeLayout;

/**
 * Line controller used for matrices (scroll grids).
 */
public class MatrixLineController extends AbstractMatrixLineController {
    /**
     * Root view of the row. Swiping stays disabled until enableSwipeToDelete is called.
     */
    private final SwipeLayout mSwipeLayout;
    private final CardView mCardView;

    private final ViewGroup mRowBoundActionButtonsContainer;
    private final ScrollGridNode mScrollGridNode;

    private final GestureDetector mGestureDetector;
    /**
     * Set by a field's touch listener on ACTION_DOWN. It stops the intercept listener from
     * replacing the field's matrix with the line's own, and the intercept listener clears it after
     * each event.
     */
    private boolean mValueNodeHasBeenTouched = false;
    /**
     * Matrix node reported with the next tap or long press. It stays null until the first touch,
     * and the gesture callbacks skip reporting while it is null.
     */
    private MatrixNode mTouchedMatrixNode;

    public MatrixLineController(final ValueNode valueNode) {
        super(valueNode);
        Log.v("public MatrixLineController(valueNode='", valueNode, "')");
        mScrollGridNode = valueNode.getAncestor(ScrollGridNode.class);

        final ScrollGridController scrollGridController = mScrollGridNode.getController();

        final GeneroGridLayout genContainer = getGeneroContainer().getGridLayout();

        mSwipeLayout = createEmptyView(valueNode, scrollGridController.getView());
        // The tag lets code holding only the view find this controller.
        mSwipeLayout.setTag(R.id.multiple_values_view_controller, this);
        mSwipeLayout.addSwipeListener(this);
        mSwipeLayout.setSwipeEnabled(false);

        final FrameLayout parent = (FrameLayout) mSwipeLayout.findViewById(R.id.gmaWidgetMatrixLineGeneroGridContainer);
        // Index 0 places the grid beneath any views the layout already has in this frame. It fills
        // the width and wraps its height.
        parent.addView(genContainer, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        mCardView = (CardView) mSwipeLayout.findViewById(R.id.gmaWidgetMatrixLineCardView);

        mRowBoundActionButtonsContainer = (LinearLayout) mSwipeLayout.findViewById(R.id.gmaWidgetLineRowboundActionButtonsContainer);

        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.v("public boolean onSingleTapUp(ev='", e, "')");
                if (mTouchedMatrixNode != null) {
                    scrollGridController.onItemClicked(mTouchedMatrixNode, getRowNumberFromIndex());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.v("public void onLongPress(ev='", e, "')");
                if (mTouchedMatrixNode != null) {
                    scrollGridController.onItemLongClicked(mTouchedMatrixNode, getRowNumberFromIndex());
                }
                super.onLongPress(e);
            }
        });
        genContainer.setOnInterceptTouchEventListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.v("public boolean onTouch(v='", view, "', event='", event, "')");
                // Forward the event to the gesture detector without consuming it
                view.performClick();
                // Without a field touch, the touch is credited to the matrix containing the line's
                // creation value node.
                if (!mValueNodeHasBeenTouched) {
                    mTouchedMatrixNode = valueNode.getAncestor(MatrixNode.class);
                }
                mGestureDetector.onTouchEvent(event);
                mValueNodeHasBeenTouched = false;
                // Returning false does not intercept, so the fields still receive the event.
                return false;
            }
        });
        setRootLayout(mSwipeLayout);
    }

    /**
     * Inflate the empty View and returns it.
     *
     * @param node
     *            node of the widget to create.
     * @param parentView
     *            Layout to inflate.
     * @return SwipeLayout empty loaded view to be filled with elements
     */
    private static SwipeLayout createEmptyView(AbstractNode node, ViewGroup parentView) {
        Log.v("public SwipeLayout createEmptyView(node='", node, "', parentView='", parentView, "')");
        LayoutInflater layoutInflater = node.getApplication().getActivity().getLayoutInflater();
        // Passing the parent with attach false gives the layout the parent's layout params but
        // leaves adding it to the caller.
        SwipeLayout swipeLayout = (SwipeLayout) layoutInflater.inflate(R.layout.gma_widget_matrix_line, parentView, false);
        return swipeLayout;
    }

    @Override
    public SwipeLayout getView() {
        return mSwipeLayout;
    }

    @Override
    public void onSetAttribute(AbstractNode node, final AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(node='", node, "', attributeType='", attributeType, "')");
        // Each branch forwards the change to the decoration controllers of the affected value
        // nodes. IDecorationController gets the value node as well; other controllers get only the
        // attribute type. Value nodes without a built controller are skipped.
        if (node instanceof ValueNode) { // attribute for the value node
            final ValueNode valueNode = (ValueNode) node;
            AbstractController abstractController = getValueNodesDecorationControllers().get(valueNode);
            if (abstractController != null) {
                if (abstractController instanceof IDecorationController) {
                    ((IDecorationController) abstractController).onSetAttribute(valueNode, attributeType);
                }
                else {
                    abstractController.onSetAttribute(attributeType);
                }
            }
        }
        else if (node instanceof AbstractDecorationNode) { // if the attribute is for a decoration node
            // A decoration change can affect every field, so it is applied to every value node
            // under the enclosing matrix.
            final MatrixNode matrixNode = node.getAncestor(MatrixNode.class);

            for (ValueNode valueNode : matrixNode.getChildrenRecursively(ValueNode.class)) {
                AbstractController abstractController = getValueNodesDecorationControllers().get(valueNode);
                if (abstractController != null) { // we check that the AUT was build
                    if (abstractController instanceof IDecorationController) {
                        ((IDecorationController) abstractController).onSetAttribute(valueNode, attributeType);
                    }
                    else {
                        abstractController.onSetAttribute(attributeType);
                    }
                }
            }
        }
        else if (node instanceof MatrixNode) {// to set attribute to all the decorated field
            for (ValueNode valueNode : node.getChildrenRecursively(ValueNode.class)) {
                AbstractController abstractController = getValueNodesDecorationControllers().get(valueNode);
                if (abstractController != null) {
                    if (abstractController instanceof IDecorationController) {
                        ((IDecorationController) abstractController).onSetAttribute(valueNode, attributeType);
                    }
                    else {
                        abstractController.onSetAttribute(attributeType);
                    }
                }
            }
            switch (attributeType) {
                case CURRENT_ROW:
                    // The grid's current row is moved and the line restyled only while focus is on
                    // a field; otherwise CURRENT_ROW only reaches the field controllers.
                    if (mScrollGridNode.isFocusOnField()) {
                        final ScrollGridController scrollGridController = mScrollGridNode.getController();
                        scrollGridController.getView().setCurrentRow(mScrollGridNode.getAuiCurrentRow());
                        onUpdateStyles();
                    }
                    break;
                default:
                    break;
            }
        }
        else {
            // this case shouldn't be encoutered. If happen add the proper handler.
            throw new UnsupportedOperationException("Matrix line controller set attribute only handle value and matrix" + //$NON-NLS-1$
                " nodes set attributes"); //$NON-NLS-1$
        }
    }

    @Override
    public void onUpdateStyles(final ValueNode valueNode) {
        Log.v("public void onUpdateStyles(valueNode='", valueNode, "')");
        // Posting to the grid layout defers the restyle until the layout's message queue runs it.
        // The value node must still be mapped to a controller at that point.
        getGeneroContainer().getGridLayout().post(new Runnable() {

            @Override
            public void run() {
                ((AbstractController) getValueNodesDecorationControllers().get(valueNode)).onUpdateStyles();
            }
        });
    }

    @Override
    public void invalidate() {
        Log.v("public void invalidate()");
        for (final ValueNode keyValueNode : getValueNodesDecorationControllers().keySet()) {
            AbstractController abstractController = getValueNodesDecorationControllers().get(keyValueNode);
            // Fields in a line are shown read-only. The listener installed next returns true for
            // every event, so the field views never act on touches themselves.
            abstractController.defineViewReadOnly();
            abstractController.resetViewState();
            abstractController.getView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    Log.v("public boolean onTouch(v='", view, "', event='", event, "')");
                    // Only ACTION_DOWN records the touched matrix and sets the flag. The row's
                    // gesture detector turns the stream into a tap or long press.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.performClick();
                        mTouchedMatrixNode = keyValueNode.getAncestor(MatrixNode.class);
                        mValueNodeHasBeenTouched = true;
                    }
                    return true;
                }
            });
        }
        // Row buttons are rebuilt on each invalidate, so changes to the actions' text, visibility
        // or active state show up.
        invalidateRowBoundActions();
    }

    private void invalidateRowBoundActions() {
        Log.v("private void invalidateRowBoundActions()");
        // Row bound action buttons
        final AbstractMultipleValuesContainerNode multipleValueContainerNode = (AbstractMultipleValuesContainerNode) getCreationNode()
            .getAncestor(AbstractMultipleValuesContainerNode.class);
        final Iterable<TableActionNode> rowBoundActionNodes = multipleValueContainerNode.getRowBoundActions();
        final ViewGroup rowBoundsActionButtonsContainer = getRowboundActionsContainer();
        // Removes the old buttons first, so repeated calls don't stack duplicates.
        rowBoundsActionButtonsContainer.removeAllViews();

        // The container is shown whenever any row-bound action exists, even if every one is
        // skipped below. In that case it is visible but empty.
        if (rowBoundActionNodes.iterator().hasNext()) {
            rowBoundsActionButtonsContainer.setVisibility(View.VISIBLE);
            Button rowBoundButton;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (final TableActionNode tableAction : rowBoundActionNodes) {

                if (tableAction.hasAuiHidden() && tableAction.getAuiHidden() != AbstractNode.Visibility.VISIBLE) {
                    continue;
                }
                // Actions named "delete" never get a button.
                if (tableAction.getAuiName().equals("delete")) {
                    continue;
                }
                rowBoundButton = (Button) inflater.inflate(R.layout.gma_widget_button_borderless, rowBoundsActionButtonsContainer, false);
                // Falls back to the action's name when it has no text.
                rowBoundButton.setText(tableAction.hasAuiText() ? tableAction.getAuiText() : tableAction.getAuiName());
                rowBoundButton.setEnabled(tableAction.isAuiActive());
                rowBoundButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.v("public void onClick(v='", v, "')");
                        // The row number is read at click time, not when the button is created.
                        multipleValueContainerNode.getController().onRowBoundButtonClicked(multipleValueContainerNode, getRowNumberFromIndex(),
                            tableAction);
                    }
                });
                // Inserting at index 0 reverses the order. Actions [X, Y, Z] end up as children Z,
                // Y, X.
                rowBoundsActionButtonsContainer.addView(rowBoundButton, 0);
            }
        }
        else {
            rowBoundsActionButtonsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View getViewForValueNode(ValueNode valueNode) {
        return ((AbstractController) getValueNodesDecorationControllers().get(valueNode)).getView();
    }

    @Override
    protected String getNodeValue() {
        // A line has no single value of its own, so both value getters return null.
        return null;
    }

    @Override
    protected String getWidgetValue() {
        return null;
    }

    @Override
    public void onUpdateStyles(AbstractNode.StylePseudoSelector... styleList) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", styleList, "')");
        super.onUpdateStyles(styleList);
        // Only the background style of the scroll grid node is applied, and only to the card. A
        // status other than OK restores the card's previous background for that pseudo-selector.
        getStylesManager().apply(new OnStyleChangedListener() {

            @Override
            public void onBackgroundColorChanged(StylesManager.Status status, int color, StyleHelper.From pseudoSelector) {
                Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", color, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyBackgroundColor(mCardView, color, pseudoSelector);
                }
                else {
                    StyleHelper.restoreBackgroundColor(mCardView, pseudoSelector);
                }
            }
        }, mScrollGridNode, mCardView, StylesManager.Style.BACKGROUND);
    }

    @Override
    public void highlight(boolean highlightOn) {
        Log.v("public void highlight(highlight='", highlightOn, "')");
        // Every field is restyled on each call. The line itself is restyled only when the
        // highlight state changes. For example, highlight(true) on an unhighlighted line restyles
        // it and records true, and a second highlight(true) restyles only the fields.
        for (ValueNode valueNode : getValueNodesDecorationControllers().keySet()) {
            AbstractController abstractController = getValueNodesDecorationControllers().get(valueNode);
            abstractController.onUpdateStyles();
        }

        if (highlightOn != isHighlighted()) {
            onUpdateStyles();
            setIsHighlighted(highlightOn);
        }
    }

    @Override
    public void enableSwipeToDelete(IMenuActionNode menuActionNode) {
        Log.v("public void enableSwipeToDelete(enable='", menuActionNode, "')");
        super.enableSwipeToDelete(menuActionNode);
        // Turns on swiping for this row. The action node itself is handled by the superclass.
        mSwipeLayout.setSwipeEnabled(true);
    }

    @Override
    public ViewGroup getRowboundActionsContainer() {
        return mRowBoundActionButtonsContainer;
    }

    @Override
    public int getGridExtraHeight() {
        // The row adds no extra height or width beyond its grid.
        return 0;
    }

    @Override
    public int getGridExtraWidth() {
        return 0;
    }

    @Override
    public void registerDialogTouchedListener() {
        Log.v("public void registerDialogTouchedListener()");
        // Not used in MatrixLineController
    }

    @Override
    public void enableRowBoundActions(final boolean enableSwipeToDelete) {
        Log.v("public void enableRowBoundActions(enable='", enableSwipeToDelete, "')");
        // Nothing to be done here
    }
}
