/*
 * Shows a combo box node as a text field that cannot be typed into; tapping it opens a dialog that
 * lists the node's item children with check marks. The field shows the text of the item whose name
 * matches the value node. Picking a dialog row stores that item's name in mCurrentValueName, sends
 * it through the inherited value-sending call and may fire an implicit action. Attribute changes
 * reach onSetAttribute and are copied onto the field, while each dialog row reads color, font
 * pitch, bold, underline and case shift from the combo node when it is drawn. mPopup records
 * whether the dialog is open, so the dialog can be reopened after a state restore.
 */
package com.torberex.gma.client.controllers;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.AbstractNode.AttributeType;
import com.torberex.gma.client.model.AbstractNode.FontPitch;
import com.torberex.gma.client.model.AbstractNode.Shift;
import com.torberex.gma.client.model.AbstractNode.StylePseudoSelector;
import com.torberex.gma.client.model.AbstractNode.Visibility;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.ComboBoxNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.ItemNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StyleHelper.From;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.widgets.FSpinnerEditText;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

import java.util.Locale;

public final class ComboBoxController extends AbstractFocusableController implements IDecorationController
{
	private final ComboBoxNode mComboBoxNode;
	private final IValueNode		mValueNode;
	private final IValueContainerNode mContainerNode;

	private FSpinnerEditText mEditText;
	/**
	 * Non-null only while the dialog is showing; the row-click and cancel listeners reset it to
	 * null.
	 */
	private AlertDialog mPopup = null;

	private static final String POPUP_VISIBLE = "POPUP_VISIBLE";

	/**
	 * Holds an item name, not its display text; the VALUE attribute and a dialog selection both
	 * set it.
	 */
	private String mCurrentValueName; // name of the item currently selected in the widget

	public ComboBoxController(ComboBoxNode comboBoxNode, IValueContainerNode valueContainerNode, IValueNode valueNode)
	{
		super(comboBoxNode);
		Log.v("public ComboBoxController(comboBoxNode='", comboBoxNode, "', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')"); //$NON-NLS-1$

		mComboBoxNode = comboBoxNode;
		mContainerNode = valueContainerNode;
		mValueNode = valueNode;

		// The field starts disabled until the ACTIVE attribute enables it; TYPE_NULL and the
		// hidden cursor stop it from acting as text entry, so the click listener opening the
		// dialog is its only interaction.
		mEditText = new FSpinnerEditText(getActivity());
		mEditText.setFocusableInTouchMode(true);
		mEditText.setEnabled(false);
		mEditText.setEllipsize(TextUtils.TruncateAt.END);
		mEditText.setSingleLine(true);
		mEditText.setCursorVisible(false);
		mEditText.setInputType(InputType.TYPE_NULL);
		mEditText.setAbstractController(this);
		mEditText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				Log.v("public void onClick(v='", v, "')"); //$NON-NLS-1$
				showPopup();
			}
		});

		// Registration order: the view is attached to the parent layout before listeners are
		// registered on it.
		addViewToParent(mComboBoxNode, this, mEditText);
		registerListeners(mComboBoxNode.getParent(), mEditText);
		registerDialogTouchedListener();
	}

	@Override
	public int getGridExtraWidth()
	{
		// Extra width beyond the text is the horizontal padding plus 24 dp in pixels; e.g. at
		// density 2.0 with 10 px padding on each side, 20 + 48 = 68.
		float widthInDp = 24;
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthInDp, getActivity().getResources().getDisplayMetrics());
		return mEditText.getPaddingLeft() + mEditText.getPaddingRight() + Math.round(px);
	}

	@Override
	public int getGridExtraHeight()
	{
		return mEditText.getPaddingTop() + mEditText.getPaddingBottom();
	}

	/**
	 * Applies every style of the combo node to the given text view, which may be the field or a
	 * dialog row; each callback applies the style on OK status and otherwise restores the default
	 * for the same source.
	 */
	private void onUpdateStyles(final TextView textView, final AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
		Log.v("private void onUpdateStyles(textView='", textView, "', stylePseudoSelectors='", stylePseudoSelectors, "')"); //$NON-NLS-1$

		getStylesManager().apply(
				new OnStyleChangedListener()
				{
					@Override
					public void onBackgroundColorChanged(StylesManager.Status status, int resourceId, StyleHelper.From from) {
						Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", resourceId, "')"); //$NON-NLS-1$

						if (status == StylesManager.Status.OK) {
							StyleHelper.applyBackgroundColor(textView, resourceId, from);
						} else {
							StyleHelper.restoreBackgroundColor(textView, from);
						}
					}

					@Override
					public void onTextColorChanged(StylesManager.Status status, int resourceId, StyleHelper.From from) {
						Log.v("public void onTextColorChanged(status='", status, "', colorId='", resourceId, "')"); //$NON-NLS-1$

						if (status == StylesManager.Status.OK) {
							StyleHelper.applyTextColor(textView, resourceId, from);
						} else {
							StyleHelper.restoreTextColor(textView, from);
						}
					}

					@Override
					public void onTextTypefaceChanged(StylesManager.Status status, Typeface typeFace) {
						Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')"); //$NON-NLS-1$

						if (status == StylesManager.Status.OK) {
							StyleHelper.applyTextTypeface(textView, typeFace);
						} else {
							StyleHelper.restoreTextTypeface(textView);
						}
					}

					@Override
					public void onTextFontSizeChanged(StylesManager.Status status, float fontSize) {
						Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')"); //$NON-NLS-1$

						if (status == StylesManager.Status.OK) {
							StyleHelper.applyTextFontSize(textView, fontSize);
						} else {
							StyleHelper.restoreTextFontSize(textView);
						}
					}
				},
				mComboBoxNode,
				textView,
				StylesManager.Style.ALL
		);
	}

	/**
	 * Runs the base styling first, then styles the field itself.
	 */
	@Override
	public void onUpdateStyles(StylePseudoSelector... stylePseudoSelectors)
	{
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')"); //$NON-NLS-1$
		super.onUpdateStyles(stylePseudoSelectors);
		onUpdateStyles(mEditText, stylePseudoSelectors);
	}

	@Override
	public final void onSetAttribute(IAttributeNode attributeNode, AttributeType attributeType)
	{
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')"); //$NON-NLS-1$ //$NON-NLS-2$

		switch (attributeType)
		{
			case ACTIVE:
			{
				// The field's enabled state follows the container's editability. When active, the
				// placeholder is preferred over the comment as hint; if both are empty the
				// previous hint stays.
				boolean active = isEditable(mContainerNode);
				mEditText.setEnabled(active);
				if(active)
				{
					String placeholder = mComboBoxNode.getAuiPlaceHolder();
					String comment = mComboBoxNode.getAuiComment();
					if(placeholder != null && !placeholder.isEmpty())
					{
						mEditText.setHint(placeholder);
					}
					else if(comment != null && !comment.isEmpty())
					{
						mEditText.setHint(comment);
					}
				}
				else
				{
					mEditText.setHint("");
				}

				break;
			}
			case HIDDEN:
			{
				// Any visibility other than VISIBLE uses GONE, so the field also gives up its
				// layout space.
				if(mContainerNode.getAuiHidden() != Visibility.VISIBLE)
				{
					mEditText.setVisibility(View.GONE);
				}
				else
				{
					mEditText.setVisibility(View.VISIBLE);
				}
				break;
			}
			case DIALOG_TYPE:
			{
				// Only editability is re-evaluated here; the hint is left as the last ACTIVE
				// update set it.
				mEditText.setEnabled(isEditable(mContainerNode));
				break;
			}
			case VALUE:
			{
				// E.g. value "b" with an item named "b" whose text is "Beta" shows "Beta"; with no
				// matching item the raw name "b" is shown. The tag always carries the name.
				mCurrentValueName = mValueNode.getAuiValue();
				String valueText = getTextForName(mCurrentValueName);
				mEditText.setTag(mCurrentValueName);
				if(valueText != null)
				{
					mEditText.setText(valueText);
				}
				else
				{
					//if the combo doesn't contain the specified value as text
					//just put the name
					mEditText.setText(mCurrentValueName);
				}
				break;
			}
			case REVERSE:
			case COLOR:
			{
				// Without reverse, the background is reset and the text takes the attribute color;
				// with reverse, the background takes the reversed color and the text color is
				// reset.
				if (!attributeNode.isAuiReverse())
				{
					StyleHelper.restoreBackgroundColor(getView(), StyleHelper.From.ATTRIBUTE);
					StyleHelper.applyTextColor(mEditText, attributeNode.getAuiColor().getColorId(From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
				}
				else
				{
					StyleHelper.applyBackgroundColor(getView(), reverseBackgroundColor((AbstractNode)attributeNode, attributeNode.getAuiColor()).getColorId(From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
					StyleHelper.restoreTextColor(mEditText, From.ATTRIBUTE);
				}
				break;
			}
			case FONT_PITCH:
			{
				updateWidgetTypeFace(mEditText);
				break;
			}
			case BOLD:
			{
				applyTypefaceStyle(mEditText, Typeface.BOLD, mComboBoxNode.isAuiBold());
				break;
			}
			case UNDERLINE:
			{
				if(attributeNode.isAuiUnderline())
				{
					// OR sets only the underline bit and AND-NOT clears only that bit, so other
					// paint flags are kept.
					mEditText.setPaintFlags(mEditText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				else
				{
					mEditText.setPaintFlags(mEditText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}

	@Override
	public final View getView()
	{
		return mEditText;
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		Log.v("public void onSaveInstanceState(state='", state, "')"); //$NON-NLS-1$

		// Only whether the dialog is open is saved; the selection is not.
		state.putBoolean(POPUP_VISIBLE, mPopup != null);
	}

	@Override
	public void onRestoreInstanceState(Bundle state)
	{
		Log.v("public void onRestoreInstanceState(state='", state, "')"); //$NON-NLS-1$

		// The check on mPopup keeps a second dialog from opening when one is already showing.
		if (mPopup == null && state.getBoolean(POPUP_VISIBLE)) {
			showPopup();
		}
	}

	@Override
	public final void onRemoved()
	{
		Log.v("public void onRemoved()"); //$NON-NLS-1$
		removeViewFromParent(mComboBoxNode, mEditText);
	}

	@Override
	final protected String getNodeValue()
	{
		// The node's stored value, as opposed to getWidgetValue, which returns the name picked in
		// the widget; the two differ between a dialog pick and the next VALUE update.
		return mValueNode.getAuiValue();
	}

	@Override
	final protected IValueNode getValueNode()
	{
		return mValueNode;
	}

	@Override
	final protected String getWidgetValue()
	{
		return mCurrentValueName;
	}

	@Override
	public void registerDialogTouchedListener()
	{
		Log.v("public void registerDialogTouchedListener()"); //$NON-NLS-1$
	}

	/**
	 * Falls back to an empty string when no item child exists at the index.
	 */
	private String getText(int index)
	{
		String text = ""; //$NON-NLS-1$

		ItemNode item = mComboBoxNode.getChild(ItemNode.class, index);
		if (item != null)
		{
			text = item.getAuiText();
		}

		return text;
	}

	/**
	 * Falls back to an empty string when no item child exists at the index.
	 */
	private String getName(int index)
	{
		String name = ""; //$NON-NLS-1$

		ItemNode item = mComboBoxNode.getChild(ItemNode.class, index);
		if (item != null)
		{
			name = item.getAuiName();
		}

		return name;
	}

	/**
	 * Finds the first item whose name equals the node's stored value and checks only that item's
	 * index; e.g. value "b" on the item at index 2 checks row 2 alone. An empty value checks no
	 * row. Uses the node value, not mCurrentValueName.
	 */
	private boolean isChecked(int position) {
		boolean isChecked = false;
		if(!mValueNode.getAuiValue().isEmpty())
		{
			for(ItemNode item : mComboBoxNode.getChildren(ItemNode.class))
			{
				if(item.getAuiName().equals(mValueNode.getAuiValue()))
				{
					if(item.getIndex() == position) isChecked = true;
					break;
				}
			}
		}
		return isChecked;
	}

	/**
	 * Returns the first matching item's text, or null when no name matches; the VALUE case relies
	 * on null to fall back to the name.
	 */
	private String getTextForName(String name)
	{
		String text = null;

		for(ItemNode item : mComboBoxNode.getChildren(ItemNode.class))
		{
			if(item.getAuiName().equals(name))
			{
				text = item.getAuiText();
				break;
			}
		}

		return text;
	}
	
	/**
	 * Builds a new adapter on each call; count and items are read live from the node's children
	 * instead of the ArrayAdapter's own list. Padding is 16 sp in pixels, truncated; e.g. scale
	 * 2.0 gives 32.
	 */
	public ListAdapter createAdapter()
	{
		Log.v("public ListAdapter createAdapter()"); //$NON-NLS-1$
		final int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, getActivity().getResources().getDisplayMetrics());

		return new ArrayAdapter<ItemNode>(mComboBoxNode.getApplication().getActivity(), android.R.layout.simple_spinner_item) {
			@Override
			public int getCount() {
				return mComboBoxNode.getChildCount(ItemNode.class);
			}
			
			@Override
			public ItemNode getItem(int position) {
				return mComboBoxNode.getChild(ItemNode.class, position);
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView childView;
				// A new row view is built and set up only when none is recycled; a recycled row
				// keeps that setup.
				if (convertView == null) {
					childView = new CheckedTextView(getActivity());
					childView.setCheckMarkDrawable(ActivityHelper.getAttribute(getActivity(), android.R.attr.listChoiceIndicatorMultiple).getDrawable(0));
					childView.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
					childView.setPadding(padding, padding, padding, padding);
					childView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
				}
				else {
					childView = (CheckedTextView) convertView;
				}

				// Every bind restyles the row, because a recycled row may still carry state from
				// the row it showed before.
				onUpdateStyles(childView);

				String itemText = getText(position);
				// UP and DOWN change case with the default locale; any other shift shows the text
				// unchanged.
				if( mComboBoxNode.getAuiShift() == Shift.UP)
				{
					childView.setText(itemText.toUpperCase(Locale.getDefault()));
				}
				else if( mComboBoxNode.getAuiShift() == Shift.DOWN)
				{
					childView.setText(itemText.toLowerCase(Locale.getDefault()));
				}
				else
				{
					childView.setText(itemText);
				}

				childView.setChecked(isChecked(position));

				// Attribute colors override the style colors only when the node has a color;
				// otherwise the colors from onUpdateStyles stand.
				if(mComboBoxNode.hasAuiColor())
				{
					if (!mComboBoxNode.isAuiReverse())
					{
						StyleHelper.restoreBackgroundColor(childView, StyleHelper.From.ATTRIBUTE);
						StyleHelper.applyTextColor(childView, mComboBoxNode.getAuiColor().getColorId(From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
					}
					else
					{
						StyleHelper.applyBackgroundColor(childView, reverseBackgroundColor(mComboBoxNode, mComboBoxNode.getAuiColor()).getColorId(From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
						StyleHelper.restoreTextColor(childView, From.ATTRIBUTE);
					}
				}

				updateWidgetTypeFace(childView);

				if(mComboBoxNode.isAuiUnderline())
				{
					childView.setPaintFlags(childView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				else
				{
					childView.setPaintFlags(childView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}

				return childView;
			}
		};
	}

	public void showPopup()
	{
		Log.v("public void showPopup()"); //$NON-NLS-1$

		ListAdapter adapter = createAdapter();

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");

				// which is the tapped row index, turned into that item's name.
				mCurrentValueName = getName(which);
				
				//Fire an implicit action
				final ActionNode dialogTouchedNode = getDialogTouchedNode(mComboBoxNode);

				// The value is sent in both branches, and an action goes after the send; e.g. node
				// value "a": picking "b" sends and fires, picking "a" only sends. No action fires
				// if there is no dialog-touched node.
				if(!mCurrentValueName.equals(getNodeValue()) && dialogTouchedNode != null)
				{
					sendValueAndCursorsIfModified();
					new ActionEvent(dialogTouchedNode).fire();
				}
				else
				{
					sendValueAndCursorsIfModified();
				}
				dialog.dismiss();
				// Clearing mPopup makes a later state save record the dialog as closed.
				mPopup = null;
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				Log.v("public void onCancel(dialog='", dialog, "')"); //$NON-NLS-1$ //$NON-NLS-2$
				dialog.dismiss();
				mPopup = null;
			}
		});

		// mPopup is set before show so it is already non-null while the dialog is visible.
		mPopup = builder.create();
		mPopup.show();
	}

	/**
	 * An ancestor with FONT_PITCH set chooses the typeface first; the node's own pitch, applied
	 * after it, takes over when present. FIXED maps to MONOSPACE and any other pitch to DEFAULT.
	 * Bold and, when not reversed, the text color are then applied again on the resulting view.
	 */
	private void updateWidgetTypeFace(TextView view)
	{
		Log.v("private void updateWidgetTypeFace(view='", view, "')"); //$NON-NLS-1$

		final Typeface tf = view.getTypeface();
		final AbstractNode firstParentWithFontPitchSet = mComboBoxNode.getFirstParentWithAttributeSet(AttributeType.FONT_PITCH);

		if (firstParentWithFontPitchSet != null)
		{
			final FontPitch pParentMember = FontPitch.fromDvmName(firstParentWithFontPitchSet.getAttribute(AttributeType.FONT_PITCH));
			if(pParentMember == FontPitch.FIXED)
			{
				applyTypeface(view, Typeface.MONOSPACE);
			}
			else
			{
				applyTypeface(view, Typeface.DEFAULT);
			}
		}

		if ( mComboBoxNode.hasAuiFontPitch())
		{
			if (mComboBoxNode.getAuiFontPitch() == FontPitch.FIXED)
			{
				applyTypeface(view, Typeface.MONOSPACE);
			}
			else
			{
				applyTypeface(view, Typeface.DEFAULT);
			}
		}

		applyTypefaceStyle(view, Typeface.BOLD, mComboBoxNode.isAuiBold());

		if (mComboBoxNode.hasAuiColor() && !mComboBoxNode.isAuiReverse())
		{
			StyleHelper.applyTextColor(view, mComboBoxNode.getAuiColor().getColorId(From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
		}
	}

	/**
	 * Returns null whenever the dialog is not showing.
	 */
	public AlertDialog getPopup()
	{
		return mPopup;
	}
}
