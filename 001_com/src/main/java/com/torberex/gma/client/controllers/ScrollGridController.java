/*
 * Binds a scroll grid node to a GeneroListView, which is created here, given this controller as
 * its callback and added to the parent layout. Attribute changes on the node (active, size, page
 * size, offset, current row, filter, hidden) are pushed into the list view by onSetAttribute. Page
 * size, offset, current row and line height changes reported back by the list view are sent to the
 * node as ConfigureEvents or applied as line highlights. Line controllers add and remove their
 * views in the list as they come and go, and mCurrentRowHighlited remembers the last current row
 * so its line can be unhighlighted when the row becomes -1.
 */
package com.torberex.gma.client.controllers;

import android.view.View;
import android.view.ViewParent;

import com.torberex.gma.client.model.AbstractLineController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.client.model.MatrixNode;
import com.torberex.gma.client.model.ScrollGridNode;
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

import java.util.List;

public class ScrollGridController extends AbstractLineActionsContainerController implements IMultipleValuesContainerController,
  GeneroListView.Callback
{
  private final ScrollGridNode     mScrollGridNode;
  private final GeneroListView     mGeneroListView;
  /**
   * Last current row handled by the CURRENT_ROW case, or -1 for none; it starts at 0 by Java
   * default and is used to unhighlight the previous line when the current row is cleared.
   */
  private int                      mCurrentRowHighlited;

  public ScrollGridController(ScrollGridNode node)
  {
    super(node);
    Log.v("public ScrollGridController(node='", node, "')");
    mScrollGridNode = node;
    mGeneroListView = new GeneroListView(getActivity());
    // The list view reports page size, offset, current row position and line height changes back
    // through the Callback methods below.
    mGeneroListView.setCallback(this);
    mGeneroListView.enableNestedScrolling(false);

    addViewToParent(mScrollGridNode, this, mGeneroListView);
  }

  @Override
  protected String getNodeValue()
  {
    // The grid holds no single value itself, so both the node value and the widget value are null.
    return null;
  }

  @Override
  protected String getWidgetValue()
  {
    return null;
  }

  @Override
  public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors)
  {
    Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
    super.onUpdateStyles(stylePseudoSelectors);

    OnStyleChangedListener onStyleChangedListener = new OnStyleChangedListener()
    {
      @Override
      public void onBackgroundColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from)
      {
        Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
        if(status == StylesManager.Status.OK)
        {
          StyleHelper.applyBackgroundColor(mGeneroListView, colorId, from);
        }
        else
        {
          StyleHelper.restoreBackgroundColor(mGeneroListView, from);
        }
      }
    };
    // Only the background style is applied to the list view; a status other than OK restores the
    // view's background instead of applying a color.
    getStylesManager().apply(onStyleChangedListener, mScrollGridNode, mGeneroListView, StylesManager.Style.BACKGROUND);
  }

  @Override
  public int getFirstVisiblePosition()
  {
    // A negative first visible position from the view is reported as 0.
    return Math.max(0, mGeneroListView.firstVisiblePosition());
  }

  @Override
  public GeneroListView getView()
  {
    return mGeneroListView;
  }

  @Override
  public boolean isViewHighlighted(View view, INode node)
  {
    // True only if the current row has a line view, the highlight rule allows it and the view is
    // nested inside that line view. Outside a matrix shouldHighlightCurrentRow decides; inside one
    // shouldHighlightCurrentCell decides, and when focus is on a field the matrix must also have a
    // current row other than -1.
    int row = mScrollGridNode.getAuiCurrentRow();
    View currentRowView = mGeneroListView.getLineAtPosition(row);
    boolean isHighLighted = currentRowView != null;
    if(isHighLighted)
    {
      MatrixNode matrixNode = node.getAncestor(MatrixNode.class);
      boolean isMatrixNode = matrixNode != null;
      if(!isMatrixNode)
      {
        isHighLighted = shouldHighlightCurrentRow();
      }
      else
      {
        isHighLighted &= shouldHighlightCurrentCell();
        //check if it is on one input
        if(mScrollGridNode.isFocusOnField())
        {
          //check if it is on the right line
          isHighLighted &= matrixNode.getAuiCurrentRow() != -1;
        }
      }
    }

    // Check if the view is contained in the current row view.
    if(isHighLighted)
    {
      // The walk stops at the list view or at the root, so a view outside the current line returns
      // false.
      ViewParent parent = view.getParent();
      while(parent != null && parent != mGeneroListView)
      {
        // If one of the view parents is current row, then return true
        if(parent == currentRowView)
        {
          return true;
        }
        parent = parent.getParent();
      }
    }

    return false;
  }

  @Override
  public ScrollGridNode getNode()
  {
    return mScrollGridNode;
  }

  @Override
  public View getView(String colName, String subParts)
  {
    // subParts has the form column_index, e.g. "city_2" selects the matrix whose column name is
    // city and its third value node; "a_b_1" splits into three parts and returns null.
    String[] parts = subParts.split("_");
    if(parts.length != 2)
    {
      Log.e("[CLIENT][CONTROLLER] Sub parts should have a length of 2");
      return null;
    }

    List<MatrixNode> lineNodes = mScrollGridNode.getChildren(MatrixNode.class);
    for(MatrixNode currentRow : lineNodes)
    {
      if(currentRow.getAuiColName().equals(parts[0]))
      {
        ValueListNode matrixValuesNode = currentRow.getFirstChild(ValueListNode.class);
        int index = Integer.parseInt(parts[1]);
        // An index at or past the value count, or a matrix without a value list, makes that matrix
        // yield nothing and the search continues.
        if(matrixValuesNode != null && index < matrixValuesNode.getChildCount())
        {
          ValueNode matrixValueNode = matrixValuesNode.getChild(ValueNode.class, index);

          return matrixValueNode.getController().getViewForValueNode(matrixValueNode);
        }
      }
    }

    return null;
  }

  @Override
  public void onSetAttribute(final AbstractNode.AttributeType attributeType)
  {
    Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
    switch(attributeType)
    {
      case ACTIVE:
        // Enabling follows the node's active flag, and the filter menu item is refreshed so it
        // reflects the new state.
        mGeneroListView.setEnabled(mScrollGridNode.isAuiActive());
        postInvalidateFilterMenuItem(mGeneroListView);
        break;

      case SIZE:
        mGeneroListView.setSize(mScrollGridNode.getAuiSize());
        break;

      case PAGE_SIZE:
        // The layout is invalidated before scrolling so the offset is applied with the new page
        // size.
        mGeneroListView.invalidateLayout();
        mGeneroListView.scrollToOffset(mScrollGridNode.getAuiOffset());
        break;

      case OFFSET:
        mGeneroListView.scrollToOffset(mScrollGridNode.getAuiOffset());
        break;

      case CURRENT_ROW:
        int currentRow = mScrollGridNode.getAuiCurrentRow();
        getView().setCurrentRow(currentRow);
        if(currentRow != -1)
        {
          // Perform the table line action only when the grid has the focus.
          if(isFocused())
          {
            tryToExecuteTableLineAction(currentRow);
          }
        }
        else
        {
          if(mCurrentRowHighlited != -1)
          {
            changeHighLightLineController(mCurrentRowHighlited, false);
          }
        }
        mCurrentRowHighlited = currentRow;
        break;

      case NO_FILTER:
        invalidateFilterMenuItem();
        break;

      case HIDDEN:
        // Any visibility other than VISIBLE hides the grid with GONE, so it takes no layout space.
        getView().setVisibility(mScrollGridNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE ? View.VISIBLE : View.GONE);
        break;

      default:
        break;
    }
  }

  @Override
  public void onLineControllerAdded(int index, AbstractLineController abstractLineController)
  {
    Log.v("public void onLineControllerAdded(position='", index, "', lineController='", abstractLineController, "')");
    // Swipe-to-delete is offered on each line only when the node has a "delete" action.
    IMenuActionNode menuActionNode = mScrollGridNode.getActionNode("delete");
    if(menuActionNode != null)
    {
      abstractLineController.enableSwipeToDelete(menuActionNode);
    }

    // Invalidate so that all styles are applied.
    abstractLineController.invalidate();

    mGeneroListView.addView(abstractLineController.getView());
    // A layout pass is requested after each add or remove so the list re-measures its lines.
    mGeneroListView.requestLayout();
  }

  @Override
  public void onLineControllerRemoved(AbstractLineController abstractLineController)
  {
    Log.v("public void onLineControllerRemoved(lineController='", abstractLineController, "')");
    mGeneroListView.removeView(abstractLineController.getView());
    mGeneroListView.requestLayout();
  }

  private boolean isFocused()
  {
    // The grid counts as focused when the focused node of its enclosing user interface node is the
    // grid itself or any of its descendants.
    AbstractNode hierarchicalFocusedNode = mScrollGridNode.getAncestor(UserInterfaceNode.class).getFocusedNode();

    return hierarchicalFocusedNode == mScrollGridNode || mScrollGridNode.hasChildRecursively(hierarchicalFocusedNode);
  }

  @Override
  public void onPageSizeChanged(int pageSize)
  {
    Log.v("public void onPageSizeChanged(pageSize='", pageSize, "')");
    // The buffer size is the page size plus 5
    int bufferSize = pageSize + 5;

    // Only attributes that differ from the node are added; e.g. page size 10 with node page size
    // 10 and buffer size 12 sends only BUFFER_SIZE 15, and if both already match nothing is fired.
    ConfigureEvent configureEvent = new ConfigureEvent(mScrollGridNode);
    if(pageSize != mScrollGridNode.getAuiPageSize())
    {
      configureEvent.add(AbstractNode.AttributeType.PAGE_SIZE, Integer.toString(pageSize));
    }
    if(bufferSize != mScrollGridNode.getAuiBufferSize())
    {
      configureEvent.add(AbstractNode.AttributeType.BUFFER_SIZE, Integer.toString(bufferSize));
    }

    // Do not send events without any attributes.
    if(configureEvent.getAttributes().size() > 0)
    {
      configureEvent.fire();
    }
  }

  @Override
  public void onOffsetChanged(int offset)
  {
    Log.v("public void onOffsetChanged(offset='", offset, "')");
    // An offset equal to the node's is not sent, so scrolling back to the known offset causes no
    // event.
    if(offset != mScrollGridNode.getAuiOffset())
    {
      ConfigureEvent configureEvent = new ConfigureEvent(mScrollGridNode);
      configureEvent.add(AbstractNode.AttributeType.OFFSET, Integer.toString(offset));
      configureEvent.fireUniq();
    }
  }

  /**
   * Highlights or unhighlights the line controller at the given position in the node's list of
   * line controllers.
   */
  private void changeHighLightLineController(int lineRowPosition, boolean highLight)
  {
    Log.v("private void changeHighLightLineController(currentRowPosition='", lineRowPosition, "', highlighted='", highLight, "')");
    // If GridLineController are not yet created, they should not be highlighted
    if(lineRowPosition < mScrollGridNode.getLineControllers().size())
    {
      ((AbstractLineController)mScrollGridNode.getLineControllers().get(lineRowPosition)).highlight(highLight);
    }
  }

  @Override
  public void onCurrentRowPositionChanged(int position, boolean hasFocus)
  {
    Log.v("public void onCurrentRowPositionChanged(currentRowPosition='", position, "', highlighted='", hasFocus, "')");
    // The highlight of the reported line follows whether the list has focus.
    changeHighLightLineController(position, hasFocus);
  }

  @Override
  public void onLineHeightChanged(int height)
  {
    Log.v("public void onLineHeightChanged(lineHeight='", height, "')");
    // The list view's line height becomes the node's minimum grid height.
    mScrollGridNode.setGridMinimumHeight(height);
  }

  @Override
  public void onRemoved()
  {
    Log.v("public void onRemoved()");
    super.onRemoved();
    // The list view is detached from its parent after the base removal.
    removeViewFromParent(mScrollGridNode, mGeneroListView);
  }

  @Override
  public int getGridExtraWidth()
  {
    // Both dimensions are added in pixels and rounded once, e.g. 8.5 + 16.5 gives 25.
    return Math.round(getActivity().getResources().getDimension(R.dimen.base_padding) +
      getActivity().getResources().getDimension(R.dimen.activity_horizontal_margin));
  }

  @Override
  public int getGridExtraHeight()
  {
    // Sum of base padding and the group top and bottom margins in pixels, rounded once after
    // adding.
    return Math.round(getActivity().getResources().getDimension(R.dimen.base_padding) +
      getActivity().getResources().getDimension(R.dimen.group_margin_top) +
      getActivity().getResources().getDimension(R.dimen.group_margin_bottom));
  }

  @Override
  public void registerDialogTouchedListener(){
    // Only logs; the grid registers no dialog-touched listener.
    Log.v("public void registerDialogTouchedListener()");
  }

}
