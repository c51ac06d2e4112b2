/*
 * Presents a dialog's visible actions as the action bar's list-navigation dropdown and turns a
 * user's pick into an ActionEvent for that action. The constructor switches the bar to list mode
 * and installs an adapter and a listener. Both index into a list of visible actions that is
 * rebuilt on every call. updateCurrentItem moves the selection to the action named like the
 * current window, or like the left pane of a split view, and raises mIgnoreItemSelectedEvent first
 * so the resulting callback fires no action. ACTIVE changes and removal switch the bar between
 * list and standard mode.
 */
package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.DialogNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.UriHelper;

import java.util.ArrayList;
import java.util.List;

public class NavigatorDialogController extends AbstractActionContainerController {
  private final DialogNode mDialog;

  /**
   * Starts true, so the first selection callback is dropped without firing an action. It is set to
   * false after that and set again before each programmatic selection change.
   */
  private boolean mIgnoreItemSelectedEvent = true;

  public NavigatorDialogController(DialogNode dialog) {
    super(dialog);

    Log.v("public NavigatorDialogController(dialog='", dialog, "')");

    mDialog = dialog;

    ActionBar actionBar = enableListNavigationMode();

    // Decided once, here: if any visible action has an image, every row loads an image for its
    // action; otherwise every row hides its image view. Actions that gain an image later do not
    // change this choice.
    boolean hasAtLeastOneActionWithImage = false;

    for(ActionNode actionNode : getVisibleActionNodes()) {
      if(actionNode.hasAuiImage()) {
        hasAtLeastOneActionWithImage = true;
        break;
      }
    }

    final boolean finalHasAtLeastOneActionWithImage = hasAtLeastOneActionWithImage;

    actionBar.setListNavigationCallbacks(
        new BaseAdapter() {
          @Override
          public int getCount() {
            return getVisibleActionNodes().size();
          }

          @Override
          public Object getItem(int position) {
            // Item and id are both just the position; the listener maps positions back through
            // getVisibleActionNodes.
            return position;
          }

          @Override
          public long getItemId(int position) {
            return position;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; only a null convertView is inflated.
            if(convertView == null) {
              convertView = mDialog.getApplication().getActivity().getLayoutInflater().inflate(R.layout.gma_widget_navigator_spinner_dropdown_item, null);
            }

            final ActionNode actionNode = getVisibleActionNodes().get(position);

            final TextView textView = (TextView)convertView.findViewById(R.id.navigatorSpinnerDropdownItemTextView);
            final ImageView imageView = (ImageView)convertView.findViewById(R.id.navigatorSpinnerDropdownItemImageView);

            // A row shows the action's text, or its name when no text is set.
            textView.setText(actionNode.hasAuiText()?actionNode.getAuiText():actionNode.getAuiName());

            if(finalHasAtLeastOneActionWithImage) {
              // getDimension returns pixels, so the image is requested at the platform app-icon
              // size in pixels.
              float size = mDialog.getApplication().getActivity().getResources().getDimension(android.R.dimen.app_icon_size);

              // Clearing the old drawable and tagging the view with this row's action lets the
              // asynchronous callback below drop a drawable that arrives after the view was
              // recycled for another action.
              imageView.setImageDrawable(null);
              imageView.setTag(actionNode);

              mDialog.getApplication().
                  getDrawableFactory().
                  build(new IDrawableRequester() {
                    @Override
                    public void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy) {
                      Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");

                      if(imageView.getTag() == actionNode) {
                        imageView.setImageDrawable(drawable);
                      }
                    }
                  }, mDialog).
                  setUri(UriHelper.parseAndCleanUri(actionNode.getAuiImage())).
                  setWidth(size).
                  setHeight(size).
                  fire();
            } else {
              imageView.setVisibility(View.GONE);
            }

            return convertView;
          }
        },
        new ActionBar.OnNavigationListener() {
          @Override
          public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            Log.v("public boolean onNavigationItemSelected(itemPosition='", itemPosition, "', itemId='", itemId, "')");

            // Swallows the first callback and the one after each programmatic selection. Every
            // other selection goes on to the split-view check and the action.
            if(mIgnoreItemSelectedEvent) {
              mIgnoreItemSelectedEvent = false;
            } else {
              // Reached only for selections that were not swallowed by the flag.
              WindowNode currentWindow = mDialog.getAncestor(UserInterfaceNode.class).getCurrentWindowNode();

              //if the current window is a Split View, test if the clicked item is already displayed on the left pane
              if(currentWindow != null) {
                // If the split view's left pane already shows a window named like the clicked
                // action, the selection is consumed without firing the action.
                ActionNode clickedActionNode = getVisibleActionNodes().get(itemPosition);
                WindowSplitViewController splitViewController = currentWindow.getSplitViewController();

                if (splitViewController != null) {
                  WindowNode leftPaneNodeWindowNode = splitViewController.getLeftPaneNode();
                  if (leftPaneNodeWindowNode != null && leftPaneNodeWindowNode.getAuiName().equals(clickedActionNode.getAuiName())) {
                    return true;
                  }
                }
              }

              ActionNode actionNode = getVisibleActionNodes().get(itemPosition);
              new ActionEvent(actionNode).fire();
            }

            return true;
          }
        });
  }

  @Override public void onSetAttribute(AbstractNode.AttributeType attributeType) {
    super.onSetAttribute(attributeType);

    Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

    switch (attributeType) {
      case ACTIVE:
        // Reactivation re-enters list mode and re-syncs the selection with the displayed window;
        // deactivation returns the bar to standard mode.
        if (mDialog.isActive()) {
          enableListNavigationMode();
          updateCurrentItem();
        } else {
          disableListNavigationMode();
        }

        break;
    }
  }

  @Override
  public final void onRemoved() {
    Log.v("public void onRemoved()");

    disableListNavigationMode();
  }

  public void updateCurrentItem() {
    Log.v("public void updateCurrentItem()");

    ActionBar actionBar = ActivityHelper.getSupportActionBar(mDialog);

    // Nothing is synced unless the bar is in list mode.
    if(actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
      //if the current window is a Split View, select the item of the window displayed on the left pane

      WindowNode currentWindow = mDialog.getAncestor(UserInterfaceNode.class).getCurrentWindowNode();

      WindowSplitViewController splitViewController = currentWindow != null ? currentWindow.getSplitViewController() : null;
      if(splitViewController != null) {
        // In a split view, the left pane's window decides the selection.
        currentWindow = splitViewController.getLeftPaneNode();
      }

      if(currentWindow != null) {
        // Position counts visible actions, matching the adapter's indices. The first action whose
        // name equals the window's name wins; with no match, the selection stays as it is.
        int position = 0;
        for(ActionNode actionNode : getVisibleActionNodes()) {
          if(actionNode.getAuiName().equals(currentWindow.getAuiName())) {
            // The flag is raised only when the index actually changes, so it is meant for the
            // callback that change triggers. For example, a window named like the third visible
            // action while index 0 is selected sets the flag and selects index 2, and that
            // callback fires no action.
            if(actionBar.getSelectedNavigationIndex() != position) {
              mIgnoreItemSelectedEvent = true;
              actionBar.setSelectedNavigationItem(position);
            }
            return;
          }

          position++;
        }
      }
    }
  }

  public ActionBar enableListNavigationMode() {
    Log.v("public ActionBar enableListNavigationMode()");

    // Returns the support action bar so the constructor can install its callbacks. Enabling
    // updates the window icon before switching mode, while disabling updates it after.
    ActionBar actionBar = ActivityHelper.getSupportActionBar(mDialog);

    mDialog.getAncestor(UserInterfaceNode.class).getController().updateWindowIcon();

    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

    return actionBar;
  }

  public ActionBar disableListNavigationMode() {
    Log.v("public ActionBar disableListNavigationMode()");

    ActionBar actionBar = ActivityHelper.getSupportActionBar(mDialog);

    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

    mDialog.getAncestor(UserInterfaceNode.class).getController().updateWindowIcon();

    return actionBar;
  }

  private List<ActionNode> getVisibleActionNodes() {
    // Built fresh from the dialog's ActionNode children in child order, keeping only visible ones,
    // so positions shift whenever visibility changes.
    List<ActionNode> visibleActionNodes = new ArrayList<>();

    for(ActionNode actionNode : mDialog.getChildren(ActionNode.class)) {
      if(actionNode.isVisible()) {
        visibleActionNodes.add(actionNode);
      }
    }

    return visibleActionNodes;
  }
}
