/*
 * Shows a CheckBoxNode as an FCheckBox whose checked state maps to the node's checked and
 * unchecked values. The constructor creates the widget disabled with a fresh id and sets its
 * typeface from the nearest ancestor with a font pitch. It then registers the inherited listeners
 * against the parent node, installs the checked-change listener and attaches the view. Attribute
 * updates arrive through onSetAttribute, which adjusts editability, hint, colors, visibility,
 * text, font, underline, checked state and justification. When the user toggles the box, the value
 * is sent first and the dialog-touched action, if any, fires afterwards. getWidgetValue and
 * getNodeValue supply the widget-side and node-side values for the inherited value handling.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.AbstractNode.AttributeType;
import com.torberex.gma.client.model.AbstractNode.FontPitch;
import com.torberex.gma.client.model.AbstractNode.StylePseudoSelector;
import com.torberex.gma.client.model.AbstractNode.Visibility;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.CheckBoxNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.styles.StylesManager.Status;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.widgets.FCheckBox;
import com.torberex.gma.core.android.Log;

public final class CheckBoxController extends AbstractFocusableController implements
		IDecorationController {

	private CheckBoxNode mCheckBoxNode;
	private IValueNode mValueNode;
	private IValueContainerNode mContainerNode;
	private FCheckBox mCheckBox;

	public CheckBoxController(CheckBoxNode checkBoxNode, IValueContainerNode valueContainerNode,
			IValueNode valueNode) {
		super(checkBoxNode);
		Log.v("public CheckBoxController(checkBoxNode='", checkBoxNode, "', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");
		mCheckBoxNode = checkBoxNode;
		mValueNode = valueNode;
		mContainerNode = valueContainerNode;

		mCheckBox = new FCheckBox(mCheckBoxNode.getApplication().getActivity());
		mCheckBox.setId(getNextViewId());
		mCheckBox.setFocusable(true);
		mCheckBox.setFocusableInTouchMode(true);
		// The widget starts disabled; only the DIALOG_TYPE or ACTIVE attribute cases enable it,
		// when the container is editable.
		mCheckBox.setEnabled(false);

		AbstractNode parentNode = mCheckBoxNode
				.getFirstParentWithAttributeSet(AttributeType.FONT_PITCH);
		if (parentNode != null) {
			FontPitch fontPitch = FontPitch.fromDvmName(parentNode
					.getAttribute(AttributeType.FONT_PITCH));
			if (fontPitch == FontPitch.FIXED) {
				applyTypeface(mCheckBox, Typeface.MONOSPACE);
			} else {
				applyTypeface(mCheckBox, Typeface.DEFAULT);
			}
		}

		// Listeners are registered against the checkbox node's parent, not the checkbox node
		// itself.
		registerListeners(mCheckBoxNode.getParent(), mCheckBox);
		registerDialogTouchedListener();
		addViewToParent(mCheckBoxNode, this, mCheckBox);
	}

	@Override
	public void onUpdateStyles(StylePseudoSelector... stylePseudoSelectors) {
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
		super.onUpdateStyles(stylePseudoSelectors);
		// With Style.ALL, background and all text styling land on the same widget. A status other
		// than OK restores the default.
		getStylesManager().apply(new OnStyleChangedListener() {
			@Override
			public void onBackgroundColorChanged(Status status, int colorId,
					StyleHelper.From from) {
				Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
				if (status == Status.OK) {
					StyleHelper.applyBackgroundColor(mCheckBox, colorId, from);
				} else {
					StyleHelper.restoreBackgroundColor(mCheckBox, from);
				}
			}
			
			@Override
			public void onTextColorChanged(Status status, int colorId, StyleHelper.From from) {
				Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");
				if (status == Status.OK) {
					StyleHelper.applyTextColor(mCheckBox, colorId, from);
				} else {
					StyleHelper.restoreTextColor(mCheckBox, from);
				}
			}

			@Override
			public void onTextTypefaceChanged(Status status, Typeface typeFace) {
				Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
				if (status == Status.OK) {
					StyleHelper.applyTextTypeface(mCheckBox, typeFace);
				} else {
					StyleHelper.restoreTextTypeface(mCheckBox);
				}
			}

			@Override
			public void onTextFontSizeChanged(Status status, float fontSize) {
				Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
				if (status == Status.OK) {
					StyleHelper.applyTextFontSize(mCheckBox, fontSize);
				} else {
					StyleHelper.restoreTextFontSize(mCheckBox);
				}
			}
		}, mCheckBoxNode, mCheckBox, StylesManager.Style.ALL);
	}

	@Override
	public final CheckBox getView() {
		return mCheckBox;
	}

	@Override
	public final void onSetAttribute(IAttributeNode attributeNode, AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
		switch (attributeType) {
		case DIALOG_TYPE:
			// Editability is decided by the value container node, not by the checkbox node.
			boolean isEditable = isEditable(mContainerNode);
			getView().setEnabled(isEditable);
			break;
		case ACTIVE:
			isEditable = isEditable(mContainerNode);
			getView().setEnabled(isEditable);

			if (isEditable) {
				final String placeholderValue = mCheckBoxNode.getAuiPlaceHolder();
				final String comment = mCheckBoxNode.getAuiComment();

				// Set placeholder or comment value (if available)
				if (placeholderValue != null && !placeholderValue.isEmpty()) {
					mCheckBox.setHint(placeholderValue);
				} else if (comment != null && !comment.isEmpty()) {
					mCheckBox.setHint(comment);
				}
			} else {
				mCheckBox.setHint("");
			}
			break;
		case COLOR:
		case REVERSE:
			// COLOR and REVERSE share one path. When not reversed, the attribute color becomes the
			// text color and the background is restored. When reversed, the color passes through
			// reverseBackgroundColor to become the background, and the text color is restored.
			if (!attributeNode.isAuiReverse()) {
				StyleHelper.restoreBackgroundColor(getView(), StyleHelper.From.ATTRIBUTE);
				StyleHelper.applyTextColor(mCheckBox,
						attributeNode.getAuiColor().getColorId(StyleHelper.From.ATTRIBUTE),
						StyleHelper.From.ATTRIBUTE);
			} else {
				StyleHelper.applyBackgroundColor(getView(),
						reverseBackgroundColor((AbstractNode) attributeNode, attributeNode.getAuiColor())
								.getColorId(StyleHelper.From.ATTRIBUTE),
						StyleHelper.From.ATTRIBUTE);
				StyleHelper.restoreTextColor(mCheckBox, StyleHelper.From.ATTRIBUTE);
			}
			break;
		case HIDDEN:
			// Visibility follows the container node's hidden attribute. Anything other than
			// VISIBLE maps to GONE.
			if (mContainerNode.getAuiHidden() != Visibility.VISIBLE) {
				mCheckBox.setVisibility(View.GONE);
			} else {
				mCheckBox.setVisibility(View.VISIBLE);
			}
			break;
		case TEXT:
			mCheckBox.setText(mCheckBoxNode.getAuiText());
			break;
		case FONT_PITCH:
			FontPitch fontPitch = mCheckBoxNode.getAuiFontPitch();
			if (fontPitch == FontPitch.FIXED) {
				applyTypeface(mCheckBox, Typeface.MONOSPACE);
			} else {
				applyTypeface(mCheckBox, Typeface.DEFAULT);
			}
			break;
		case BOLD:
			applyTypefaceStyle(mCheckBox, Typeface.BOLD, mCheckBoxNode.isAuiBold());
			break;
		case UNDERLINE:
			if (attributeNode.isAuiUnderline()) {
				mCheckBox.setPaintFlags(mCheckBox.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			} else {
				// Only the underline bit is cleared; every other paint flag is kept.
				mCheckBox.setPaintFlags(mCheckBox.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
			}
			break;
		case VALUE:
			// The box is checked only when the node value equals the checked value exactly. For
			// example, with a checked value of "1", the value "1" checks it and anything else
			// unchecks it. setCheckedWithoutListener keeps this node-driven update apart from the
			// user-toggle path set up in registerDialogTouchedListener.
			boolean initialized = mValueNode.getAuiValue().equals(mCheckBoxNode.getAuiValueChecked());
			mCheckBox.setCheckedWithoutListener(initialized);
			break;
		case JUSTIFY:
			// RIGHT maps to END, CENTER to CENTER_HORIZONTAL, and every other justification to
			// START.
			int gravity = Gravity.START;
			switch (mCheckBoxNode.getAuiJustify()) {
				case RIGHT:
					gravity = Gravity.END;
					break;
				case CENTER:
					gravity = Gravity.CENTER_HORIZONTAL;
					break;
				default:
					gravity = Gravity.START;
					break;
			}

			mCheckBox.setGravity(gravity);
			break;
		default:
			// No handling for this attribute in this controller
		}
	}

	@Override
	public final void onRemoved() {
		Log.v("public void onRemoved()");
		removeViewFromParent(mCheckBoxNode, mCheckBox);
	}

	@Override
	protected final String getNodeValue() {
		return mValueNode.getAuiValue();
	}

	@Override
	protected final IValueNode getValueNode() {
		return mValueNode;
	}

	@Override
	protected final String getWidgetValue() {
		// Only two values can come back from the widget. A node value that matches neither the
		// checked nor the unchecked value is replaced by one of them once it is read from the
		// widget.
		return mCheckBox.isChecked() ? mCheckBoxNode.getAuiValueChecked() : mCheckBoxNode.getAuiValueUnchecked();
	}

	@Override
	public void registerDialogTouchedListener() {
		Log.v("public void registerDialogTouchedListener()");
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.v("public void onCheckedChanged(buttonView='", buttonView, "', isChecked='", isChecked, "')");
				// Send the new value first.
				sendValueAndCursorsIfModified();

				// Then fire the dialog touched action, if any.
				ActionNode dialogTouchedNode = getDialogTouchedNode(mCheckBoxNode);
				// Not every checkbox has a dialog-touched action; when none is found, only the
				// value is sent.
				if (dialogTouchedNode != null) {
					new ActionEvent(dialogTouchedNode).fire();
				}
			}
		});
	}

	@Override
	public int getGridExtraWidth() {
		// The checkbox's horizontal padding counts as extra width in the grid.
		return mCheckBox.getPaddingLeft() + mCheckBox.getPaddingRight();
	}

	@Override
	public int getGridExtraHeight() {
		return mCheckBox.getPaddingTop() + mCheckBox.getPaddingBottom();
	}
}
