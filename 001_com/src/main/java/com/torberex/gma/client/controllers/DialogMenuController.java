/*
 * Presents a menu node as a modal Android dialog. Its title, icon and comment follow the node's
 * attributes, and its buttons fire the node's active, visible action children. Actions are
 * gathered into an ordered list before the dialog is first shown. Up to three become native dialog
 * buttons after a reordering pass puts cancel-like actions first, "no" in the middle and positive
 * actions last; four or more become rows of a list in an inflated layout. Every click pushes the
 * focused field's pending edits before firing its action, and back presses go to the activity's
 * back action instead of closing the dialog.
 */
package com.torberex.gma.client.controllers;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IActionNode;
import com.torberex.gma.client.model.MenuActionNode;
import com.torberex.gma.client.model.MenuNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.widgets.MenuDialog;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;

import java.util.LinkedList;
import java.util.Locale;

public final class DialogMenuController extends AbstractActionContainerController implements IDrawableRequester
{
	/**
	 * Created once in the constructor, shown when the node turns active, and cancelled when it
	 * turns inactive or is removed.
	 */
	private final MenuDialog mMenuDialog;
	private final MenuNode mMenuNode;
	/**
	 * Layout shared by the comment text and the action list; it becomes the dialog view when a
	 * comment is set or when more than three actions are listed.
	 */
	private final LinearLayout mMenuDialogLayout;
	private final TextView mNodeComment;
	/**
	 * Set after the first build of buttons or list, so later calls only collect new actions and
	 * never rebuild the buttons.
	 */
	private boolean mActionNodesAlreadyDraw = false;
	/**
	 * Actions in display order; each entry's index picks its native button or list row, so
	 * reordering must finish before buttons are built.
	 */
	private final LinkedList<MenuActionNode> mAvailableActionNodes = new LinkedList<MenuActionNode>();
	
	public DialogMenuController(MenuNode menuNode)
	{
		super(menuNode);
		
		Log.v("public DialogMenuController(menuNode='", menuNode, "')");
		
		mMenuNode = menuNode;	
		
		LayoutInflater inflater = mMenuNode.getApplication().getActivity().getLayoutInflater();
		mMenuDialogLayout = (LinearLayout) inflater.inflate(R.layout.gma_widget_menu_dialog, null);
		mNodeComment = (TextView) mMenuDialogLayout.findViewById(R.id.menuDialogNodeComment);
		
		mMenuDialog = new MenuDialog(mMenuNode.getApplication().getActivity(),mMenuNode);
		// Touching outside must not close the dialog; it closes only through cancel on
		// deactivation or removal.
		mMenuDialog.setCanceledOnTouchOutside(false);
		
		// We check and add new MenuactionNodes before to activate the Menu
		checkMenuActionNodeAdded();
		
		mMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				Log.v("public boolean onKey(dialog='", dialog, "', keyCode='", keyCode, "', event='", event, "')");
				
				// Only the key release is handled, so a back press fires the back action once, not
				// on both down and up; with no back action found the press does nothing.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				{
					IActionNode backActionNode = mMenuNode.getApplication().getActivity().searchBackAction();
					if (backActionNode != null)
					{
						new ActionEvent(backActionNode).fire();
					}
				}
				// Every key event is consumed, so the system back button never dismisses the dialog
				return true;
			}
		});	
	}
	
	@Override
	public final void onSetAttribute(AbstractNode.AttributeType attributeType)
	{
		super.onSetAttribute(attributeType);
		
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
		
		switch (attributeType)
		{
			case ACTIVE:
				// Actions are collected again before showing, so children that became active or
				// visible since construction join the list.
				if (mMenuNode.isAuiActive())
				{
					checkMenuActionNodeAdded();
					mMenuDialog.show();
				}
				else
				{
					mMenuDialog.cancel();
				}
				break;
			case COMMENT:
				String newComment = mMenuNode.getAuiComment();
				// A non-empty comment attaches the shared layout as the dialog view; an empty one
				// only hides the comment text and leaves any attached view in place.
				if (!newComment.isEmpty())
				{
					mMenuDialog.setView(mMenuDialogLayout);
					mNodeComment.setVisibility(View.VISIBLE);
					mNodeComment.setText(newComment);
				}
				else
				{
					mNodeComment.setVisibility(View.GONE);
					mNodeComment.setText("");
				}
				break;
			case IMAGE:			
				if (mMenuNode.getAuiImage().isEmpty())
				{
					mMenuDialog.setIcon(null);
				}
				else
				{
					// The icon is requested asynchronously, sized to the menu_icon_size dimension
					// in pixels; the result comes back through onDrawableRetrieved.
					float pixels = mMenuNode.getApplication().getActivity().getResources().getDimension(R.dimen.menu_icon_size);				
					mMenuNode.getApplication().getDrawableFactory().
											   build(this, mMenuNode).
											   setUri(UriHelper.parseAndCleanUri(mMenuNode.getAuiImage())).
											   setWidth(pixels).
											   setHeight(pixels).
											   fire();				
				}
				break;
			case TEXT:
				mMenuDialog.setTitle(mMenuNode.getAuiText());
				break;
		 	default:
		 		break;
		}		
	}

	/**
	 * Receives the dialog icon requested in the IMAGE case and sets it on the dialog.
	 */
	@Override
	public final void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy from)
	{
		Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
		
		mMenuDialog.setIcon(drawable);
	}
	
	@Override
	public void onRemoved()
	{
		Log.v("public void onRemoved()");
		mMenuDialog.cancel();
	}
	
	/**
	 * The focused field of the enclosing user interface node sends its value and cursors first if
	 * they changed, so the action sees current input; a focused node whose controller is not
	 * focusable sends nothing.
	 */
	private void fireAction(MenuActionNode menuActionNode)
	{
		Log.v("private void fireAction(node='", menuActionNode, "')");
		
		UserInterfaceNode uiNode = menuActionNode.getAncestor(UserInterfaceNode.class);
		AbstractNode currentNode = uiNode.getFocusedNode();
		if (currentNode != null)
		{
			AbstractController controller = currentNode.getController();
			if (controller instanceof AbstractFocusableController)
			{
				((AbstractFocusableController)controller).sendValueAndCursorsIfModified();
			}
		}
		new ActionEvent(menuActionNode).fire();	
	}
	
	private void createNativeDialogButton(int type, final MenuActionNode menuActionNode)
	{	
		Log.v("private void createNativeDialogButton(buttonId='", type, "', child='", menuActionNode, "')");
		
		// The button label falls back from text to name, then to an empty string.
		String menuActionNodeText;
		if (menuActionNode.hasAuiText())
		{
			menuActionNodeText = menuActionNode.getAuiText();
		}
		else if (menuActionNode.hasAuiName())
		{
			menuActionNodeText = menuActionNode.getAuiName();
		}
		else
		{ 
			menuActionNodeText = "";
		}
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
				
				fireAction(menuActionNode);
			}
		};
		
		mMenuDialog.setButton(type, menuActionNodeText, listener);
	}

	/**
	 * Removes the entry at falsePosition and inserts it at rightPosition. With [A, B, C], moving
	 * (2, 0) gives [B, C, A]; with two entries, both (1, 0) and (0, 1) swap them.
	 */
	private void insertMenuActionNodeAtRightPosition(int rightPosition, int falsePosition)
	{
		Log.v("private void insertMenuActionNodeAtRightPosition(indexPosition='", rightPosition, "', indexFalsePosition='", falsePosition, "')");
		
		final MenuActionNode menuActionNode = mAvailableActionNodes.get(falsePosition);
		mAvailableActionNodes.remove(falsePosition);
		mAvailableActionNodes.add(rightPosition, menuActionNode);
	}
	
	/**
	 * Tells whether the action at position has one of the given names, compared in lower case.
	 */
	private boolean hasActionName(int position, String... names)
	{
		String actionName = mAvailableActionNodes.get(position).getAuiName().toLowerCase(Locale.getDefault());
		for (String name : names)
		{
			if (actionName.contentEquals(name))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends each active, visible child not yet marked added, marking it so it is never added
	 * twice. It then builds the buttons or list on the first call that finds any action.
	 */
	private void checkMenuActionNodeAdded()
	{
		Log.v("public void checkMenuActionNodeAdded()");
		
		for (MenuActionNode menuActionNode : mMenuNode.getChildren(MenuActionNode.class))
		{
			// True when the node's visibility is VISIBLE, so only visible actions pass the check
			// below.
			boolean hiddenAttribute = (menuActionNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE) ? true : false;
		
			if (menuActionNode.isAuiActive() && hiddenAttribute && !menuActionNode.isAlreadyAdded())
			{
				mAvailableActionNodes.add(menuActionNode);
				menuActionNode.setAlreadyAdded(true);
			}
		}
		
		final int sizeMenuAction = mAvailableActionNodes.size();
		
		// With no actions nothing is built and the flag stays false, so a later call that finds
		// actions still builds them.
		if (!mActionNodesAlreadyDraw && sizeMenuAction > 0)
		{
			if (sizeMenuAction <= 3)
			{	
				boolean orderRespected;
				// Kept across passes so the two-entry "no" rule cannot undo the cancel rule.
				// ["no", "cancel"] becomes ["cancel", "no"], and on the next pass "no" at index 1
				// stays because a cancel was seen, so the loop ends.
				boolean presenceCancel = false;			
				do
				{
					// Each pass scans from index 0. A move clears this flag and jumps i past the
					// end to restart on the new order; the loop ends after a pass with no move.
					orderRespected = true;
					for (int i = 0; i < sizeMenuAction; i++)
					{	
						// Action names are compared in lower case
						String actionName = mAvailableActionNodes.get(i).getAuiName().toLowerCase(Locale.getDefault());
							
						// "No" action goes to the second place of three, or first of two when no cancel action exists
						if (actionName.contentEquals("no"))
						{
							if (mAvailableActionNodes.size() == 2)
							{
								if (i == 1 && !presenceCancel && !hasActionName(0, "no"))
								{
									// Move the "no" action to the first position
									insertMenuActionNodeAtRightPosition(1,0);
									orderRespected = false;
									i = sizeMenuAction;
								}
							}
							else if (mAvailableActionNodes.size() > 2)
							{
								// With three entries, "no" outside the middle moves there unless
								// the middle already holds a "no"; for example [no, cancel, yes]
								// becomes [cancel, no, yes].
								if (!(i == 1) && !hasActionName(1, "no"))
								{
									// Move the "no" action at the center
									insertMenuActionNodeAtRightPosition(1,i);
									orderRespected = false;
									i = sizeMenuAction;
								}
							}
						}
						// "Cancel" and "Close" actions go to the first position
						else if (actionName.contentEquals("cancel") || actionName.contentEquals("close"))
						{
							if (mAvailableActionNodes.size() == 2)
							{
								if (!(i == 0))
								{
									// With two entries, a cancel or close at index 1 swaps to
									// index 0 unless index 0 already holds one.
									if (i == 1 && !hasActionName(0, "cancel", "close"))
									{
										insertMenuActionNodeAtRightPosition(0,1);
										orderRespected = false;
										i = sizeMenuAction;
									}
								}
							}
							else if (mAvailableActionNodes.size() > 2)
							{
								// With three entries, a cancel or close moves to index 0 unless
								// index 0 already holds one.
								if (!(i == 0) && !hasActionName(0, "cancel", "close"))
								{
									insertMenuActionNodeAtRightPosition(0,i);
									orderRespected = false;
									i = sizeMenuAction;
								}
							}
							presenceCancel = true;
						}							
						// "Accept", "Yes" and "Ok" actions go to the positive button
						else if (actionName.contentEquals("accept") || actionName.contentEquals("yes") || actionName.contentEquals("ok"))
						{
							if (mAvailableActionNodes.size() == 2)
							{
								if (i == 0 && !hasActionName(1, "accept", "yes", "ok"))
								{
									// Move the positive action to the last position
									insertMenuActionNodeAtRightPosition(1,0);
									orderRespected = false;
									i = sizeMenuAction;
								}
							}
							else if (mAvailableActionNodes.size() > 2)
							{
								// Traced on [yes, no, close]: yes moves to the end, giving [no,
								// close, yes]; the next pass moves no to the middle, giving
								// [close, no, yes]; a third pass finds nothing to move.
								if (!(i == 2) && !hasActionName(2, "accept", "yes", "ok"))
								{
									// Move the positive action to the last position
									insertMenuActionNodeAtRightPosition(2,i);
									orderRespected = false;
									i = sizeMenuAction;
								}
							}
						}							
					}				
				} while (!orderRespected);
				
				// One action becomes the positive button; two become negative then positive; three
				// become neutral, negative and positive, matching the order the loop enforces.
				if (mAvailableActionNodes.size() == 1)
				{
					createNativeDialogButton(DialogInterface.BUTTON_POSITIVE,mAvailableActionNodes.get(0));	
				}
				else if (mAvailableActionNodes.size() == 2)
				{
					createNativeDialogButton(DialogInterface.BUTTON_NEGATIVE, mAvailableActionNodes.get(0));
					createNativeDialogButton(DialogInterface.BUTTON_POSITIVE,mAvailableActionNodes.get(1));	
				}
				else
				{
					createNativeDialogButton(DialogInterface.BUTTON_NEUTRAL, mAvailableActionNodes.get(0));	
					createNativeDialogButton(DialogInterface.BUTTON_NEGATIVE, mAvailableActionNodes.get(1));
					createNativeDialogButton(DialogInterface.BUTTON_POSITIVE, mAvailableActionNodes.get(2));	
				}
			}				
			else
			{
				// If number of buttons is more than 3 we create a
				// custom adapter to set icon and text of each action
				ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(mMenuNode.getApplication().getActivity(), android.R.layout.select_dialog_item, android.R.id.text1, mAvailableActionNodes.toArray()) {			
				
					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{		
						final MenuActionNode menuActionNode = mAvailableActionNodes.get(position);			
						View view = super.getView(position, convertView, parent);
						final TextView titleButton = (TextView) view.findViewById(android.R.id.text1);			
						titleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						// Rows may be reused, so any icon left from a previous row is cleared and
						// the row is tagged with its current node.
						titleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						titleButton.setTag(menuActionNode);
					
						String actionText;
						// The row label follows the same text, then name, then empty fallback as
						// the native buttons.
						if (menuActionNode.hasAuiText())
						{
							actionText = menuActionNode.getAuiText();
						}
						else if (menuActionNode.hasAuiName())
						{
							actionText = menuActionNode.getAuiName();
						}
						else
						{ 
							actionText = "";
						}					
						titleButton.setText(actionText);
						
						// Padding between the icon and the text.
						final int sizeIconDimension = menuActionNode.getApplication().getActivity().getResources().getDimensionPixelSize(R.dimen.menu_icon_size);
						// Converts 5 dp to pixels; adding 0.7 before truncating rounds up any
						// fraction of 0.3 or more. Density 2.0 gives 10.7, stored as 10; density
						// 1.5 gives 8.2, stored as 8.
						final int padding = (int) ((mMenuNode.getApplication().getActivity().getResources().getDisplayMetrics().density * 5) + 0.7f);
						
						IDrawableRequester unCheckedDrawableRequester = new IDrawableRequester()
						{
							public final void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy from)
							{
								Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
							
								// The icon arrives later; if the row was reused for another node
								// meanwhile, the tag differs and the icon is dropped.
								if (titleButton.getTag() == menuActionNode)
								{
									titleButton.setCompoundDrawablesWithIntrinsicBounds(drawable,null, null, null);
									titleButton.setCompoundDrawablePadding(padding);
								}
							}
						};
						
						// A null or empty image leaves the row without an icon.
						if (menuActionNode.getAuiImage() != null)
						{
							if (!menuActionNode.getAuiImage().isEmpty())
							{
								String uri = menuActionNode.getAuiImage();
								mMenuNode.getApplication().getDrawableFactory().build(unCheckedDrawableRequester, mMenuNode)
															  .setUri(UriHelper.parseAndCleanUri(uri))
															  .setWidth(sizeIconDimension)
															  .setHeight(sizeIconDimension)
															  .fire();
							}
						}
						
						return view;
					}
				};
					
				mMenuDialog.setView(mMenuDialogLayout);
					
				ListView listButtons = (ListView)mMenuDialogLayout.findViewById(R.id.menuDialogButtonsListView);
				final View dividerLayout = mMenuDialogLayout.findViewById(R.id.menuDialogDivider);	
				// The divider is shown only when a comment sits above the list; nothing here hides
				// it again.
				boolean commentExist = !mMenuNode.getAuiComment().isEmpty();
				if (commentExist)
				{
					dividerLayout.setVisibility(View.VISIBLE);
				}					
				listButtons.setVisibility(View.VISIBLE);
				listButtons.setAdapter(arrayAdapter);
				listButtons.setOnItemClickListener(new ListView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						Log.v("public void onItemClick(parent='", parent, "', view='", view, "', position='", position, "', id='", id, "')");
						
						// Position indexes mAvailableActionNodes, the same order the rows were
						// drawn in.
						fireAction(mAvailableActionNodes.get(position));
					}
				});		
			}
			// Set only after a build, so the buttons or list reflect the actions found on that
			// first successful call.
			mActionNodesAlreadyDraw = true;
		}
	}
}
