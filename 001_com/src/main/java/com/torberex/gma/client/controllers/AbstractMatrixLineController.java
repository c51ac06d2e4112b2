/*
 * Lays out one line of a matrix container by sending each child view to one of two places: nodes
 * under a ScrollGridNode go to a shared grid controller, and other nodes go to a controller
 * created per static layout node. Every added value node gets its own decoration controller, built
 * from its matrix's first decoration node and kept in a map keyed by the value node. When a value
 * node belongs to its parent's last MatrixNode, a posted task also builds controllers for the
 * non-matrix siblings in that layout. onRemoved tears everything down and nulls the maps, which
 * the posted task checks before running.
 */
package com.torberex.gma.client.controllers;

import android.view.View;

import com.torberex.gma.client.model.AbstractDecorationNode;
import com.torberex.gma.client.model.AbstractGridLayoutableNode;
import com.torberex.gma.client.model.AbstractLineController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.MatrixNode;
import com.torberex.gma.client.model.ScrollGridNode;
import com.torberex.gma.client.model.SpacerItemNode;
import com.torberex.gma.client.model.ValueNode;
import com.torberex.gma.core.android.Log;

import java.util.HashMap;

public abstract class AbstractMatrixLineController extends AbstractLineController
{
  /**
   * Receives every add and remove for nodes whose nearest grid-layoutable ancestor is a
   * ScrollGridNode; null after onRemoved.
   */
  private AbstractGeneroGridController                 mGeneroGridController;

  // Value nodes controllers for the DecorationNode WITHIN a MatrixNode
  private HashMap<ValueNode, AbstractController>       mValueNodesDecorationControllers = new HashMap<>();

  // Controllers for static nodes
  private HashMap<AbstractNode, AbstractController> mStaticNodesControllers;

  AbstractMatrixLineController(final ValueNode initialValueNode)
  {
    super(initialValueNode);

    Log.v("public AbstractMatrixLineController(node='", initialValueNode, "')");

    mStaticNodesControllers  = new HashMap<>();
    mGeneroGridController = new GridGeneroController(getMultipleValuesContainerNode());
  }

  /**
   * Routes by the node's nearest AbstractGridLayoutableNode ancestor; the static path expects a
   * controller already registered for that ancestor by onValueNodeAdded or
   * addStaticGridLayoutableNodes.
   */
  @Override
  public void removeView(AbstractNode node, View view)
  {
    Log.v("public void removeView(node='", node, "', widget='", view, "')");

    AbstractGridLayoutableNode curGridLayoutableNode = node.getAncestor(AbstractGridLayoutableNode.class);
    if (curGridLayoutableNode instanceof ScrollGridNode)
    {
      mGeneroGridController.removeView(node, view);
    }
    else
    {
      mStaticNodesControllers.get(curGridLayoutableNode).removeView(node, view);
    }
  }

  @Override
  public void addView(AbstractNode child, AbstractController childController, View view, int xOffset, int yOffset)
  {
    Log.v("public void addView(child='", child, "', childController='", childController, "', view='", view, "', xOffset='", xOffset, "', yOffset='", yOffset, "')");

    AbstractGridLayoutableNode curGridLayoutableNode = child.getAncestor(AbstractGridLayoutableNode.class);
    if (curGridLayoutableNode instanceof ScrollGridNode)
    {
      mGeneroGridController.addView(child, childController, view, xOffset, yOffset);
    }
    else
    {
      AbstractController staticController = mStaticNodesControllers.get(curGridLayoutableNode);
      staticController.addView(child, childController, view, xOffset, yOffset);
    }
  }

  /**
   * After this call both maps and the grid controller are null, so the controller cannot take
   * further view changes.
   */
  @Override public final void onRemoved()
  {
    Log.v("public void onRemoved()");

    mGeneroGridController.onRemoved();
    mValueNodesDecorationControllers.clear();
    mStaticNodesControllers.clear();
    mValueNodesDecorationControllers = null;
    mStaticNodesControllers = null;
    mGeneroGridController = null;
  }

  @Override public void onValueNodeAdded(final ValueNode valueNode)
  {
    Log.v("public void onValueNodeAdded(valueNode='", valueNode, "')");

    AbstractGridLayoutableNode curGridLayoutableNode = valueNode.getAncestor(AbstractGridLayoutableNode.class);

    // We add fixed node here
    if (!(curGridLayoutableNode instanceof ScrollGridNode))
    {
      // Only the first value node seen under a given static layout node creates its controller and
      // adds its view; later ones reuse the map entry.
      if (!mStaticNodesControllers.containsKey(curGridLayoutableNode))
      {
        final AbstractController background = curGridLayoutableNode.createController(null, null);
        mStaticNodesControllers.put(curGridLayoutableNode, background);
        background.invalidateSetAttributesFromNode(curGridLayoutableNode);
        background.onUpdateStyles();
        addView(curGridLayoutableNode, background, background.getFullView());
      }
    }

    addValueNodeDecorationNode(valueNode);

    // If it's the last of the last row of static MatrixNode, add the other static node
    getGeneroContainer().getGridLayout().post(new Runnable()
    {
      @Override public void run()
      {
        // The runnable can run after onRemoved has nulled the maps, in which case it does nothing.
        if (mStaticNodesControllers == null)
        {
          return;
        }
        MatrixNode curMatrixNode = valueNode.getAncestor(MatrixNode.class);

        // Compares by identity against the parent's last MatrixNode child, so only value nodes in
        // that final matrix trigger the static sibling pass.
        if (curMatrixNode.getParent().getLastChild(MatrixNode.class)
            == curMatrixNode)
        {
          addStaticGridLayoutableNodes(valueNode);
        }
      }
    });
  }

  /**
   * The value node must have been added before, since the removed map entry is used without a null
   * check; its decoration view is removed by routing on the value node's ancestor.
   */
  @Override public void onValueNodeRemoved(final ValueNode valueNode)
  {
    Log.v("public void onValueNodeRemoved(valueNode='", valueNode, "')");

    final AbstractController valueNodeController = mValueNodesDecorationControllers.remove(valueNode);
    final View valueView = valueNodeController.getFullView();

    removeView(valueNode, valueView);
  }

  /**
   * Returns the live map the controller mutates, not a copy; it is null after onRemoved.
   */
  public HashMap<ValueNode, AbstractController> getValueNodesDecorationControllers()
  {
    return mValueNodesDecorationControllers;
  }

  public HashMap<AbstractNode, AbstractController> getGridLayoutableNodesControllers()
  {
    return mStaticNodesControllers;
  }

  /**
   * Goes through every non-matrix child of the value node's layout ancestor. Nested layout nodes
   * get their own registered controller, so their children's addView calls route to it. Spacer
   * items get a SpacerItemController, and any other type is logged and skipped.
   */
  private void addStaticGridLayoutableNodes(ValueNode valueNode)
  {
    Log.v("private void addStaticGridLayoutableNodes(valueNode='", valueNode, "')");

    final AbstractGridLayoutableNode curGridLayoutableNode = valueNode.getAncestor(AbstractGridLayoutableNode.class);

    for (final AbstractNode staticValueNode : curGridLayoutableNode.getChildrenNot(MatrixNode.class))
    {
      AbstractController staticController = null;
      if (staticValueNode instanceof AbstractGridLayoutableNode)
      {
        AbstractGridLayoutableNode staticGIn = (AbstractGridLayoutableNode) staticValueNode;
        staticController = staticGIn.createController(null, null);
        mStaticNodesControllers.put(staticGIn, staticController);
        staticController.invalidateSetAttributesFromNode(staticGIn);
        staticController.onUpdateStyles();
        addView(staticGIn, staticController, staticController.getFullView());
      }
      else
      {
        switch (staticValueNode.getType())
        {
          case SPACER_ITEM:
            staticController = new SpacerItemController((SpacerItemNode)staticValueNode);
            break;

          default:
            Log.e("[CLIENT][CONTROLLER] Unhandled node type for matrix line: ", staticValueNode.getType());
            break;
        }

        if (staticController != null)
        {
          mStaticNodesControllers.put(staticValueNode, staticController);
          staticController.invalidateSetAttributesFromNode(staticValueNode);
          staticController.onUpdateStyles();
          addView(staticValueNode, staticController, staticController.getFullView());
        }
      }
    }
  }

  /**
   * A new decoration controller is made for each value node from the matrix's first
   * AbstractDecorationNode, bound to that matrix and value node. Its view is added under the
   * decoration node, so routing follows that node's layout ancestor.
   */
  private void addValueNodeDecorationNode(ValueNode valueNode)
  {
    Log.v("private void addValueNodeDecorationNode(valueNode='", valueNode, "')");

    MatrixNode matrix = valueNode.getAncestor(MatrixNode.class);
    AbstractDecorationNode decorationNode = matrix.getFirstChild(AbstractDecorationNode.class);
    // Create a decoration controller for this value node
    final AbstractController decorationController = decorationNode.createController(matrix, valueNode);
    mValueNodesDecorationControllers.put(valueNode, decorationController);
    decorationController.invalidateSetAttributesFromNode(decorationNode);
    decorationController.onUpdateStyles();
    matrix.resetAttributes();

    addView(decorationNode, decorationController, decorationController.getFullView());
  }

  public AbstractGeneroGridController getGeneroContainer()
  {
    return mGeneroGridController;
  }
}
