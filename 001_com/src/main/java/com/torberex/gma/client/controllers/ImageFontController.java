package com.torberex.gma.client.controllers;

import android.graphics.Typeface;
import android.net.Uri;

import com.torberex.gma.client.cache.AbstractCacheManager;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ImageFontNode;
import com.torberex.gma.core.android.Log;

import java.io.File;

/**
 * ImageFontController is responsible of retrieving and preparing a new Font for use with the {@link
 * com.torberex.gma.client.cache.DrawableFactory}. The controller does the following steps:
 * 1- When a new {@link Uri} is set as the ImageFont href, the font resource is requested from the resources cache
 * manager. 2- We create the font typeface and store it in the {@link
 * com.torberex.gma.client.cache.DrawableFactory}. 3- We release the drawable requests waiting for fonts.
 */
public class ImageFontController extends AbstractController {

	/**
	 * List of the supported extension for the font files.
	 */
	public static final String FONT_EXTENSIONS = ".ttf;.TTF;";
	/**
	 * The model for this ImageFont.
	 */
	private final ImageFontNode mImageFontNode;
	/**
	 * The local font file.
	 */
	private File mFontFile;

	/**
	 * Constructor. Prepares the controller to wait for the font before requesting it.
	 * @param imageFontNode the model to link.
	 */
	public ImageFontController(ImageFontNode imageFontNode) {
		super(imageFontNode);
		Log.v("public ImageFontController(imageFontNode='", imageFontNode, "')");
		mImageFontNode = imageFontNode;
		// The factory is told to wait for a font as soon as the controller exists. Drawable
		// requests made before the HREF is handled are then held until releaseFontDrawableRequests
		// runs.
		mImageFontNode.getApplication().getDrawableFactory().waitForFontFile();
	}

	@Override
	public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
		switch (attributeType) {
			case HREF:
				// Only a successful resource lookup releases the waiting drawable requests; on
				// failure this controller does not release them.
				String fontHref = mImageFontNode.getAuiHref();
				String fontName = mImageFontNode.getAuiName();
				// Backslashes become forward slashes before parsing, so "fonts\icons.ttf" is
				// parsed as "fonts/icons.ttf". The HREF must not be null here.
				Uri fontUri = Uri.parse(fontHref.replace('\\', '/'));

				// Attempt to get an existing local file for the font resource.
				AbstractCacheManager.Response rep = getApplication().getResourcesCacheManager()
						.askForResource(getActivity().getDvmConnection(), fontUri.toString());

				// If OK, create the typeface and store it in the DrawableFactory.
				if (rep.isOK()) {

					// Get the file.
					mFontFile = rep.getFile();

					// Create the typeface.
					Typeface typeface = Typeface.createFromFile(mFontFile);

					// Store the font in the DrawableFactory.
					getApplication().getDrawableFactory().setFontTypeface(typeface, fontName);

					// Release the waiting images.
					mImageFontNode.getApplication().getDrawableFactory().releaseFontDrawableRequests();
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Returns the local file for the font resource.
	 * @return the local file for the font resource.
	 */
	public File getFontFile() {
		return mFontFile;
	}

}
