/*
 * Controller for one row of a multiple-values container, and the swipe listener for that row's
 * SwipeLayout. A row is created from one ValueNode and can collect more value nodes at the same
 * index, which the container's addLineController appends. Subclasses build the views and react to
 * node changes through the abstract callbacks. setRootLayout must run first so the delete button
 * views exist; enableSwipeToDelete then sets the button's look. The swipe callbacks select the row
 * and fade the button, and a release while fully open asks the container's controller to delete
 * the row.
 */
package com.torberex.gma.client.model;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.controllers.AbstractFocusableController;
import com.torberex.gma.client.controllers.IDrawableRequester;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.graphics.GeneroIconicsDrawable;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.ImageViewHelper;
import com.torberex.gma.core.helpers.UriHelper;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.util.ArrayList;
import java.util.List;

import thirdparty.com.daimajia.swipe.SwipeLayout;

abstract public class AbstractLineController extends AbstractFocusableController implements SwipeLayout.SwipeListener {

	//==============================================================================
	// CONSTRUCTOR
	//==============================================================================
    public AbstractLineController(ValueNode creationNode) {
    	super(creationNode);
    	
    	Log.v("public AbstractLineController(valueNode='", creationNode, "')");

        // The container is found once from the creation node and kept for the swipe callbacks,
        // which need its controller and current row.
        this.mMultipleValuesContainerNode = creationNode.getAncestor(AbstractMultipleValuesContainerNode.class);
        this.mCreationValueNode = creationNode;
        mValueNodes.add(creationNode);
    }
    
    //==============================================================================
    // MEMBERS
    //==============================================================================
    private static final String DELETE = "delete";

	private final AbstractMultipleValuesContainerNode mMultipleValuesContainerNode;
	private final ValueNode mCreationValueNode;
	/**
	 * Value nodes shown in this row, starting with the creation node; getValueNodes returns this
	 * list itself, and the container appends to it.
	 */
	private final List<ValueNode> mValueNodes = new ArrayList<ValueNode>();
	/**
	 * Highlight state, only stored and read through setIsHighlighted and isHighlighted.
	 */
	private boolean mIsActivated;

	private ImageView mDeleteButtonImage;
	private TextView mDeleteButtonText;
	
	// INTERRUPTION POINT CALLBACK FROM THE CONTROLLER
	public abstract void onValueNodeAdded(ValueNode createdNode);
	public abstract void onValueNodeRemoved(ValueNode removedNode);
	public abstract void onUpdateStyles(ValueNode node);
	public abstract void onSetAttribute(AbstractNode node, AbstractNode.AttributeType attributeSet);
    public abstract void invalidate();	
    public abstract void enableRowBoundActions(boolean enable);
	public abstract void highlight(boolean isActivated);
	public abstract View getViewForValueNode(ValueNode creationNode);
	public abstract ViewGroup getRowboundActionsContainer();

	//==============================================================================
	// GETTER
	//==============================================================================
	protected AbstractMultipleValuesContainerNode getMultipleValuesContainerNode() { return mMultipleValuesContainerNode; }
    protected ValueNode getCreationNode() { return mCreationValueNode; }
    protected List<ValueNode> getValueNodes() { return mValueNodes; }
    /**
     * Absolute row number: the container's offset plus the creation node's index. With an offset
     * of 20 and an index of 3 the row is 23, the numbering onStartOpen compares with
     * getAuiCurrentRow.
     */
    public int getRowNumberFromIndex() {
    	return mCreationValueNode.getAncestor(AbstractMultipleValuesContainerNode.class).getAuiOffset() + mCreationValueNode.getIndex(); 
    }
    
    //==============================================================================
    // METHODS
    //==============================================================================
    protected final void setRootLayout(SwipeLayout swipeLayout) {
    	Log.v("protected void setRootLayout(swipeLayout='", swipeLayout ,"')");
    	
    	// Both views stay null until this runs, so enableSwipeToDelete and the swipe callbacks
    	// that touch them must come after it.
    	this.mDeleteButtonImage = (ImageView)swipeLayout.findViewById(R.id.gmaWidgetLineDeleteImage);
    	this.mDeleteButtonText = (TextView) swipeLayout.findViewById(R.id.gmaWidgetLineDeleteText);
    }

	public void enableSwipeToDelete(final IMenuActionNode actionNode) {
		Log.v("public void enableSwipeToDelete(actionNode='", actionNode ,"')");
		
    	String text;

    	if (actionNode.hasActionText()) {
    		text = actionNode.getActionText();
    	}
    	else {
    		text = actionNode.getActionName();
    	}
    	
    	this.mDeleteButtonText.setText(text);
    	
    	// There are three looks. A label equal to "delete", ignoring case, shows the built-in
    	// trash icon in the accent color. A non-empty image attribute loads that image. Anything
    	// else shows the text label.
    	if (text.equalsIgnoreCase(DELETE)) {
    		this.mDeleteButtonText.setVisibility(View.GONE);
            this.mDeleteButtonImage.setVisibility(View.VISIBLE);
            this.mDeleteButtonImage.setImageDrawable(new GeneroIconicsDrawable(getActivity())
            	.icon(MaterialDesignIconic.Icon.gmi_delete)
            	.color(ActivityHelper.getColor(getActivity(), R.color.accent))
            );
        }
        else if (actionNode.hasAuiImage() && !actionNode.getAuiImage().isEmpty()) {
            // The load is asynchronous, so the button keeps its previous look until the callback
            // runs; a null drawable falls back to the text.
            IDrawableRequester drawableRequester = new IDrawableRequester() {
                @Override
                public void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy) {
                	Log.v("public void onDrawableRetrieved(drawable='", drawable ,"', loadedBy='", loadedBy, "')");

                	if (drawable != null) {
			    		AbstractLineController.this.mDeleteButtonText.setVisibility(View.GONE);
                        AbstractLineController.this.mDeleteButtonImage.setVisibility(View.VISIBLE);
                        AbstractLineController.this.mDeleteButtonImage.setImageDrawable(drawable);
                    } else {
                    	AbstractLineController.this.mDeleteButtonText.setVisibility(View.VISIBLE);
                    	AbstractLineController.this.mDeleteButtonImage.setVisibility(View.GONE);
                    }
                }
            };

            // The image is requested square at Application.MENU_ICON_SIZE, from a URI parsed and
            // cleaned out of the action's image attribute.
            actionNode.getApplication().getDrawableFactory().build(drawableRequester, actionNode)
            	.setUri(UriHelper.parseAndCleanUri(actionNode.getAuiImage()))
            	.setWidth(Application.MENU_ICON_SIZE)
            	.setHeight(Application.MENU_ICON_SIZE)
            	.setAskToVm(actionNode.hasAuiImage())
            	.fire();
    	}
    	else {
    		this.mDeleteButtonText.setVisibility(View.VISIBLE);
    		this.mDeleteButtonImage.setVisibility(View.GONE);
    	}
    }

    protected void setIsHighlighted(boolean isActivated) {
    	Log.v("public void setIsHighlighted(isHighlighted='", isActivated, "')");
    	
        this.mIsActivated = isActivated;
    }

    protected boolean isHighlighted() {
    	return mIsActivated;
    }

    //==============================================================================
    // SWIPELISTENER
    //==============================================================================
    @Override
    public void onStartOpen(SwipeLayout swipeLayout) {
    	Log.v("public void onStartOpen(layout='", swipeLayout, "')");
    	
        // Swiping a row that is not the current one first selects it through the container's
        // controller, using the absolute row number.
        int rowNumber = getRowNumberFromIndex();
        if (this.mMultipleValuesContainerNode.getAuiCurrentRow() != rowNumber) {
            this.mMultipleValuesContainerNode.getController().selectRow(this.mMultipleValuesContainerNode, getRowNumberFromIndex());
        }
        
        // Alpha 100 out of 255 dims the button while the row moves; onOpen restores 255 and
        // onStartClose dims it again.
        ImageViewHelper.setImageAlpha(this.mDeleteButtonImage, 100);
    }

    @Override
    public void onOpen(SwipeLayout swipeLayout) {
    	Log.v("public void onOpen(layout='", swipeLayout, "')");
    	
        ImageViewHelper.setImageAlpha(this.mDeleteButtonImage, 255);
    }

    @Override
    public void onStartClose(SwipeLayout swipeLayout) {
    	Log.v("public void onStartClose(layout='", swipeLayout, "')");
    	
        ImageViewHelper.setImageAlpha(this.mDeleteButtonImage, 100);
    }

    @Override
    public void onClose(SwipeLayout swipeLayout) {
    	Log.v("public void onClose(layout='", swipeLayout, "')");
    }

    @Override
    public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
    	Log.v("public void onUpdate(layout='", swipeLayout, "', leftOffset='", leftOffset ,"', topOffset='", topOffset, "')");
    }

    @Override
    public void onHandRelease(final SwipeLayout swipeLayout, float xvel, float yvel) {
    	Log.v("public void onHandRelease(layout='", swipeLayout, "', xvel='", xvel ,"', yvel='", yvel, "')");
    	
        // Only a release while fully open counts as a delete request, followed by a 200 ms
        // vibration; in either case the row is then closed.
        if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
            this.mMultipleValuesContainerNode.getController().onDeleteButtonClicked(this.mMultipleValuesContainerNode, getRowNumberFromIndex());
            ActivityHelper.vibrate(getActivity(), 200);
        }
        // The animated close is posted to the layout's queue, so it runs after this callback
        // returns.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.close(true);
            }
        });
    }
}
