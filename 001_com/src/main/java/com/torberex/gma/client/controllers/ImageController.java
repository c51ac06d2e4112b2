package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.ImageNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleAlignment;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ListHelper;
import com.torberex.gma.core.helpers.UriHelper;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.Locale;

/**
 * ImageController builds an Image widget: an {@link ImageView} nested in a {@link LinearLayout}, displaying the
 * drawable provided by the {@link com.torberex.gma.client.cache.DrawableFactory}.
 */
public class ImageController extends AbstractLayoutableController implements IDrawableRequester {

	/**
	 * The node containing all the useful attributes that this controller must observe.
	 */
	private final ImageNode mImageNode;
	/**
	 * The valued node is the data of this ImageNode.
	 */
	private final IValueNode mValueNode;
	/**
	 * The ValueContainerNode containing this Node, may be null.
	 */
	private final IValueContainerNode mContainerNode;
	/**
	 * Base container of all the image view stuff.
	 */
	private final LinearLayout mLinearLayout;
	/**
	 * Image view which will display the drawable provided by the {@link com.torberex.gma.client.cache.DrawableFactory}.
	 */
	private final ImageView mImageView;
	/**
	 * The image is kept as a drawable in order to calculate the size of it. Initially set at null.
	 */
	private Drawable mDrawable = null;
	/**
	 * Alignment attribute for the Drawable, default value is top start.
	 */
	private int mAlignmentGravity;
	/**
	 * Name of the image, used in the content description of the image view.
	 */
	private String mName;
	/**
	 * Last image value requested by this controller.
	 */
	private String mLastImage = "";

	/**
	 * The name of the css attribute to change alignment of the image.
	 */
	private static final String ALIGNMENT_STYLE_ATTRIBUTE = "alignment";;

	/**
	 * Constructor.
	 * @param imageNode the image node
	 * @param containerNode the container of this controller, may be null
	 * @param valueNode valued node which carries the data value
	 */
	public ImageController(ImageNode imageNode, IValueContainerNode containerNode, IValueNode valueNode) {
		super(imageNode);
		Log.v("public ImageController(imageNode='", imageNode, "', valueContainerNode='", containerNode, "', valueNode='",
				valueNode, "')");

		// With no arguments this yields TOP | START before any style is read. It runs before
		// mImageNode is assigned, which works only because the empty case returns before the log
		// line that reads that field.
		mAlignmentGravity = applyGravityFromAlignment();
		mDrawable = null;
		mImageNode = imageNode;
		mValueNode = valueNode;
		mContainerNode = containerNode;
		mLinearLayout = new LinearLayout(getActivity());
		mLinearLayout.setHorizontalGravity(Gravity.START);
		mLinearLayout.setVerticalGravity(Gravity.START);

		//Apply a padding which correspond to text padding.
		mLinearLayout.setPadding(Application.TEXT_PADDING_LEFT,
								 Application.TEXT_PADDING_TOP,
								 Application.TEXT_PADDING_RIGHT,
								 Application.TEXT_PADDING_BOTTOM);

		mImageView = new ImageView(getActivity());
		mImageView.setClickable(true);
		// FIT_START with adjusted bounds keeps the aspect ratio and pins the image to the view's
		// top-left. The container's gravity then places the view itself.
		mImageView.setScaleType(ImageView.ScaleType.FIT_START);
		mImageView.setAdjustViewBounds(true);
		// Tag used to look up the image view
		mImageView.setTag("IMAGE_CONTROLLER");
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("public void onClick(v='", v, "')");
				new ActionEvent(mImageNode).fire();
			}
		});

		mLinearLayout.addView(mImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addViewToParent(imageNode, this, mLinearLayout);
	}

	@Override
	public final LinearLayout getView() {
		return mLinearLayout;
	}

	/**
	 * Any attribute other than "container", compared case-insensitively, resolves to the image
	 * view. The attribute must not be null.
	 */
	@Override
	public View getView(String uri, String attribute) {
		if (attribute.toLowerCase(Locale.US).equals("container")) {
			return mLinearLayout;
		}
		return mImageView;
	}

	/**
	 * Returns the imageView of this controller.
	 * @return imageView the actual content displayed in this image
	 */
	public ImageView getImageView() {
		return mImageView;
	}

	/**
	 * Returns the gravity computed from the alignment style.
	 * @return the current alignment gravity
	 */
	public int getAlignmentGravity() {
		return mAlignmentGravity;
	}

	@Override
	public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");

		super.onUpdateStyles(stylePseudoSelectors);

		String alignmentProperty = mImageNode.getStyleAttributeString(ALIGNMENT_STYLE_ATTRIBUTE);
		// The image node may not have the alignment style attribute.
		if (alignmentProperty != null) {
			// The value is split on every non-word character, so "top left" and "top-left" both
			// give the tokens "top" and "left".
			String[] alignments = alignmentProperty.split("\\W");
			mAlignmentGravity = applyGravityFromAlignment(alignments);
			// This reapplies the new gravity to a drawable that is already loaded; it does nothing
			// if none has arrived yet.
			processDrawable();
		}

		getStylesManager().apply(new OnStyleChangedListener() {
			@Override
			public void onBackgroundColorChanged(StylesManager.Status status, int colorInt, StyleHelper.From from) {
				Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorInt, "')");
				if (status == StylesManager.Status.OK) {
					StyleHelper.applyBackgroundColor(mLinearLayout, colorInt, from);
				} else {
					StyleHelper.restoreBackgroundColor(mLinearLayout, from);
				}
			}
		}, mImageNode, mLinearLayout, StylesManager.Style.BACKGROUND);
	}

	/**
	 * Called when an attribute of the {@link ImageNode} is set.
	 * @param attributeType the type of the attribute that was set
	 */
	@Override
	public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
		switch (attributeType) {
			case NAME:
				// The image node's own name wins; otherwise the name is taken from the value node.
				mName = mImageNode.hasAuiName() ? mImageNode.getAuiName() : mValueNode.getAttribute(AbstractNode.AttributeType.NAME);
				break;
			case IMAGE:
				// Asking again for the same image bypasses the cache, which forces a reload. A
				// different value may be served from the cache.
				askForImage(mImageNode.getAuiImage(), mLastImage.equals(mImageNode.getAuiImage()));
				break;
			case VALUE:
				askForImage(mValueNode.getAuiValue(), mLastImage.equals(mValueNode.getAuiValue()));
				break;
			case HIDDEN:
				// Hidden property sent by a ContainerNode overwrites the image node hidden property
				boolean hidden = true;
				// When the container has a hidden attribute, it takes precedence over the image
				// node's own.
				if (mContainerNode != null && mContainerNode.hasAuiHidden()) {
					hidden = mContainerNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE;
				} else {
					hidden = mImageNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE;
				}
				mLinearLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the content as null, set mDrawable to null too.
	 */
	private void invalidateDrawable() {
		Log.v("private void invalidateDrawable()");
		mImageView.setImageDrawable(null);
		mDrawable = null;
	}

	@Override
	public final void onRemoved() {
		Log.v("public void onRemoved()");
		invalidateDrawable();
		removeViewFromParent(mImageNode, mLinearLayout);
	}

	@Override
	public void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy) {
		Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
		mDrawable = drawable;
		mImageView.setImageDrawable(mDrawable);
		processDrawable();
	}

	private void processDrawable() {
		Log.v("private void processDrawable()");
		if (mDrawable != null) {
			int width = 0;
			int height = 0;

			// IconicsDrawable size is taken from its bounds
			if (mDrawable instanceof IconicsDrawable) {
				IconicsDrawable iconDrawable = (IconicsDrawable) mDrawable;
				width = iconDrawable.getBounds().width();
				height = iconDrawable.getBounds().height();
			} else {
				width = mDrawable.getIntrinsicWidth();
				height = mDrawable.getIntrinsicHeight();
			}

			Log.d("[CLIENT][CONTROLLER] Image(", mImageNode.getIdRef(), ") drawable initial dimensions w(", width, "), h(",
					height, ")");

			//Apply initial dimension
			mLinearLayout.setGravity(mAlignmentGravity);

			// Autoscale depends on the container's measured size, which is only known after
			// layout, hence the post. A wider-than-tall container fills the height and wraps the
			// width. Otherwise, including an exact square, the view fills the width and wraps the
			// height.
			if (mImageNode.isAuiAutoScale()) {
				mLinearLayout.post(new Runnable() {
					@Override
					public void run() {
						int imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
						int imageHeight = ViewGroup.LayoutParams.MATCH_PARENT;
						if (!(mLinearLayout.getWidth() > mLinearLayout.getHeight())) {
							imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
							imageWidth = ViewGroup.LayoutParams.MATCH_PARENT;
						}

						mImageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
						mLinearLayout.requestLayout();
					}
				});
			} else {
				// The view takes the drawable's own pixel size; a 48x32 drawable gives a 48x32
				// view.
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			}

			mLinearLayout.requestLayout();
		}
	}

    /**
     * Requests the image at the given value from the DrawableFactory.
     * If the value is null or empty, the current image is cleared first.
     * @param value the value of the image to retrieve.
     * @param ignoreCache whether the cache must be ignored.
     */
	private void askForImage(final String value, final boolean ignoreCache) {
		Log.v("private void askForImage(value='", value, "', ignoreCache='", ignoreCache, "')");
		Log.d("[CLIENT][CONTROLLER] Ask for image '", value, "'");

		// A null or empty value clears the current image at once, but a request is still posted
		// for it below.
		if ((value == null || value.isEmpty())) {
			invalidateDrawable();
		}

		// The description is name + "_" + value, or just the value when there is no name. For
		// example, "logo" and "a.png" give "logo_a.png", and a null value gives the suffix "null".
		mImageView.setContentDescription((mName != null && !mName.isEmpty() ? mName + "_" : "") + value);
		// The request runs later on the UI thread, while mLastImage is updated immediately, before
		// the request runs.
		mLinearLayout.post(new Runnable() {
			@Override
			public void run() {
				mImageNode.getApplication().getDrawableFactory().build(ImageController.this, mImageNode)
						.setUri(UriHelper.parseAndCleanUri(value)).ignoreCache(ignoreCache).fire();
			}
		});

		// Remember the value to detect a request for the same image
		mLastImage = value != null ? value : "";
	}

	/**
	 * Rules: no tokens give TOP | START, and a single CENTER token returns its gravity directly.
	 * Otherwise the last vertical token wins, the horizontal tokens are OR'd onto it, and START is
	 * added when no horizontal token is present. Tokens that fromName does not recognise are
	 * skipped. For example, "bottom right" gives BOTTOM's gravity OR'd with RIGHT's.
	 */
	private int applyGravityFromAlignment(String... alignments) {
		Log.v("private int applyGravityFromAlignment(alignments='", alignments, "')");

		if (alignments.length == 0) {
			return Gravity.TOP | Gravity.START;
		}

		if ((alignments.length == 1)) {
			StyleAlignment.Alignment alignment = StyleAlignment.Alignment.fromName(alignments[0]);

			if (alignment == StyleAlignment.Alignment.CENTER) {
				return alignment.getGravity();
			}
		}

		Log.d("[CLIENT][CONTROLLER] Apply gravity to image ", mImageNode, " with alignments ",
				ListHelper.formatToString(alignments));

		// A vertical token replaces this value, so TOP stays only when no vertical token is given.
		int gravity = Gravity.TOP;
		boolean isHorizontalSet = false;

		// process vertical alignments first
		for (String alignmentName : alignments) {
			StyleAlignment.Alignment alignment = StyleAlignment.Alignment.fromName(alignmentName);
			if (alignment != null) {
				switch (alignment) {
					case TOP:
					case BOTTOM:
					case VERTICAL_CENTER:
						gravity = alignment.getGravity();
					default:
						break;
				}
			}
		}

		// process horizontal alignments last
		for (String alignmentName : alignments) {
			StyleAlignment.Alignment alignment = StyleAlignment.Alignment.fromName(alignmentName);
			if (alignment != null) {
				switch (alignment) {
					case LEFT:
					case RIGHT:
					case CENTER:
					case HORIZONTAL_CENTER:
						gravity |= alignment.getGravity();
						isHorizontalSet = true;
					default:
						break;
				}
			}
		}

		// add start as a fallback if no horizontal alignment were set
		if (!isHorizontalSet) {
			gravity |= Gravity.START;
		}

		return gravity;
	}

	public int getGridExtraWidth() {
		return 0;
	}

	public int getGridExtraHeight() {
		return 0;
	}
}
