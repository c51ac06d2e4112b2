/*
 * Builds and drives an Android button for a ButtonNode. The constructor inflates a bordered or
 * borderless layout based on the node's "border" style. It then sets the label typeface, attaches
 * the view to its parent, and wires click and layout listeners. A click fires an ActionEvent for
 * the node. Attribute changes arrive through onSetAttribute, which updates visibility, enabled
 * state, label, typeface, image or styles. Images load asynchronously: redrawButton posts a
 * request for a square drawable sized to the button's inner height, and onDrawableRetrieved shows
 * or hides the ImageView with the result.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.AbstractNode.AttributeType;
import com.torberex.gma.client.model.AbstractNode.FontPitch;
import com.torberex.gma.client.model.AbstractNode.RuntimeStatus;
import com.torberex.gma.client.model.AbstractNode.StylePseudoSelector;
import com.torberex.gma.client.model.AbstractNode.Visibility;
import com.torberex.gma.client.model.ButtonNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleAlignment.Alignment;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.styles.StylesManager.Status;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ListHelper;
import com.torberex.gma.core.helpers.UriHelper;

public class ButtonController extends AbstractLayoutableController implements IDrawableRequester {

	@SuppressWarnings("unused")
	private static final String BORDER_STYLE = "border";
	private static final String ALIGNMENT_STYLE_ATTRIBUTE = "alignment";

	private ImageView mImageView;
	private TextView mButtonText;
	private LinearLayout mButtonLayout;
	private View mButton;
	private ButtonNode mButtonNode;
	/**
	 * This runs during field initialization, before the constructor body assigns mButtonNode. With
	 * no alignments, the method returns CENTER_VERTICAL | START at its first check, without
	 * reaching the log call that reads mButtonNode. That value stays in place until onUpdateStyles
	 * finds an alignment style.
	 */
	private int mAlignmentGravity = applyGravityFromAlignment();

	public ButtonController(final ButtonNode buttonNode) {
		super(buttonNode);
		Log.v("public ButtonController(buttonNode='", buttonNode, "')");
		mButtonNode = buttonNode;
		int layout;

		// A null style or any value other than "none" (compared ignoring case) selects the
		// bordered layout.
		String borderStyle = buttonNode.getStyleAttributeString("border");
		if (borderStyle != null && borderStyle.equalsIgnoreCase("none"))
			layout = R.layout.gma_widget_fbutton_borderless;
		else
			layout = R.layout.gma_widget_fbutton;

		// The view is inflated with no root, so it is not attached to anything yet;
		// addViewToParent attaches it further down.
		mButton = getActivity().getLayoutInflater().inflate(layout, null);
		setNameTag(mButton);
		mButtonLayout = (LinearLayout) mButton.findViewById(R.id.buttonLinearLayout);
		mImageView = (ImageView) mButton.findViewById(R.id.buttonImage);
		mButtonText = (TextView) mButton.findViewById(R.id.buttonText);

		// The typeface comes from the nearest ancestor that has a font pitch set. When there is no
		// such ancestor, the label keeps the layout's own typeface.
		AbstractNode parentNode = mButtonNode.getFirstParentWithAttributeSet(AttributeType.FONT_PITCH);
		if (parentNode != null) {
			FontPitch fontPitch = FontPitch.fromDvmName(parentNode.getAttribute(AttributeType.FONT_PITCH));
			if (fontPitch == FontPitch.FIXED) {
				applyTypeface(mButtonText, Typeface.MONOSPACE);
			} else {
				applyTypeface(mButtonText, Typeface.DEFAULT);
			}
		}

		setButtonEnabled(mButtonNode.isActionActive());
		addViewToParent(mButtonNode, this, mButton);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("public void onClick(v='", v, "')");
				new ActionEvent(mButtonNode).fire();
			}
		});

		// Redraw the image whenever the button's bounds change.
		mButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				Log.v("public void onLayoutChange(v='", v, "', left='", left, "', top='", top,
						"', right='", right, "', bottom='", bottom, "', oldLeft='", oldLeft,
						"', oldTop='", oldTop, "', oldRight='", oldRight, "', oldBottom='",
						oldBottom, "')");

				// A redraw happens only when the bounds really change. onDrawableRetrieved calls
				// requestLayout, and a layout pass that leaves the bounds the same must not start
				// another drawable request, or the two would keep triggering each other.
				if (oldLeft != left || oldTop != top || oldRight != right || oldBottom != bottom) {
					redrawButton();
				}
			}
		});
	}

	public int getAlignmentGravity() {
		return mAlignmentGravity;
	}

	@Override
	public void onUpdateStyles(StylePseudoSelector... stylePseudoSelectors) {
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
		super.onUpdateStyles(stylePseudoSelectors);

		String alignment = mButtonNode.getStyleAttributeString(ALIGNMENT_STYLE_ATTRIBUTE);
		if (alignment != null) {
			// The value is split on non-word characters, so "top left" becomes ["top", "left"]
			// before it is turned into a gravity.
			mAlignmentGravity = applyGravityFromAlignment(alignment.split("\\W"));
			// The gravity goes to the inner layout found by id inside mButton, not to mButton
			// itself.
			LinearLayout layout = (LinearLayout) mButton.findViewById(R.id.buttonFbutton);
			layout.setGravity(mAlignmentGravity);
		}

		// Background styling targets the whole button view, while text color, typeface and font
		// size below target only the label. A status other than OK restores the default instead of
		// applying a value.
		getStylesManager().apply(
				new OnStyleChangedListener() {
					@Override
					public void onBackgroundColorChanged(Status status, int colorId, StyleHelper.From from) {
						Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
						if (status == Status.OK) {
							StyleHelper.applyBackgroundColor(mButton, colorId, from);
						} else {
							StyleHelper.restoreBackgroundColor(mButton, from);
						}
					}
				}, mButtonNode, mButton, StylesManager.Style.BACKGROUND);

		getStylesManager().apply(
				new OnStyleChangedListener() {
					@Override
					public void onTextColorChanged(Status status, int colorId, StyleHelper.From from) {
						Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");
						if (status == Status.OK) {
							StyleHelper.applyTextColor(mButtonText, colorId, from);
						} else {
							StyleHelper.restoreTextColor(mButtonText, from);
						}
					}

					@Override
					public void onTextTypefaceChanged(Status status, Typeface typeFace) {
						Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
						if (status == Status.OK) {
							StyleHelper.applyTextTypeface(mButtonText, typeFace);
						} else {
							StyleHelper.restoreTextTypeface(mButtonText);
						}
					}

					@Override
					public void onTextFontSizeChanged(Status status, float fontSize) {
						Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
						if (status == Status.OK) {
							StyleHelper.applyTextFontSize(mButtonText, fontSize);
						} else {
							StyleHelper.restoreTextFontSize(mButtonText);
						}
					}
				}, mButtonNode, mButtonText, StylesManager.Style.TEXT);
	}

	public TextView getButtonText() {
		return mButtonText;
	}

	@Override
	public View getView() {
		return mButton;
	}

	private void redrawButton() {
		Log.v("public void redrawButton()");
		// Buttons without an image request nothing, so any drawable already shown stays as it is.
		if (mButtonNode.hasAuiImage()) {
			mButtonNode.getApplication().getDvmInputHandler()
					.post(new Runnable() {
						public void run() {
							// The size is read inside the posted Runnable, so it uses the height
							// at the time the task runs. For example, a height of 120 with top and
							// bottom padding of 10 each gives h = 100, and the image is requested
							// at 100 by 100.
							final float h = mButton.getHeight() - mButton.getPaddingTop() - mButton.getPaddingBottom();
							mButtonNode.getApplication().getDrawableFactory()
									.build(ButtonController.this, mButtonNode)
									.setUri(UriHelper.parseAndCleanUri(mButtonNode.getAuiImage()))
									.setWidth(h)
									.setHeight(h)
									.fire();
						}
					});
		}
	}

	@Override
	public void onSetAttribute(AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
		switch (attributeType) {
		case HIDDEN:
			// Any visibility other than VISIBLE maps to GONE, which removes the button from layout
			// instead of leaving blank space.
			if (mButtonNode.getAuiHidden() != Visibility.VISIBLE) {
				mButton.setVisibility(View.GONE);
			} else {
				mButton.setVisibility(View.VISIBLE);
			}
			break;
		case ACTION_ACTIVE:
			setButtonEnabled(mButtonNode.isActionActive());
			break;
		case TEXT:
			String buttonText = mButtonNode.getAuiText();
			mButtonText.setText(buttonText);
			// An empty label is hidden, so an image-only button does not reserve room for text.
			mButtonText.setVisibility(buttonText.isEmpty() ? View.GONE : View.VISIBLE);
			break;
		case FONT_PITCH:
			if (mButtonNode.getAuiFontPitch() == FontPitch.FIXED) {
				applyTypeface(mButtonText, Typeface.MONOSPACE);
			} else {
				applyTypeface(mButtonText, Typeface.DEFAULT);
			}
			break;
		case IMAGE:
			// The content description is the name, an underscore, then the image. For example,
			// name "ok" and image "check.png" give "ok_check.png"; without a name it is just the
			// image value.
			StringBuilder contentText = new StringBuilder();
			if (mButtonNode.hasAuiName()) {
				contentText.append(mButtonNode.getAuiName());
				contentText.append("_");
			}
			contentText.append(mButtonNode.getAuiImage());
			mImageView.setContentDescription(contentText.toString());
			redrawButton();
			break;
		case STYLE:
			onUpdateStyles();
			break;
		default:
			// No implementation for this attribute type
		}
	}

	@Override
	public void onRemoved() {
		Log.v("public void onRemoved()");
		// The drawable is cleared before the view is detached, so the ImageView no longer holds
		// the image.
		invalidateDrawable();
		removeViewFromParent(mButtonNode, mButton);
	}

	private void invalidateDrawable() {
		Log.v("private void invalidateDrawable()");
		mImageView.setImageDrawable(null);
	}

	@Override
	public void onDrawableRetrieved(final Drawable drawable, DrawableFactory.LoadedBy loadedBy) {
		Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
		// A null drawable hides the ImageView. requestLayout then lets the button measure again
		// around the new image or its absence.
		if (drawable != null) {
			mImageView.setVisibility(View.VISIBLE);
		} else {
			mImageView.setVisibility(View.GONE);
		}

		mImageView.setImageDrawable(drawable);
		mButton.requestLayout();
	}

	public ImageView getImageView() {
		return mImageView;
	}

	@Override
	public void onRuntimeStatusUpdated(RuntimeStatus status) {
		Log.v("public void onRuntimeStatusChanged(status='", status, "')");
		// Only buttons whose action name is "interrupt" react to runtime status: they are enabled
		// exactly while the status is PROCESSING. Other buttons ignore status updates.
		if (mButtonNode.getActionName().equals("interrupt")) {
			setButtonEnabled((status == RuntimeStatus.PROCESSING));
		}
	}

	private void setButtonEnabled(boolean enabled) {
		Log.v("private void setButtonEnabled(enabled='", enabled, "')");
		mButton.setEnabled(enabled);
		mButtonLayout.setEnabled(enabled);
		mButtonText.setEnabled(enabled);
		// The image cannot show a disabled state by itself, so it is dimmed instead: 255 is fully
		// opaque and 100 is partly transparent.
		mImageView.setAlpha(enabled ? 255 : 100);
	}

	/**
	 * 
	 * @param alignments
	 *            can have any combination of: top | bottom | left | right |
	 *            horizontalCenter | verticalCenter | center
	 * @return gravity
	 */
	private int applyGravityFromAlignment(String... alignments) {
		Log.v("private int applyGravityFromAlignment(alignments='", alignments, "')");
		// With no alignments, the result is vertically centered text anchored at the start edge.
		if (alignments.length == 0) {
			return Gravity.CENTER_VERTICAL | Gravity.START;
		}

		// A lone "center" returns its gravity directly. Any other single value goes through the
		// two passes below.
		if (alignments.length == 1) {
			Alignment align = Alignment.fromName(alignments[0]);
			if (align != null) {
				if (align == Alignment.CENTER) {
					return align.getGravity();
				}
			}
		}

		Log.d("[CLIENT][CONTROLLER] Apply gravity to button ",
				mButtonNode, " with alignments ", ListHelper.formatToString(alignments));
		// The result starts as CENTER. A TOP, BOTTOM or VERTICAL_CENTER entry replaces it
		// wholesale, and when several appear the last one in the array wins. Unknown names are
		// skipped.
		int gravity = Gravity.CENTER;
		Alignment align;
		for (String alignment : alignments) {
			align = Alignment.fromName(alignment);
			if (align != null) {
				switch (align) {
				case TOP:
				case BOTTOM:
				case VERTICAL_CENTER:
					gravity = align.getGravity();
					break;
				default:
					// ignore
					break;
				}
			}
		}

		boolean isHorizontalSet = false;
		// Horizontal entries are ORed into the vertical result, and isHorizontalSet records that
		// at least one was found.
		for (String alignment : alignments) {
			align = Alignment.fromName(alignment);
			if (align != null) {
				switch (align) {
				case LEFT:
				case RIGHT:
				case CENTER:
				case HORIZONTAL_CENTER:
					gravity |= align.getGravity();
					isHorizontalSet = true;
					break;
				default:
					// ignore
					break;
				}
			}
		}

		// Without a horizontal entry, START is added. For example, ["top"] yields TOP's gravity
		// combined with START.
		if (!isHorizontalSet) {
			gravity |= Gravity.START;
		}

		return gravity;
	}

	// Extra grid space taken by the button's padding
	@Override
	public int getGridExtraWidth() {
		// The button's horizontal padding counts as extra width in the grid.
		return mButton.getPaddingLeft() + mButton.getPaddingRight();
	}

	@Override
	public int getGridExtraHeight() {
		return mButton.getPaddingTop() + mButton.getPaddingBottom();
	}
}
