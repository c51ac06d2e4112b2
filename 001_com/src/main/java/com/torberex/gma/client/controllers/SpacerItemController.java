/*
 * Creates a SpacerItemView for a spacer item node, adds it to the parent layout and reports no
 * extra grid width or height.
 */
package com.torberex.gma.client.controllers;

import com.torberex.gma.client.model.SpacerItemNode;
import com.torberex.gma.client.widgets.SpacerItemView;
import com.torberex.gma.core.android.Log;

public class SpacerItemController extends AbstractLayoutableController
{
  private final SpacerItemView mSpacerItemView;

  public SpacerItemController(SpacerItemNode node)
  {
    super(node);
    Log.v("public SpacerItemController(spacerItemNode='", node, "')");
    mSpacerItemView = new SpacerItemView(getActivity());
    addViewToParent(node, this, mSpacerItemView);
  }

  @Override
  public SpacerItemView getView()
  {
    return mSpacerItemView;
  }

  @Override
  public int getGridExtraHeight()
  {
    // Zero on both axes, so the spacer adds nothing to grid sizing beyond its own view.
    return 0;
  }

  @Override
  public int getGridExtraWidth()
  {
    return 0;
  }
}
