/*
 * Builds the Android view for one window node: a FrameLayout in which each child view fills the
 * whole frame, with the node's background style applied and size changes reported as a
 * 'windowresized' action event posted to the application's input handler. Adding or removing a
 * child view queues one menu refresh message on a Handler bound to this controller, so several
 * changes in a row end in a single refresh of the window's MenuNode children. Style attributes on
 * the window node set the allowed screen orientation (applied at construction, with user events
 * held until the orientation manager calls back), the floating action button type and action list,
 * and a default TTF color. onRemoved clears the handler, so addView and removeView must not run
 * after it.
 */
package com.torberex.gma.client.controllers;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.torberex.gma.client.FloatingActionDefault;
import com.torberex.gma.client.OrientationManager;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IActionContainerNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.MenuNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

import java.util.HashMap;

/**
 * Serves as its own Handler.Callback, so menu refresh messages come back to handleMessage on the
 * looper of the thread that built this controller.
 */
public class WindowController extends AbstractController implements Handler.Callback {

	/**
	 * The only message id that handleMessage acts on.
	 */
	private static final int MESSAGE_ID_MENU_REFRESH	= 1;

	public static final String	STYLE_ALLOWED_ORIENTATIONS = "allowedOrientations";

	public static final String STYLE_DEFAULT_TTF_COLOR = "defaultTTFColor";

	public static final String	STYLE_MATERIAL_FLOATING_ACTION_BUTTON_ACTION_LIST	= "materialFABActionList";

	public static final String	STYLE_MATERIAL_FLOATING_ACTION_BUTTON_TYPE			= "materialFABType";

	/**
	 * Maps the style string of the floating action button type to a constant; fromDvmName returns
	 * null for a name not listed here.
	 */
	public enum FABType {
		NONE("none"),
		SINGLE("single");

		private final String						mDvmName;
		/**
		 * Filled once in the static block below, keyed by each constant's style name.
		 */
		private static final HashMap<String,FABType>	mLookup	= new HashMap<String,FABType>();

		static {
			FABType[]  listValues = FABType.values();

			for ( FABType value : listValues )
				mLookup.put( value.getDvmName(), value );
		}

		FABType( String name ) {
			mDvmName = name;
		}

		public String getDvmName() {
			return mDvmName;
		}

		public static FABType fromDvmName( String name )	{
			Log.v( "public FABType fromDvmName(name='", name,"')" );
			return mLookup.get( name );
		}
	}


	private final WindowNode		mWindowNode;
	/**
	 * Not final because onRemoved sets it to null.
	 */
	private Handler					mMessageHandler;
	private final FrameLayout		mFrameLayout;




	public WindowController(final WindowNode windowNode) {
		super(windowNode);
		Log.v("public WindowController(windowNode='", windowNode, "')");
		mWindowNode		= windowNode;
		mMessageHandler	= new Handler(this);
		mFrameLayout	= new FrameLayout(getActivity());
		mFrameLayout.setBackgroundColor(ActivityHelper.getColor(getActivity(), R.color.window_background));

		mFrameLayout.addOnLayoutChangeListener( new View.OnLayoutChangeListener() {
			@Override public void onLayoutChange( View argView, int argLeft, int argTop, int argRight, int argBottom,
					int argOldLeft, int argOldTop, int argOldRight, int argOldBottom)
			{
				Log.v( "public void onLayoutChange(v='", argView,
						"', left='", argLeft, "', top='", argTop, "', right='", argRight, "', bottom='", argBottom,
						"', oldLeft='", argOldLeft, "', oldTop='", argOldTop, "', oldRight='", argOldRight, "', oldBottom='", argOldBottom, "')" );

				// && binds tighter than ||, so this fires when the width or the height changed
				// from a nonzero old value. The first layout has old values of 0 and sends
				// nothing; a later change of right from 1080 to 1920 sends the event.
				if ( argOldRight != 0 && argRight != argOldRight || argOldBottom != 0 && argBottom != argOldBottom  ) {
					// Size has changed

					if( mWindowNode.getApplication() != null ) {
						// The event is built on the input handler's thread, which is why
						// application and user interface node are checked again inside run: they
						// may have gone by the time it executes.
						mWindowNode.getApplication().getDvmInputHandler().post( new Runnable() {
							@Override public void run() {
								if( mWindowNode.getApplication() != null && mWindowNode.getApplication().getUserInterfaceNode() != null ) {

									// Send the 'windowresized' action event
									WindowNode windowNode = mWindowNode.getApplication().getUserInterfaceNode().getCurrentWindowNode();
									if( windowNode != null ) {

										IActionContainerNode actionContainerNode = windowNode.getCurrentActionContainerNode();
										if( actionContainerNode != null ) {
											IMenuActionNode actionNode = actionContainerNode.getActionNode( "windowresized" );

											if( actionNode != null ) {
												ActionEvent event = new ActionEvent( actionNode );
												event.fire();
											} else {
												Log.d( "[CLIENT][CONTROLLER] No window resize action node, cannot send the action 'windowresized'" );
											}

										} else {
											Log.e( "[CLIENT][CONTROLLER] No action container node, cannot send the action 'windowresized'" );
										}
									} else {
										Log.e( "[CLIENT][CONTROLLER] No current window, cannot send the action 'windowresized'" );
									}
								}
							}
						});
					} else {
						Log.e( "[CLIENT][CONTROLLER] No application, cannot send the action 'windowresized'" );
					}
				}
			}
		});

		// Attaches the frame to the parent's view before the orientation step, which reads this
		// node's style.
		addViewToParent(mWindowNode, this, mFrameLayout);

		ActivityHelper.hideSoftKeyboard(mWindowNode.getApplication().getActivity());

		setScreenOrientationFromStyleAttribute();
	}

	@Override
	public void onUpdateStyles(final AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
		super.onUpdateStyles(stylePseudoSelectors);
		getStylesManager().apply(new OnStyleChangedListener() {

			@Override
			public void onBackgroundColorChanged(final StylesManager.Status status, final int colorId, final StyleHelper.From from) {
				Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "', from='", from, "')");
				// Any status other than OK restores the frame's earlier background instead of
				// applying a color.
				if (status == StylesManager.Status.OK)
					StyleHelper.applyBackgroundColor(mFrameLayout, colorId, from);
				else
					StyleHelper.restoreBackgroundColor(mFrameLayout, from);
			}

		}, mWindowNode, mFrameLayout, StylesManager.Style.BACKGROUND);
	}

	@Override
	public final FrameLayout getView() {
		return mFrameLayout;
	}

	@Override
	public void onRemoved() {
		Log.v("public void onRemoved()");
		ActivityHelper.hideSoftKeyboard(mWindowNode.getApplication().getActivity());
		mMessageHandler = null;
		removeViewFromParent(mWindowNode, mFrameLayout);
	}

	@Override
	public void addView(final AbstractNode child, final AbstractController childController, final View view) {
		Log.v("public void addView(child='", child, "', childController='", childController, "', view='", view, "')");
		// Every child is sized MATCH_PARENT, so later children are drawn on top of earlier ones.
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mFrameLayout.addView(view, layoutParams);
		scheduleMenuRefresh();
	}

	@Override
	public void removeView(final AbstractNode node, final View view) {
		Log.v("public void removeView(node='", node, "', view='", view, "')");
		mFrameLayout.removeView(view);
		scheduleMenuRefresh();
	}

	@Override
	public void onSetAttribute(final AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
		switch (attributeType) {
			case IMAGE:
				// Icon and title changes are handled by the controller of the nearest
				// UserInterfaceNode ancestor; other attribute types are ignored.
				mWindowNode.getAncestor(UserInterfaceNode.class).getController().updateWindowIcon();
				break;

			case NAME:
			case TEXT:
				mWindowNode.getAncestor(UserInterfaceNode.class).getController().updateWindowTitle();
				break;

			default:
				break;
		}
	}

	private void scheduleMenuRefresh() {
		Log.v("private void scheduleMenuRefresh()");
		// Dropping a pending refresh before sending keeps at most one refresh queued, however many
		// views change in one pass.
		if (mMessageHandler.hasMessages(MESSAGE_ID_MENU_REFRESH))
			mMessageHandler.removeMessages(MESSAGE_ID_MENU_REFRESH);
		mMessageHandler.sendEmptyMessage(MESSAGE_ID_MENU_REFRESH);
	}

	private void refreshMenu() {
		Log.v("private void refreshMenu()");
		for (final MenuNode menuNode : mWindowNode.getChildren(MenuNode.class))
			menuNode.refreshController();
	}

	@Override
	public final boolean handleMessage(final Message msg) {
		Log.v("public boolean handleMessage(msg='", msg, "')");
		switch (msg.what) {
			case MESSAGE_ID_MENU_REFRESH:
				refreshMenu();
				break;
		}
		// Returns true for every message, so unknown ids are consumed without any action.
		return true;
	}

	@Override
	public void onOrientationChanged() {
		Log.v("public void onOrientationChanged()");
		// Only a window hosted in a split view passes the change on, to its split view controller.
		if (mWindowNode.isSplitViewFragment()) {
			mWindowNode.getSplitViewController().onOrientationChanged();
		}
	}

	public boolean isFloatingActionButtonEnabled() {
		// A missing or unknown type gives null and counts as enabled, so only "none" turns the
		// button off.
		final FABType fabType = FABType.fromDvmName( mWindowNode.getStyleAttributeString( STYLE_MATERIAL_FLOATING_ACTION_BUTTON_TYPE ) );
		if( fabType == null ) {
			return true;
		} else {
			switch( fabType )
			{
				case NONE:
					return false;

				default:
					return true;
			}
		}


	}

	public String[] getFloatingActionButtonActionList() {
		final String actionList = mWindowNode.getStyleAttributeString( STYLE_MATERIAL_FLOATING_ACTION_BUTTON_ACTION_LIST );

		// A missing attribute gives the default actions, an empty one gives null (no actions), and
		// otherwise the value is split on commas without trimming, e.g. "a,b" gives ["a", "b"].
		if( actionList != null ) {
			if( actionList.isEmpty() ) {
				return null;
			} else {
				return actionList.split( "," );
			}
		} else {
			return FloatingActionDefault.valuesAsString();
		}
	}

	public void setScreenOrientationFromStyleAttribute() {
		Log.v("public void setScreenOrientationFromStyleAttribute()");
		String orientation = mWindowNode.getStyleAttributeString(STYLE_ALLOWED_ORIENTATIONS);

		if( orientation == null || orientation.isEmpty() ){
			// A missing or empty attribute allows every orientation.
			orientation = "ALL";
		}

		// Hold user events until the orientation change is done.
		mWindowNode.getApplication().waitForUiToSendUserEvents();

		// The listener releases the user events held above, so they stay held until the
		// orientation manager calls it.
		mWindowNode.getApplication().getOrientationManager().changeScreenOrientation(orientation,
			new OrientationManager.OnOrientationChangedListener() {

				@Override
				public void onOrientationChanged(final int orientation) {
					Log.v("public void onOrientationChanged(orientation='", orientation, "')");
					mWindowNode.getApplication().releaseUserEvents();
				}

		});
	}

	/**
	 * This method looks for the style attribute named
	 * {@link com.torberex.gma.client.controllers.WindowController#STYLE_DEFAULT_TTF_COLOR} in the style of this node.
	 *
	 * @return The default TTF color of this node, or {@code null} if not defined by the style
	 */
	public String getDefaultTTFColorFromStyleAttribute() {
		String ttfColor = mWindowNode.getStyleAttributeString(STYLE_DEFAULT_TTF_COLOR);

		// An empty value is treated the same as an undefined one.
		if (ttfColor == null || ttfColor.isEmpty()) {
			ttfColor = null;
		}

		return ttfColor;
	}
}
