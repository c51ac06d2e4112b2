package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.IActionNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.android.Log;

import java.util.Locale;

public abstract class AbstractActionController extends AbstractController implements IDrawableRequester {

	AbstractActionController(INode node) {
		super(node);
		Log.v("public AbstractActionController(node='", node, "')");
		
	}

	/**
	 * The action name, lowercased with the root locale, becomes the icon URI at menu icon size,
	 * and the VM is never asked for it.
	 */
	void fetchDefaultActionImageWithName(IActionNode actionNode, String name) {
		Log.v("public void fetchDefaultActionImageWithName(actionNode='", actionNode, "', name='", name, "')");
		// Default action icon, not requested from the VM
		actionNode.getApplication()
		.getDrawableFactory()
		.build(this, actionNode)
		.setUri(Uri.parse(name.toLowerCase(Locale.ROOT)))
		.setWidth(Application.MENU_ICON_SIZE)
		.setHeight(Application.MENU_ICON_SIZE)
		.setAskToVm(false)
		.fire();					
	}
	
	/**
	 * Nothing is done with the drawable here, so a subclass that shows the icon must override
	 * this.
	 */
	@Override
	public void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy fromWhere) {
		Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
	}
	
	public abstract android.graphics.drawable.Drawable getImageDrawable();
	abstract void setItemVisiblePermanently(boolean visible);
	abstract void setItemVisible(boolean visible);
}
