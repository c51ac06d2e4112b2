/*
 * Tracks a tap on a row of a list or table container as a pending line action (single tap,
 * row-bound button or row deletion) and fires the matching action event once that row is the
 * current row and the container has focus. Row taps send a CURRENT_ROW configure event, and when
 * the container is not focused they first call sendFocusRequest. That request flushes any modified
 * field value, switches window if needed and reports the current row and scroll offset. When
 * gaining focus, the controller runs any pending action and rebuilds the optional action-bar
 * filter item. Text typed into that filter's edit field is sent back as FILTER configure events.
 */
package com.torberex.gma.client.controllers;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torberex.gma.client.ActionBarManager;
import com.torberex.gma.client.model.AbstractMultipleValuesContainerNode;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IActionNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.client.model.TableActionNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.GeneroListView;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.graphics.GeneroIconicsDrawable;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

public abstract class AbstractLineActionsContainerController extends AbstractFocusableController
{
  /**
   * The kind of row tap waiting to be executed; NONE means nothing is pending.
   * tryToExecuteTableLineAction fires SINGLE_TAP, ROWBOUND_BUTTON and ROW_DELETION; any other
   * value falls to the default branch and only clears the pending state.
   */
  public enum LineAction
  {
    NONE,
    SINGLE_TAP,
    ROWBOUND_BUTTON,
    ROWBOUND_MENU_BUTTON,
    ROW_DELETION
  }

  private static final String HIGHLIGHT_CURRENT_ROW_STYLE    = "highlightCurrentRow";
  private static final String HIGHLIGHT_CURRENT_CELL_STYLE   = "highlightCurrentCell";
  private static final String REDUCE_FILTER                  = "reduceFilter";

  /**
   * The same id is passed when adding and when removing the left static menu item, so both calls
   * refer to one filter entry per container node.
   */
  private static final int    FILTER_MENU_ITEM_ID            = -1;
  private static final int    FILTER_ACTION                  = 0;

  /**
   * Both flags are read once in the constructor, with defaults of false for row highlighting and
   * true for the filter item, so later changes to these style attributes are not picked up.
   */
  private final boolean       mHighlightCurrentRow;
  private final boolean       mReduceFilter;

  private final AbstractMultipleValuesContainerNode mMultipleValuesContainerNode;
  /**
   * Set by each tap handler before any event is sent and reset to NONE at the end of every
   * tryToExecuteTableLineAction call, so a pending action fires at most once.
   */
  private LineAction mDelayedLineAction       = LineAction.NONE;
  /**
   * Null until invalidateFilterMenuItem creates the item, and set back to null there when the
   * filter is disabled or not reduced.
   */
  private MenuItem   mFilterMenuItem          = null;

  /**
   * Extra data for the pending action; for ROWBOUND_BUTTON it holds the tapped TableActionNode,
   * otherwise it is null.
   */
  private Object     mDelayedLineActionObject;

  AbstractLineActionsContainerController(AbstractMultipleValuesContainerNode multipleValuesContainerNode)
  {
    super(multipleValuesContainerNode);

    Log.v("public AbstractLineActionsContainerController(multipleValuesContainerNode='", multipleValuesContainerNode, "')");

    mMultipleValuesContainerNode = multipleValuesContainerNode;
    mHighlightCurrentRow         = mMultipleValuesContainerNode.getStyleAttributeBool(HIGHLIGHT_CURRENT_ROW_STYLE, false);
    mReduceFilter                = mMultipleValuesContainerNode.getStyleAttributeBool(REDUCE_FILTER, true);
  }

  void setLineAction(LineAction lineAction)
  {
    Log.v("public void setLineAction(lineAction='", lineAction, "')");

    // The one-argument form always clears the action object.
    setLineAction(lineAction, null);
  }

  void setLineAction(LineAction lineAction, Object lineActionObject)
  {
    mDelayedLineAction = lineAction;
    mDelayedLineActionObject = lineActionObject;
  }

  LineAction getLineAction()
  {
    return mDelayedLineAction;
  }

  Object getLineActionObject()
  {
    return mDelayedLineActionObject;
  }

  /**
   * Consumes the pending line action; position is only logged, and the row acted on is whatever
   * the node treats as current.
   */
  void tryToExecuteTableLineAction(final int position)
  {
    Log.v("public void tryToExecuteTableLineAction(position='", position, "')");

    // Read before the switch because the final reset clears the field before the posted
    // ROWBOUND_BUTTON runnable runs, so the runnable must capture its own copy.
    final Object actionObject = getLineActionObject();

    switch (getLineAction())
    {
      case SINGLE_TAP:
      {
        ActionEvent actionEvent = new ActionEvent(mMultipleValuesContainerNode);
        actionEvent.fire();

        // After firing the action, asks the enclosing window's split view, when one exists, to
        // trigger its implicit left action.
        WindowSplitViewController splitViewController = mMultipleValuesContainerNode.getAncestor(WindowNode.class).getSplitViewController();
        if (splitViewController != null)
        {
          splitViewController.triggerImplicitLeftAction();
        }
        break;
      }

      case ROWBOUND_BUTTON:
        // The row-bound action is fired from a runnable posted to the view.
        getView().post(new Runnable()
        {
          @Override
          public void run()
          {
            WindowNode windowNode = mMultipleValuesContainerNode.getAncestor(WindowNode.class);
            // Fires only if the stored object is a TableActionNode and the container still has a
            // window ancestor by the time the runnable runs.
            if (actionObject instanceof TableActionNode && windowNode != null)
            {
              ActionEvent actionEvent = new ActionEvent((IActionNode) actionObject);
              actionEvent.fire();
            }
          }
        });
        break;

      case ROW_DELETION:
        // When the container has no "delete" action node, a deletion tap just clears the pending
        // state.
        IMenuActionNode deleteAction = mMultipleValuesContainerNode.getActionNode("delete");

        if (deleteAction != null)
        {
          ActionEvent actionEvent = new ActionEvent(deleteAction);
          actionEvent.fire();
        }
        break;

      default:
        break;
    }

    setLineAction(LineAction.NONE);
  }

  /**
   * Sends the row position as a decimal string on the given row node, e.g. rowPosition 3 gives
   * CURRENT_ROW "3".
   */
  public void selectRow(AbstractNode currentRowNode, int rowPosition)
  {
    Log.v("public void selectRow(currentRowNode='", currentRowNode, "', rowPosition='", rowPosition, "')");

    ConfigureEvent configureEvent = new ConfigureEvent(currentRowNode);
    configureEvent.add(AbstractNode.AttributeType.CURRENT_ROW, Integer.toString(rowPosition));
    configureEvent.fire();
  }

  /**
   * A tap on the row that is already current fires the single-tap action at once. A tap on another
   * row leaves it pending for a later tryToExecuteTableLineAction call, such as the one made from
   * onFocusedChanged. The row is selected in both cases.
   */
  void onItemClicked(AbstractNode child, int position)
  {
    Log.v("public void onItemClicked(position='", position, "')");

    setLineAction(LineAction.SINGLE_TAP);

    if (!mMultipleValuesContainerNode.isFocused())
    {
      sendFocusRequest(mMultipleValuesContainerNode, 0);
    }

    if (mMultipleValuesContainerNode.getAuiCurrentRow() == position)
    {
      tryToExecuteTableLineAction(position);
    }

    selectRow(child, position);
  }

  /**
   * A long press records no line action; it only focuses the container and selects the row when it
   * differs.
   */
  void onItemLongClicked(AbstractNode child, int position)
  {
    Log.v("public boolean onItemLongClicked(position='", position, "')");

    if (!mMultipleValuesContainerNode.isFocused())
    {
      sendFocusRequest(mMultipleValuesContainerNode, 0);
    }

    if (mMultipleValuesContainerNode.getAuiCurrentRow() != position)
    {
      selectRow(child, position);
    }
  }

  /**
   * When the container is unfocused, focus is requested and the row is selected if it differs; the
   * pending deletion then runs from onFocusedChanged.
   */
  public void onDeleteButtonClicked(AbstractNode child, int position)
  {
    Log.v("public void onDeleteButtonClicked(position='", position, "')");

    setLineAction(LineAction.ROW_DELETION);

    // When the container already has focus, the deletion runs at once if the row is current;
    // otherwise the row is selected and the deletion stays pending.
    if (mMultipleValuesContainerNode.isFocused())
    {
      if (mMultipleValuesContainerNode.getAuiCurrentRow() == position)
      {
        tryToExecuteTableLineAction(position);
      }
      else
      {
        selectRow(child, position);
      }
    }
    else
    {
      sendFocusRequest(mMultipleValuesContainerNode, 0);

      if (mMultipleValuesContainerNode.getAuiCurrentRow() != position)
      {
        selectRow(child, position);
      }
    }
  }

  /**
   * The tapped action node is stored with the pending action so the posted runnable can fire it.
   */
  void onRowBoundButtonClicked(AbstractNode child, int position, TableActionNode tableAction)
  {
    Log.v("public void onRowBoundButtonClicked(position='", position, "')");

    setLineAction(LineAction.ROWBOUND_BUTTON, tableAction);

    if (!mMultipleValuesContainerNode.isFocused())
    {
      sendFocusRequest(mMultipleValuesContainerNode, 0);
    }

    if (mMultipleValuesContainerNode.getAuiCurrentRow() == position)
    {
      tryToExecuteTableLineAction(position);
    }
    else
    {
      selectRow(child, position);
    }
  }

  public abstract int getFirstVisiblePosition();
  @Override
  public abstract GeneroListView getView();

  public abstract boolean isViewHighlighted(View view, INode node);

  boolean shouldHighlightCurrentRow()
  {
    Log.v("public boolean shouldHighlightCurrentRow()");

    return mHighlightCurrentRow;
  }

  /**
   * Unlike the row flag, this is read on every call and defaults to whether the node reports focus
   * on a field.
   */
  boolean shouldHighlightCurrentCell()
  {
    Log.v("public boolean shouldHighlightCurrentCell()");

    return mMultipleValuesContainerNode.getStyleAttributeBool(HIGHLIGHT_CURRENT_CELL_STYLE, mMultipleValuesContainerNode.isFocusOnField());
  }

  private boolean shouldReduceFilter()
  {
    Log.v("public boolean shouldDisableFilter()");

    return mReduceFilter;
  }

  /**
   * Sends the whole current filter text, not a delta, so each edit replaces the previous filter.
   */
  private void updateFilter(String filter)
  {
    Log.v("private void updateFilter(filter='", filter, "')");

    ConfigureEvent configureEvent = new ConfigureEvent(mMultipleValuesContainerNode);
    configureEvent.add(AbstractNode.AttributeType.FILTER, filter);
    configureEvent.fire();
  }

  /**
   * Requires invalidateFilterMenuItem to have created the filter item, because mFilterMenuItem and
   * its action view are used without null checks. Setting the text triggers the attached watcher,
   * which sends the filter.
   */
  public void typeInFilter(KeyEvent keyEvent)
  {
    Log.v("public void typeInFilter(keyEvent='", keyEvent, "')");

    View filterView = mFilterMenuItem.getActionView();
    EditText editText = filterView.findViewById(R.id.filter_edit);
    editText.setText(keyEvent.getCharacters());
  }

  @Override
  public void onFocusedChanged(boolean polarity)
  {
    super.onFocusedChanged(polarity);

    Log.v("public void onFocused(polarity='", polarity, "')");

    // Only gaining focus does extra work. It is posted to the DVM input handler, so the filter
    // refresh and the pending action run after this callback returns.
    if (polarity)
    {
      getApplication().getDvmInputHandler().post(new Runnable()
      {
        @Override
        public void run()
        {
          if (mMultipleValuesContainerNode.isFilterEnabled())
          {
            invalidateFilterMenuItem();
          }

          // When focused, run any pending line action on the current row.
          tryToExecuteTableLineAction(mMultipleValuesContainerNode.getAuiCurrentRow());
        }
      });
    }
  }

  /**
   * Removes the filter entry from the activity menu by its item id; the field itself is not
   * cleared here.
   */
  @Override
  public void onRemoved()
  {
    Log.v("public void onRemoved()");

    if (mFilterMenuItem != null)
    {
      getActivity().getMenu().removeItem(mFilterMenuItem.getItemId());
    }
  }

  public boolean isFilterExpanded()
  {
    return mFilterMenuItem != null && mFilterMenuItem.isActionViewExpanded();
  }

  /**
   * Does nothing when the filter is disabled, no item exists or it is already expanded.
   */
  public void expandFilter() {
      Log.v("public void expandFilter()");
      if (mMultipleValuesContainerNode.isFilterEnabled() && mFilterMenuItem != null && !mFilterMenuItem.isActionViewExpanded()) {
          mFilterMenuItem.expandActionView();
      }
  }

  /**
   * The filter item is shown only while the container is active and its window can display
   * actions.
   */
  void refreshActionsVisibility() {
      Log.v("public void refreshActionsVisibility()");
      if (mFilterMenuItem != null) {
          boolean visible = mMultipleValuesContainerNode.isAuiActive() &&
                  mMultipleValuesContainerNode.getAncestor(WindowNode.class).canDisplayActions();
          mFilterMenuItem.setVisible(visible);
      }
  }

  /**
   * Defers the rebuild to the list view's message queue instead of running it inside the caller.
   */
  void postInvalidateFilterMenuItem(GeneroListView listView) {
      listView.post(new Runnable() {
          @Override
          public void run() {
              invalidateFilterMenuItem();
          }
      });
  }

  /**
   * Creates or reuses the filter menu item when filtering is enabled and reduced. It then syncs
   * the edit text with the node's filter, refreshes visibility and drops the item when filtering
   * no longer applies. It is safe to call repeatedly: setup that runs once is guarded by
   * hasBeenCreated, and the listeners are replaced on every call.
   */
  void invalidateFilterMenuItem() {

    Log.v("public void invalidateFilterMenuItem()");

    boolean filterEnabled = mMultipleValuesContainerNode.isFilterEnabled();
    final boolean reduceFilter    = shouldReduceFilter();

    if (filterEnabled && reduceFilter)
    {
      ActionBarManager actionBarManager = getApplication().getActionBarManager();
      ActionBarManager.StaticMenuItem staticMenuItem = actionBarManager.addOrGetLeftStaticMenuItem(mMultipleValuesContainerNode, FILTER_MENU_ITEM_ID, FILTER_ACTION, "");

      mFilterMenuItem = staticMenuItem.getMenuItem();

      // Icon, titles and action view are set only when the item was just created; a reused item
      // keeps its earlier setup.
      if (staticMenuItem.hasBeenCreated())
      {
        int tint = getActivity().getResources().getColor(R.color.action_bar_text);
        float size = getActivity().getResources().getDimension(R.dimen.menu_icon_size);
        IconicsDrawable drawable = new GeneroIconicsDrawable(getActivity()).icon(MaterialDesignIconic.Icon.gmi_filter_list).color(tint);
        drawable.sizeDp(Math.round(size));
        mFilterMenuItem.setIcon(drawable);
        mFilterMenuItem.setTitleCondensed("Filter");
        mFilterMenuItem.setTitle("Filter");
        // MenuItem.setContentDescription exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
          mFilterMenuItem.setContentDescription("Filter");
        }
        mFilterMenuItem.setActionView(R.layout.gma_widget_filter);
      }

      View filterView = mFilterMenuItem.getActionView();
      final EditText editText = filterView.findViewById(R.id.filter_edit);
      // Keeps the soft keyboard out of full-screen extract mode so the list stays visible while
      // typing a filter.
      editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

      final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

      MenuItemCompat.setOnActionExpandListener(mFilterMenuItem, new MenuItemCompat.OnActionExpandListener()
      {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item)
        {
          Log.v("public boolean onMenuItemActionExpand(item='", item, "')");

          editText.requestFocus();
          editText.setCursorVisible(true);
          if (inputMethodManager != null)
          {
            // Expanding focuses the edit field and forces the keyboard open; collapsing clears
            // focus and hides it again.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
          }
          return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item)
        {
          Log.v("public boolean onMenuItemActionCollapse(item='", item, "')");

          editText.clearFocus();
          if (inputMethodManager != null)
          {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
          }
          return true;
        }
      });

      TextWatcher filterTextWatcher = new TextWatcher()
      {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
          Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count, "', after='", after, "')");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
          Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before, "', count='", count, "')");
        }

        @Override
        public void afterTextChanged(Editable s)
        {
          Log.v("public void afterTextChanged(s='", s, "')");

          updateFilter(s.toString());
        }
      };

      // The previous watcher is kept in a view tag, so removing it first leaves exactly one
      // watcher attached after each call.
      editText.removeTextChangedListener((TextWatcher)editText.getTag(R.id.lines_container_filter_watcher));

      // Runs before the new watcher is attached, so setText below does not echo the node's own
      // filter back as an event. The edit text wins when the item is expanded or the node has no
      // filter, and it is sent only when it differs. When the item is collapsed and the node has
      // filter "ab", the field is set to "ab" and expanded with no event sent.
      if (mFilterMenuItem.isActionViewExpanded() || mMultipleValuesContainerNode.getAuiFilter().isEmpty())
      {
        String currentText = editText.getText().toString();

        if(!mMultipleValuesContainerNode.getAuiFilter().equals(currentText))
        {
          updateFilter(currentText);
        }
      }
      else
      {
        editText.setText(mMultipleValuesContainerNode.getAuiFilter());
        expandFilter();
      }

      editText.addTextChangedListener(filterTextWatcher);
      editText.setTag(R.id.lines_container_filter_watcher, filterTextWatcher);
    }

      // Visibility is refreshed even when filtering is off; the item is then removed from the
      // action bar and forgotten.
      refreshActionsVisibility();
      if ((!filterEnabled || !reduceFilter) && mFilterMenuItem != null) {
          ActionBarManager actionBarManager = getApplication().getActionBarManager();
          actionBarManager.removeLeftStaticMenuItem(mMultipleValuesContainerNode, FILTER_MENU_ITEM_ID);
          mFilterMenuItem = null;
      }
  }

  /**
   * Called with the container node. The order matters: modified input in a focused non-container
   * field is flushed first, then a window switch is requested if the container is in another
   * window, and finally the container's unchanged current row is sent as the focus request. chunk
   * is only logged.
   */
  @Override
  protected void sendFocusRequest(AbstractNode node, int chunk)
  {
    Log.v("protected void sendFocusRequest(node='", node, "', position='", chunk, "')");

    UserInterfaceNode userInterfaceNode = node.getAncestor(UserInterfaceNode.class);
    WindowNode windowNode = node.getAncestor(WindowNode.class);
    WindowNode currentWindowNode = userInterfaceNode.getCurrentWindowNode();

    final AbstractNode focusedNode = userInterfaceNode.getFocusedNode();
    if (focusedNode != null && !(focusedNode instanceof AbstractMultipleValuesContainerNode))
    {
      AbstractController focusedController = focusedNode.getController();
      if (focusedController instanceof AbstractFocusableController)
      {
        ((AbstractFocusableController) focusedController).sendValueAndCursorsIfModified();
      }
    }

    // Send a window change if needed
    if (windowNode != currentWindowNode)
    {
      ConfigureEvent configureEvent = new ConfigureEvent(userInterfaceNode);
      configureEvent.add(AbstractNode.AttributeType.CURRENT_WINDOW, Integer.toString(windowNode.getIdRef()));
      configureEvent.fire();
    }

    ConfigureEvent configureEvent = new ConfigureEvent(node);

    configureEvent.add(AbstractNode.AttributeType.CURRENT_ROW, Integer.toString(mMultipleValuesContainerNode.getAuiCurrentRow()));
    configureEvent.fire();

    // Also reports the list's scroll offset when it differs from the node's; e.g. a view offset of
    // 20 against a node offset of 10 sends OFFSET "20".
    if (getView().getOffset() != mMultipleValuesContainerNode.getAuiOffset())
    {
      configureEvent = new ConfigureEvent(node);
      configureEvent.add(AbstractNode.AttributeType.OFFSET, Integer.toString(getView().getOffset()));
      configureEvent.fire();
    }
  }

  /**
   * Scrolls the list back to the offset the node holds, discarding any local scroll the VM did not
   * answer.
   */
  @Override
  public void onNoVMResponse()
  {
    Log.v("public void onNoVMResponse()");

    getView().scrollToOffset(mMultipleValuesContainerNode.getAuiOffset());
  }

}
