/*
 * Shows a menu as a dialog whose back key is routed to the owning activity before the dialog
 * cancels.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;

import com.torberex.gma.client.model.MenuNode;
import com.torberex.gma.core.android.Log;

public final class MenuDialog extends AlertDialog {
	private MenuNode mMenuNode = null;

	
	public MenuDialog(Context context, MenuNode menuNode) {
		this(context, 0);
		Log.v("public MenuDialog(context='", context, "', menuNode='", menuNode, "')");
		mMenuNode = menuNode;
	}
	
	public MenuDialog(Context context, int theme) {
		super(context, theme);
		Log.v("public MenuDialog(context='", context, "', theme='", theme, "')");
	}

    /**
     * mMenuNode must have been set by the node constructor, since the back press goes through its
     * application's activity.
     */
    @Override
    public void onBackPressed() {
    	Log.v("public void onBackPressed()");
        mMenuNode.getApplication().getActivity().onBackPressed();
        cancel();
    }	
}
