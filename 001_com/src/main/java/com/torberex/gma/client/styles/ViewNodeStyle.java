/*
 * Caches the last style strings `StylesManager.apply` handed out for one view, so that it can tell
 * a new attribute value from a repeated one. Null in any field means no value is recorded, and a
 * null attribute read while the field is null counts as unchanged. Each setter logs the value
 * before storing it, and each getter returns the stored string unchanged. The highlight flag
 * records whether a highlight background is currently applied, which decides whether leaving the
 * highlight must be reported as a restore.
 */
package com.torberex.gma.client.styles;

import com.torberex.gma.core.android.Log;

class ViewNodeStyle {
	private String mBackgroundColor;
	private String mDefaultTTFColor;
	private String mTextColor;
	private String mHighlightTextColor;
	private String mTextFontSize;
	private String mTextFontFamily;
	private String mTextFontWeight;
	private String mTextFontStyle;
	private String mSpellCheck;
	private String mTextFormat;
	/**
	 * Set while the view shows the highlight background; cleared once the restore has been
	 * reported.
	 */
	private boolean mIsBackgroundHighlighted;

	/**
	 * Stores the default TTF color string that `getDefaultTTFColor` returns.
	 */
	public void setDefaultTTFColorColor(String defaultTTFColor) {
		Log.v("public void setDefaultTTFColorColor(defaultTTFColor='", defaultTTFColor, "')");

		mDefaultTTFColor = defaultTTFColor;
	}

	public String getDefaultTTFColor() {
		return mDefaultTTFColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		Log.v("public void setBackgroundColor(backgroundColor='", backgroundColor, "')");

		mBackgroundColor = backgroundColor;
	}

	public String getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setTextColor(String textColor) {
		Log.v("public void setTextColor(textColor='", textColor, "')");

		mTextColor = textColor;
	}

	public String getTextColor() {
		return mTextColor;
	}

	/**
	 * Set to null when the highlight ends, so the next highlight is compared against an empty
	 * cache and reported again.
	 */
	public void setHighlightTextColor(String textColor) {
		Log.v("public void setTextColor(textColor='", textColor, "')");

		mHighlightTextColor = textColor;
	}

	public String getHighlightTextColor() {
		return mHighlightTextColor;
	}

	public void setIsBackgroundHighlighted(boolean isBackgroundHighlighted) {
		Log.v("public void setIsBackgroundHighlighted(isBackgroundHighlighted='", isBackgroundHighlighted, "')");

		mIsBackgroundHighlighted = isBackgroundHighlighted;
	}

	public boolean isBackgroundHighlighted() {
		return mIsBackgroundHighlighted;
	}

	public void setTextFontSize(String fontSize) {
		Log.v("public void setTextFontSize(textFontSize='", fontSize, "')");

		mTextFontSize = fontSize;
	}

	public String getTextFontSize() {
		return mTextFontSize;
	}

	/**
	 * Family, weight and style are stored separately but compared together, because one change
	 * among them rebuilds the whole typeface.
	 */
	public void setTextFontFamily(String fontFamily) {
		Log.v("public void setTextFontFamily(textFontFamily='", fontFamily, "')");

		mTextFontFamily = fontFamily;
	}

	public String getTextFontFamily() {
		return mTextFontFamily;
	}

	public void setTextFontWeight(String fontWeight) {
		Log.v("public void setTextFontWeight(textFontWeight='", fontWeight, "')");

		mTextFontWeight = fontWeight;
	}

	public String getTextFontWeight() {
		return mTextFontWeight;
	}

	public void setTextFontStyle(String fontStyles) {
		Log.v("public void setTextFontStyle(textFontStyle='", fontStyles, "')");

		mTextFontStyle = fontStyles;
	}

	public String getTextFontStyle() {
		return mTextFontStyle;
	}

	/**
	 * Holds the raw attribute string; no conversion is made here or in `apply`.
	 */
	public void setSpellCheck(String spellCheck) {
		Log.v("public void setSpellCheck(spellCheck='", spellCheck, "')");

		mSpellCheck = spellCheck;
	}

	public String getSpellCheck() {
		return mSpellCheck;
	}

	public void setTextFormat(String textFormat) {
		Log.v("public void setTextFormat(textFormat='", textFormat, "')");

		mTextFormat = textFormat;
	}

	public String getTextFormat() {
		return mTextFormat;
	}
}
