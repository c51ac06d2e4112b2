/*
 * Base for controllers that bind a node to an Android view, reaching application services through
 * the node they hold. View methods return no view, and lifecycle hooks only log, until a subclass
 * overrides them. A child's view is routed up the node tree to the nearest ancestor node that has
 * a controller. Attribute changes enter through setAllAttributes or
 * invalidateSetAttributesFromNode and converge in onSetAttributes, which dispatches each type. The
 * class also maps variable types and keyboard hints to Android input-type flags, hands out view
 * ids from a process-wide counter, and adjusts typefaces.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.Application;
import com.torberex.gma.client.NodesManager;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractController {

	public static final String STYLE_DEFAULT_TTF_COLOR = "defaultTTFColor";

	private final INode mNode;
	
	/**
	 * Shared by every controller in the process, and read and advanced only through getNextViewId.
	 */
	private static final AtomicInteger sNextViewId = new AtomicInteger(1);
	
	public AbstractController(INode node) {
		Log.v("public AbstractController(node='", node, "')");
		mNode = node;
	}
	
	public INode getNode() {
		return mNode;
	};
	
	public Application getApplication() {
		return mNode.getApplication();
	}
	
	public NodesManager getNodesManager() {
		return mNode.getNodesManager();
	}
	
	public AbstractClientActivity getActivity() {
		return getApplication().getActivity();
	}
	
	public StylesManager getStylesManager() {
		return getApplication().getStylesManager();
	}
	
	/**
	 * Configure the view coming from this controller after creation by the layout
	 * @param parent
	 */
	public void configureView(Bundle savedInstanceState, ViewGroup parent) {
		Log.v("public void configureView(bundle='", savedInstanceState, "', parent='", parent, "')");
	}
	
	/**
	 * Configure the view coming from this controller after creation by the layout
	 * @param parent
	 */
	public void configureView(ViewGroup parent) {
		Log.v("public void configureView(parent='", parent, "')");
		// A null bundle is forwarded, so subclasses overriding the two-argument form must accept
		// null.
		configureView(null, parent);
	}
	
	/**
	 * The view keeps its enabled look but takes no clicks or focus; a subclass must return a
	 * non-null getView before this is called.
	 */
	void defineViewReadOnly() {
		View view = getView();
		view.setEnabled(true);
		view.setClickable(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}
	
	public void resetViewState() {
		Log.v("public void resetViewState()");
	}
	
	/**
	 * The other getView overloads and getFullView all fall back to this method, so a subclass
	 * overriding only this one serves every variant.
	 */
	public View getView() {
		return null;
	}
	
	/**
	 * Returns the full view of the controller, or at least the suggested maximum height. i.e. a Label will return an horizontal scrollView
	 * In case of doubt use getView() instead
	 */
	public View getFullView() {
		return getView();
	}
	
	public View getView(int childResourceId){
		return getView();
	}
	
	public View getView(String group, String img) {
		return getView();
	}

	/**
	 * Retrieve up to closest not null controller in the hierarchy
	 * @param node
	 * @return
	 */
	public final AbstractController getAncestorController(AbstractNode node) {
		AbstractController ancestorController = null;
		AbstractNode parentNode = node.getParent();
		// The search starts at the node's parent, not the node itself, and stops at the first
		// controller found; it returns null once the root is passed without one.
		while (parentNode != null && ancestorController == null) {
			ancestorController = parentNode.getController();
			parentNode = parentNode.getParent();
		}
		return ancestorController;
	}
	
	/**
	 * Add child view to parent view
	 */
	public void addViewToParent(AbstractNode child, AbstractController childController, View childView) {
		Log.v("public void addViewToParent(child='", child, "', childController='", childController, "', view='", childView, "')");
		AbstractController ancestorController = getAncestorController(child);
		// With no ancestor controller, the child's view is not attached anywhere and no error is
		// raised.
		if (ancestorController != null) {
			ancestorController.addView(child, childController, childView);
		}
	}
	
	public void addView(AbstractNode child, AbstractController childController, View childView) {
		Log.v("public void addView(child='", child, "', childController='", childController, "', view='", childView, "')");
		addView(child, childController, childView, 0, 0);
	}
	
	public void addView(AbstractNode child, AbstractController childController, View childView, int xPos, int yPos) {
		Log.v("public void addView(child='", child, "', childController='", childController, "', view='", childView, "', xOffset='", xPos, "', yOffset='", yPos, "')");
	}

	public void onSetAttribute(AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
	}
	
	/**
	 * Set all possible attributes from node
	 * @param node
	 */
	public void setAllAttributes(AbstractNode node) {
		Log.v("public void setAllAttributes(node='", node, "')");
		// All attribute types the node declares are dispatched, whether or not they are set;
		// invalidateSetAttributesFromNode filters with hasAttribute instead.
		onSetAttributes(Arrays.asList(node.getAttributeTypes()));
	}
	
	public void onSetAttributes(List<AbstractNode.AttributeType> attributes) {
		Log.v("public void onSetAttributes(attributes='", attributes, "')");
		for (AbstractNode.AttributeType attributeType : attributes) {
			// Decoration controllers receive the node cast to IAttributeNode and never reach
			// onSetAttribute, so that node must implement IAttributeNode.
			if (this instanceof IDecorationController){
				((IDecorationController)this).onSetAttribute((IAttributeNode)getNode(), attributeType);
			} else
				onSetAttribute(attributeType);
		}
	}
	
	public void onRemoved() {
		Log.v("public void onRemoved()");
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.v("public void onSaveInstanceState(state='", savedInstanceState, "')");
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.v("public void onRestoreInstanceState(state='", savedInstanceState, "')");
	}

	public void removeViewFromParent(AbstractNode child, View childView) {
		Log.v("public void removeViewFromParent(child='", child, "', view='", childView, "')");
		// Expects some ancestor node to have a controller, because the lookup result is called
		// directly.
		getAncestorController(child).removeView(child, childView);
	}
	
	public void removeView(AbstractNode child, View childView) {
		Log.v("public void removeView(child='", child, "', view='", childView, "')");
	}

	public static int getNextViewId() {
		// The compare-and-set loop hands each caller a distinct id without locking, retrying if
		// another thread advanced the counter first. For example, when the counter holds
		// 0x00FFFFFF, that value is returned and 1 is stored.
		for (;;) {
			final int result = sNextViewId.get();
			// Keep ids below 0x01000000
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (sNextViewId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
	
	public void onOrientationChanged() {
		Log.v("public void onOrientationChanged()");
	}
	
	public void onRuntimeStatusUpdated(AbstractNode.RuntimeStatus newStatus) {
		Log.v("public void onRuntimeStatusChanged(status='", newStatus, "')");
	}
	
	public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
	}

	public int getInputTypeFromVarType(AbstractNode.VariableType variableType) {
		// Date types get a date keyboard, whole-number types a signed numeric one, and fractional
		// types also allow a decimal point. Text types and anything unlisted get plain text.
		switch (variableType.getVarType()) {
		case DATE :
		case DATETIME :
			return InputType.TYPE_DATETIME_VARIATION_DATE | InputType.TYPE_CLASS_DATETIME;
		case BIGINT :
		case INTEGER :
		case TINYINT :
		case SMALLINT :
		case INTERVAL :
			return InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
		case FLOAT :
		case SMALLFLOAT :
		case DECIMAL :
		case MONEY :
			return InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
		case CHAR :
		case STRING :
		case TEXT :
		case VARCHAR:
		default:
			return InputType.TYPE_CLASS_TEXT;
		}
	}

	public int getInputTypeFromKeyboardHint(AbstractNode.KeyboardHint keyboardHint) {
		switch (keyboardHint) {
		case NUMBER:
			return InputType.TYPE_CLASS_NUMBER;
		case EMAIL:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		case PHONE:
			return InputType.TYPE_CLASS_PHONE;
		case URL:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		default:
			return InputType.TYPE_CLASS_TEXT;
		}
	}
	
	public int translateInputTypeFromKeyboardHintAndVarType(AbstractNode.VariableType variableType, AbstractNode.KeyboardHint keyboardHint) {
		Log.v("public int translateInputTypeFromKeyboardHintAndVarType(variableType='", variableType, "', hint='", keyboardHint, "')");
		// The hint refines the variable type. With NUMBER, TINYINT and the text types get signed
		// decimal input, which differs from getInputTypeFromVarType, while dates fall back to the
		// type mapping. EMAIL applies only to text types. PHONE applies to numeric and text types.
		// URL applies regardless of type. Any other hint uses the type mapping alone.
		switch (keyboardHint) {
		case NUMBER:
			switch (variableType.getVarType()) {
			case BIGINT :
			case INTEGER :
			case SMALLINT :
			case INTERVAL :
				return InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
			case TINYINT :
			case FLOAT :
			case SMALLFLOAT :
			case DECIMAL :
			case MONEY :
			case CHAR :
			case STRING :
			case TEXT :
			case VARCHAR:
				return InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
			case DATE :
			case DATETIME :
			default:
				return getInputTypeFromVarType(variableType);
			}
		case EMAIL:
			switch (variableType.getVarType()) {
			case CHAR :
			case STRING :
			case TEXT :
			case VARCHAR:
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			default:
				return getInputTypeFromVarType(variableType);
			}
		case PHONE:
			switch (variableType.getVarType()) {
			case BIGINT :
			case INTEGER :
			case TINYINT :
			case SMALLINT :
			case INTERVAL :
			case FLOAT :
			case SMALLFLOAT :
			case DECIMAL :
			case MONEY :
			case CHAR :
			case STRING :
			case TEXT :
			case VARCHAR:
				return InputType.TYPE_CLASS_PHONE;
			default:
				return getInputTypeFromVarType(variableType);
			}
		case URL:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		default:
			return getInputTypeFromVarType(variableType);
		}
	}

	public boolean isInputNumeric(AbstractNode.VariableType variableType, AbstractNode.KeyboardHint keyboardHint) {
		boolean numeric = false;
		// Either source can make the input numeric: STRING with hint NUMBER gives true, and
		// SMALLINT with hint EMAIL also gives true.
		switch (keyboardHint) {
		case NUMBER:
			numeric = true;
			break;
		default:
			break;
		}
		switch (variableType.getVarType()) {
		case BIGINT :
		case INTEGER :
		case TINYINT :
		case SMALLINT :
		case INTERVAL :
		case FLOAT :
		case SMALLFLOAT :
		case DECIMAL :
		case MONEY :
			numeric = true;
			break;
		default:
			break;
		}
		return numeric;
	}
	
	public void sendKeyEvent(AbstractNode source, KeyEvent keyEvent) {
		Log.v("public void sendKeyEvent(node='", source, "', keyEvent='", keyEvent, "')");
		// The Android key event is wrapped in the client's own KeyEvent and fired with the node as
		// its source.
		new com.torberex.gma.client.userevents.KeyEvent(source, keyEvent).fire();
	}
	
	/**
	 * Set again all attributes the node has
	 * @param node
	 */
	public void invalidateSetAttributesFromNode(AbstractNode node) {
		Log.v("public void invalidateSetAttributesFromNode(node='", node, "')");
		List<AbstractNode.AttributeType> attributesToInvalidate = new ArrayList<AbstractNode.AttributeType>();
		
		// Only attributes the node actually has are collected, and an empty result skips dispatch
		// entirely.
		for (AbstractNode.AttributeType attributeType : node.getAttributeTypes()) {
			if (node.hasAttribute(attributeType)) {
				attributesToInvalidate.add(attributeType);
			}
		}
		if (!attributesToInvalidate.isEmpty()) {
			onSetAttributes(attributesToInvalidate);
		}
	}
	
	
	/**
	 * Set the name tag corresponding to the layout and its type
	 * @param view
	 */
	protected void setNameTag(View view) {
		Log.v("protected void setNameTag(view='", view, "')");
		// Built from both class names, so a controller class named FooController with a TextView
		// gets the tag FooController_TextView.
		String nameTag = getClass().getSimpleName() + "_" + view.getClass().getSimpleName();
		view.setTag(R.id.view_name, nameTag);
	}
	
	/**
	 * Apply another typeface to a textView
	 * @param textToStyle
	 * @param typefaceToApply
	 */
	public void applyTypeface(TextView textToStyle, Typeface typefaceToApply){
		Log.v("public void applyTypeface(textView='", textToStyle, "', typefaceToApply='", typefaceToApply, "')");
		Typeface previousTypeface = textToStyle.getTypeface();
		// Carrying over the previous style keeps bold or italic when only the face changes; with
		// no previous typeface, the new one is applied unstyled.
		if (previousTypeface == null) {
			textToStyle.setTypeface(typefaceToApply);
		} else {
			textToStyle.setTypeface(typefaceToApply, previousTypeface.getStyle());
		}
	}
	
	/**
	 * Apply a style to a textView
	 * @param textToStyle
	 * @param style
	 */
	public void applyTypefaceStyle(TextView textToStyle, int style, boolean add) {
		Log.v("public void applyTypefaceStyle(textView='", textToStyle, "', style='", style, "', enabled='", add, "')");
		Typeface previousTypeface = textToStyle.getTypeface();
		// A missing typeface is first replaced by the default normal one, so the bit tests below
		// always have a base style.
		if (previousTypeface == null) {
			previousTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
			textToStyle.setTypeface(previousTypeface);
		}
		if (add) {
			// Bits are added only if some of them are missing. Removing resets the view to the
			// default normal typeface, dropping the face and every style bit: removing BOLD from
			// BOLD_ITALIC leaves plain normal text.
			if ((previousTypeface.getStyle() & style) != style) {
				textToStyle.setTypeface(previousTypeface, previousTypeface.getStyle() | style);
			}
		} else {
			if ((previousTypeface.getStyle() & style) == style) {
				textToStyle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
		}
	}
	
	boolean isViewChildOfLayoutWithType(View view, Class<?> type) {
		// The walk begins at the direct parent, so the view itself is never tested against the
		// type.
		for (ViewParent viewParent = view.getParent(); viewParent != null; viewParent = viewParent.getParent()) {
			if (type.isInstance(viewParent)) {
				return true;
			}
		}
		
		return false;
	}

	public void onNoVMResponse() {
		Log.v("public void onNoVMResponse");
	}

	public static AbstractNode.Color reverseBackgroundColor(AbstractNode node, AbstractNode.Color color) {
		Log.v("public reverseBackgroundColor(node='", node, "', color='", color, "')");
		// BG color is not set or Gray is default
		if (!node.hasAttribute(AbstractNode.AttributeType.COLOR) || color == AbstractNode.Color.BLACK || color == AbstractNode.Color.WHITE){
			color = AbstractNode.Color.GRAY;
		}
		return color;
	}
	
	/** 
	 * Sends action tag associated with accelerators if present
	 */
	public void sendAcceleratorActionEvent(int imeOptions) {
		Log.v("public void sendAcceleratorActionEvent");
		// For NEXT or DONE accelerators
		if (imeOptions == EditorInfo.IME_ACTION_NEXT || imeOptions == EditorInfo.IME_ACTION_DONE) {
			// Both IME actions send the same accelerator name, and any other IME action sends
			// nothing.
			getApplication().fireAcceleratorActionEvent("nextfield");
		}
	}

	/**
	 * Get a fall back color for a ttf in case of a style coming with a font-color of 'auto'
	 * @return
	 */
	public int getFallBackColor() {
		return 0;
	}
	
	/**
	 * Get a reference to the UI component
	 * @return null at this level
	 */
	public Object getComponent() {
		return null;
	}
}
