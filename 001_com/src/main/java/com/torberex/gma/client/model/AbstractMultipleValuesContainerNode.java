/*
 * Base for nodes that show many values as rows, keeping one AbstractLineController per row.
 * addLineController groups value nodes into rows by index, so values at the same index in
 * different value containers share one line controller, and it reports each new row to the node's
 * controller. removeLineController reports a removed row. Both methods throw a RuntimeException
 * unless the controller implements IMultipleValuesContainerController. The class also picks the
 * row-bound actions to display and tells whether filtering is on.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractLineActionsContainerController;
import com.torberex.gma.client.controllers.IMultipleValuesContainerController;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.List;

abstract public class AbstractMultipleValuesContainerNode extends AbstractGridLayoutableNode implements IActionNode {

	//==============================================================================
	// CONSTRUCTOR
	//==============================================================================
    public AbstractMultipleValuesContainerNode(Application app, int idRef, AbstractNode parentNode) {
        super(app, idRef, parentNode);
        
        Log.v("public AbstractMultipleValuesContainerNode(app='", app, "', idRef='", idRef, "', parent='", parentNode, "')");
    }

    //==============================================================================
    // MEMBERS
    //==============================================================================
    private final List<AbstractLineController> mLineControllers = new ArrayList<AbstractLineController>();

	@Override
	public abstract AbstractLineActionsContainerController getController();
	
	public abstract AbstractLineController createLineController(ValueNode creationNode);
	public abstract boolean isAuiActive();
	public abstract boolean isAuiNoFilter();
	public abstract boolean isFocusOnField();
	public abstract String getAuiFilter();
	public abstract int getAuiCurrentRow();
	public abstract int getAuiOffset();

	//==============================================================================
    // METHOD
    //==============================================================================
	public IMenuActionNode getActionNode(String name) {
        // Actions are resolved through the enclosing window; with no window ancestor the result is
        // null.
        WindowNode parentWindow = getAncestor(WindowNode.class);
        if (parentWindow != null) {
            return parentWindow.getActionNode(name);
        }
        return null;
    }
	
	public AbstractLineController addLineController(ValueNode valueNode) {
		Log.v("public AbstractLineController addLineController(valueNode='", valueNode, "')");
		
		if (!(this.getController() instanceof IMultipleValuesContainerController)) {
			throw new RuntimeException("Controller of the multiple value nodes container should implement " +
					"the interface IMultipleValuesContainerController"); 
		}
		
		IMultipleValuesContainerController controller = (IMultipleValuesContainerController) this.getController();
		IValueContainerNode containerForValue = valueNode.getAncestor(IValueContainerNode.class);

		// A value joins an existing row when that row's creation node has the same index but lies
		// in a different value container. A column A value at index 2 creates the row, and a
		// column B value at index 2 joins it without the controller being told. A second column A
		// value at index 2 would get a new row.
		for (AbstractLineController lineController : mLineControllers) {
			ValueNode creationNode = lineController.getCreationNode();
			IValueContainerNode containerForCreationNode = creationNode.getAncestor(IValueContainerNode.class);
			if (containerForCreationNode != containerForValue && creationNode.getIndex() == valueNode.getIndex()) {
				lineController.getValueNodes().add(valueNode);
				return lineController;
			}
		}

		AbstractLineController newLineController = createLineController(valueNode);
		if (! this.mLineControllers.add(newLineController)) { 
			throw new RuntimeException(this.getClass().getSimpleName() + " line controller should always be created");
		}
		// Only new rows are reported to the controller, with the creation node's index as their
		// position.
		controller.onLineControllerAdded(valueNode.getIndex(), newLineController);

		return newLineController;
	}
	
	public void removeLineController(AbstractLineController lineController) {
		Log.v("public void removeLineController(lineController='", lineController, "')");
		
		if (!(this.getController() instanceof IMultipleValuesContainerController)) {
			throw new RuntimeException("Controller of the multiple value nodes container should implement " +
					"the interface IMultipleValuesContainerController");
		}

		IMultipleValuesContainerController controller = (IMultipleValuesContainerController) this.getController();
		// The controller is notified while the line controller is still in the list; it is removed
		// afterwards.
		controller.onLineControllerRemoved(lineController);

		this.mLineControllers.remove(lineController);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<AbstractLineController> getLineControllers() {
		return mLineControllers;
	}
	
	//==============================================================================
    // ATTRIBUTES
    //==============================================================================
	public Iterable<TableActionNode> getRowBoundActions() {
		List<TableActionNode> actions = new ArrayList<TableActionNode>();
		
		TableActionsNode tableActionsNode = getFirstChild(TableActionsNode.class);
		if (tableActionsNode != null && tableActionsNode.isAuiActive()) {
			for (TableActionNode taNode : tableActionsNode.getChildren(TableActionNode.class)) {
				// Each table action refers to its action by id, and that node must be an
				// ActionNode or the cast throws. An action is kept if it is row-bound, passes
				// shouldActionsBeVisible, and has no hidden attribute or one set to VISIBLE.
				// Without an active TableActionsNode child the list is empty.
				ActionNode aNode = (ActionNode) getNodesManager().getNode(taNode.getAuiActionIdRef());
				if (taNode.isAuiRowBound() && shouldActionsBeVisible(aNode) 
					&& (!taNode.hasAuiHidden() || taNode.getAuiHidden() == Visibility.VISIBLE) 
					) {
					actions.add(taNode);
				}
			}
		}
		
		return actions;
	}
	
	public boolean shouldActionsBeVisible(ActionNode action) {
		Log.v("public boolean shouldActionsBeVisible(action='", action, "')");
		
		IActionNode backAction = getApplication().getActivity().searchBackAction();
		// Drops the action whose name matches the activity's back action, and any action whose
		// default view is SHOW_NEVER.
		return (backAction == null || !backAction.getActionName().equals(action.getAuiName())) 
			&& action.getAuiDefaultView() != ViewType.SHOW_NEVER;
	}
	
	public boolean isFilterEnabled() {
		return !this.isAuiNoFilter() && this.isAuiActive();
	}
}
