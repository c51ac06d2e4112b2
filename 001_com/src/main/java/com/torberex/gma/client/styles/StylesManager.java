/*
 * Tracks, for each view, the last style values that `apply` handed out, and calls an
 * `OnStyleChangedListener` only for the values that differ from those. `apply` first expands the
 * requested styles into concrete ones. For each one it reads the attribute string from the node
 * and compares it with the `ViewNodeStyle` cached for the view. When they differ, it stores the
 * new string, converts it to a color, size or typeface, and calls the matching callback with a
 * `Status`. A second map from node to views lets `delete` drop the cached styles of every view
 * that `apply` registered for a node.
 */
package com.torberex.gma.client.styles;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StylesManager {
	/**
	 * Holds the same attribute key as `Style.DEFAULTTTF_COLOR`.
	 */
	public static final String STYLE_DEFAULT_TTF_COLOR = "defaultTTFColor";

	/**
	 * `OK` goes with a new converted value and `RESTORE` with an attribute that became absent
	 * after having a value. `NOK` is the starting value of each status and is the one sent with a
	 * highlight text color that stays cleared.
	 */
	public enum Status { OK, NOK, RESTORE };
	/**
	 * Each constant carries the attribute key read from the node. `ALL`, `TEXT` and `BACKGROUND`
	 * have empty keys; `TEXT` and `BACKGROUND` are expanded by `apply`, and any of the three that
	 * reaches the switch falls into `default` and does nothing.
	 */
	public enum Style {
		ALL (""),
		TEXT(""),
		BACKGROUND(""),
		BACKGROUND_COLOR("backgroundColor"),
		TEXT_COLOR("textColor"),
		FONT_FAMILY("fontFamily"),
		FONT_SIZE("fontSize"),
		FONT_STYLE("fontStyle"),
		FONT_WEIGHT("fontWeight"),
		HIGHLIGHT_COLOR("highlightColor"),
		HIGHLIGHT_TEXT_COLOR("highlightTextColor"),
		SPELL_CHECK("spellCheck"),
		TEXT_FORMAT("textFormat"),
		DEFAULTTTF_COLOR("defaultTTFColor");

		private String mName;

		private Style(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}
	}

	/**
	 * Passed as the color value with every `RESTORE` or `NOK` status, since no color is converted
	 * then.
	 */
	private static final int INVALID_INT = -1;

	/**
	 * Keyed by the view object itself, so every distinct view gets its own cache of last-applied
	 * strings.
	 */
	private final HashMap<Object, ViewNodeStyle> mViewStyles = new HashMap<Object, ViewNodeStyle>();
	/**
	 * Lets `delete` find every view that `apply` registered for a node; each view appears at most
	 * once per list.
	 */
	private final HashMap<INode, List<Object>> mNodeViews = new HashMap<INode, List<Object>>();

	private final Activity mActivity;

	public StylesManager(Activity activity) {
		Log.v("public StylesManager(activity='", activity, "')");

		mActivity = activity;
	}

	/**
	 * Passes a null `stylableClass` through to the full overload.
	 */
	public void apply(OnStyleChangedListener callback, INode node, Object view, Style... stylesToApply) {
		Log.v("public void apply(callback='", callback, "', node='", node, "', view='", view, "', styles='", stylesToApply, "')");

		apply(callback, node, view, null, stylesToApply);
	}

	/**
	 * `stylableClass` is handed to the node's attribute lookup for every style except spell check
	 * and text format.
	 */
	public void apply(OnStyleChangedListener callback, INode node, Object view, Class<?> stylableClass, Style... stylesToApply) {
		Log.v("public void apply(callback='", callback, "', node='", node, "', view='", view, "', styles='", stylesToApply, "')");

		List<Style> styles = new ArrayList<Style>();
		// `ALL` expands only when it is the sole argument; mixed with others it is added as is and
		// ignored by the switch.
		if (stylesToApply.length == 1 && stylesToApply[0] == Style.ALL) {
			styles = Arrays.asList(Style.values());
		}
		else {
			for (Style style : stylesToApply) {
				if (style == Style.TEXT) {
					// Duplicates are kept: `TEXT` and `TEXT_COLOR` together process `TEXT_COLOR`
					// twice, and the second pass sees no change.
					styles.addAll(Arrays.asList(Style.TEXT_COLOR, Style.HIGHLIGHT_TEXT_COLOR, Style.FONT_FAMILY, Style.FONT_SIZE, Style.FONT_STYLE, Style.FONT_WEIGHT, Style.TEXT_FORMAT));
				}
				else if (style == Style.BACKGROUND) {
					styles.addAll(Arrays.asList(Style.BACKGROUND_COLOR, Style.HIGHLIGHT_COLOR));
				}
				else {
					styles.add(style);
				}
			}
		}

		// Each loop pass handles one style, so at most one change branch below runs, plus its
		// callback.
		for (Style style : styles) {
			// After the first pass the cached style exists, so later passes reuse and update the
			// same object.
			ViewNodeStyle viewStyle = mViewStyles.get(view);
			boolean isNewStyle = (viewStyle != null) ? false : true;
			if (isNewStyle) {
				viewStyle = new ViewNodeStyle();
				mViewStyles.put(view, viewStyle);
			}
			List<Object> viewList = mNodeViews.get(node);
			boolean isNewView = (viewList != null) ? false : true;
			if (isNewView) {
				viewList = new ArrayList<Object>();
				viewList.add(view);
				mNodeViews.put(node, viewList);
			}
			else if (!viewList.contains(view)) {
				viewList.add(view);
			}

			// All statuses start as `NOK` and only the branch for the current style changes its
			// own.
			Status statusBackgroundColor = Status.NOK;
			Status statusDefaultTTFColor = Status.NOK;
			Status statusHighlightColor = Status.NOK;
			Status statusTextColor = Status.NOK;
			Status statusHighlightTextColor = Status.NOK;
			Status statusFontSize = Status.NOK;
			Status statusFontStyles = Status.NOK;
			Status statusSpellCheck = Status.NOK;
			Status statusTextFormat = Status.NOK;

			boolean backgroundColorChanged = false;
			boolean defaultTTFColorChanged = false;
			boolean textColorChanged = false;
			boolean highlightBackgroundColorChanged = false;
			boolean highlightTextColorChanged = false;
			boolean fontFamilyChanged = false;
			boolean fontSizeChanged = false;
			boolean fontStyleChanged = false;
			boolean fontWeightChanged = false;
			boolean spellCheckChanged = false;
			boolean textFormatChanged = false;

			int backgroundColor = INVALID_INT;
			int defaultTTFColor = INVALID_INT;
			int textColor = INVALID_INT;
			int highlightTextColor = INVALID_INT;
			int highlightBackgroundColor = INVALID_INT;
			// The font size and typeface also keep these placeholders unless the status is `OK`.
			float fontSize = -1.0f;
			Typeface typeface = null;

			String spellCheck = "yes";
			String textFormat = null;

			switch(style) {
			case BACKGROUND_COLOR:
				String backgroundColorStr = node.getStyleAttributeString(style.getName(), stylableClass);
				// A null-safe string compare. Cached null and new null means no change. Cached
				// non-null and new null counts as a change and yields `RESTORE`, with the color
				// left at `INVALID_INT`.
				backgroundColorChanged = viewStyle.getBackgroundColor() == null ? (backgroundColorStr != null) : !viewStyle.getBackgroundColor().equals(backgroundColorStr);
				if (backgroundColorChanged) {
					viewStyle.setBackgroundColor(backgroundColorStr);
					statusBackgroundColor = (backgroundColorStr != null) ? Status.OK : Status.RESTORE;
					if (statusBackgroundColor == Status.OK) {
						backgroundColor = StyleHelper.stringColorToColorId(backgroundColorStr);
					}
				}
				break;

			case DEFAULTTTF_COLOR:
				String defaultTTFColorStr = node.getStyleAttributeString(style.getName(), stylableClass);
				defaultTTFColorChanged = viewStyle.getDefaultTTFColor() == null ? (defaultTTFColorStr != null) : !viewStyle.getDefaultTTFColor().equals(defaultTTFColorStr);
				if (defaultTTFColorChanged) {
					// This cache setter is spelled with `ColorColor`.
					viewStyle.setDefaultTTFColorColor(defaultTTFColorStr);
					statusDefaultTTFColor = (defaultTTFColorStr != null) ? Status.OK : Status.RESTORE;
					if (statusDefaultTTFColor == Status.OK) {
						defaultTTFColor = StyleHelper.stringColorToColorId(defaultTTFColorStr);
					}
				}
				break;

			case HIGHLIGHT_COLOR:
				// While highlighted, this branch notifies on every call without comparing to a
				// cached value. A missing attribute falls back to the activity's
				// `activated_background` color.
				if (StyleManagerHelper.viewIsHighlighted((View)view, node)) {
					viewStyle.setIsBackgroundHighlighted(true);
					String highlightBackgroundColorStr = node.getStyleAttributeString(style.getName(), stylableClass);
					statusHighlightColor = Status.OK;
					if (highlightBackgroundColorStr != null) {
						highlightBackgroundColor = StyleHelper.stringColorToColorId(highlightBackgroundColorStr);
					}
					else {
						highlightBackgroundColor = ActivityHelper.getColor(mActivity, R.color.activated_background);
					}
					highlightBackgroundColorChanged = true;
				}
				else if (viewStyle.isBackgroundHighlighted()) {
					viewStyle.setIsBackgroundHighlighted(false);
					statusHighlightColor = Status.RESTORE;
					highlightBackgroundColorChanged = true;
				}
				break;

			case HIGHLIGHT_TEXT_COLOR:
				if (StyleManagerHelper.viewIsHighlighted((View)view, node)) {
					String highlightTextColrStr = node.getStyleAttributeString(style.getName(), stylableClass);
					highlightTextColorChanged = viewStyle.getHighlightTextColor() == null ? (highlightTextColrStr != null) : !viewStyle.getHighlightTextColor().equals(highlightTextColrStr);
					if (highlightTextColorChanged) {
						viewStyle.setHighlightTextColor(highlightTextColrStr);
						statusHighlightTextColor = (highlightTextColrStr != null) ? Status.OK : Status.RESTORE;
						if (statusHighlightTextColor == Status.OK) {
							highlightTextColor = StyleHelper.stringColorToColorId(highlightTextColrStr);
						}
					}
				}
				else {
					// Leaving the highlight sends `RESTORE` only if a highlight text color was
					// cached, then clears the cache. A later highlight therefore counts as a
					// change again.
					highlightTextColorChanged = viewStyle.getHighlightTextColor() != null;
					statusHighlightTextColor = highlightTextColorChanged ? Status.RESTORE : Status.NOK;
					viewStyle.setHighlightTextColor(null);
				}
				break;

			case TEXT_COLOR:
				String textColorStr = node.getStyleAttributeString(style.getName(), stylableClass);
				textColorChanged = viewStyle.getTextColor() == null ? (textColorStr != null) : !viewStyle.getTextColor().equals(textColorStr);
				if (textColorChanged) {
					viewStyle.setTextColor(textColorStr);
					statusTextColor = (textColorStr != null) ? Status.OK : Status.RESTORE;
					if (statusTextColor == Status.OK) {
						textColor = StyleHelper.stringColorToColorId(textColorStr);
					}
				}
				break;

			case FONT_SIZE:
				String fontSizeStr = node.getStyleAttributeString(style.getName(), stylableClass);
				fontSizeChanged = viewStyle.getTextFontSize() == null ? (fontSizeStr != null) : !viewStyle.getTextFontSize().equals(fontSizeStr);
				if (fontSizeChanged) {
					viewStyle.setTextFontSize(fontSizeStr);
					statusFontSize = (fontSizeStr != null) ? Status.OK : Status.RESTORE;
					if (statusFontSize == Status.OK) {
						fontSize = StyleManagerHelper.convertStyleFontSizeToFloat(mActivity, fontSizeStr);
					}
				}
				break;

			case FONT_FAMILY:
			case FONT_WEIGHT:
			case FONT_STYLE:
				// Family, weight and style build one typeface, so any of the three styles reads
				// all three. With `TEXT` expanded, the first of them records all changes and the
				// other two find nothing new.
				String fontFamilyStr = node.getStyleAttributeString(Style.FONT_FAMILY.getName(), stylableClass);
				String fontWeightStr = node.getStyleAttributeString(Style.FONT_WEIGHT.getName(), stylableClass);
				String fontStylesStr = node.getStyleAttributeString(Style.FONT_STYLE.getName(), stylableClass);
				fontFamilyChanged = viewStyle.getTextFontFamily() == null ? (fontFamilyStr != null) : !viewStyle.getTextFontFamily().equals(fontFamilyStr);
				fontWeightChanged = viewStyle.getTextFontWeight() == null ? (fontWeightStr != null) : !viewStyle.getTextFontWeight().equals(fontWeightStr);
				fontStyleChanged = viewStyle.getTextFontStyle() == null ? (fontStylesStr != null) : !viewStyle.getTextFontStyle().equals(fontStylesStr);
				if (fontFamilyChanged || fontWeightChanged || fontStyleChanged) {
					if (fontFamilyChanged) {
						viewStyle.setTextFontFamily(fontFamilyStr);
					}
					if (fontWeightChanged) {
						viewStyle.setTextFontWeight(fontWeightStr);
					}
					if (fontStyleChanged) {
						viewStyle.setTextFontStyle(fontStylesStr);
					}
					// `RESTORE` only when all three are absent. For example, family null, weight
					// present and style null still builds a typeface with status `OK`.
					statusFontStyles = (fontFamilyStr == null && fontWeightStr == null && fontStylesStr == null) ? Status.RESTORE : Status.OK;
					if (statusFontStyles == Status.OK) {
						typeface = StyleManagerHelper.convertStyleFontStylesToTypeface(fontStylesStr, fontWeightStr, fontFamilyStr);
					}
				}
				break;

			case SPELL_CHECK:
				// Read without `stylableClass`. On a change the callback receives this raw string,
				// which may be null under `RESTORE`.
				spellCheck = node.getStyleAttributeString(style.getName());
				spellCheckChanged = viewStyle.getSpellCheck() == null ? (spellCheck != null) : !viewStyle.getSpellCheck().equals(spellCheck);
				if (spellCheckChanged) {
					viewStyle.setSpellCheck(spellCheck);
					statusSpellCheck = (spellCheck != null) ? Status.OK : Status.RESTORE;
				}
				break;

			case TEXT_FORMAT:
				textFormat = node.getStyleAttributeString(style.getName());
				textFormatChanged = viewStyle.getTextFormat() == null ? (textFormat != null) : !viewStyle.getTextFormat().equals(textFormat);
				if (textFormatChanged) {
					viewStyle.setTextFormat(textFormat);
					statusTextFormat = (textFormat != null) ? Status.OK : Status.RESTORE;
				}
				break;

			default:
				break;
			}

			// Notify the listener of the changed styles
			if (backgroundColorChanged) {
				callback.onBackgroundColorChanged(statusBackgroundColor, backgroundColor, StyleHelper.From.STYLE);
			}
			if (defaultTTFColorChanged) {
				callback.onDefaultTTFColorChanged(statusDefaultTTFColor, defaultTTFColor, StyleHelper.From.STYLE);
			}
			// Highlight colors go through the same background and text callbacks as plain colors;
			// the `From.HIGHLIGHT` tag tells them apart.
			if (highlightBackgroundColorChanged) {
				callback.onBackgroundColorChanged(statusHighlightColor, highlightBackgroundColor, StyleHelper.From.HIGHLIGHT);
			}
			if (textColorChanged) {
				callback.onTextColorChanged(statusTextColor, textColor, StyleHelper.From.STYLE);
			}
			if (highlightTextColorChanged) {
				callback.onTextColorChanged(statusHighlightTextColor, highlightTextColor, StyleHelper.From.HIGHLIGHT);
			}
			if (fontSizeChanged) {
				callback.onTextFontSizeChanged(statusFontSize, fontSize);
			}
			// One typeface callback covers a change to any of the three font attributes.
			if (fontFamilyChanged || fontWeightChanged || fontStyleChanged) {
				callback.onTextTypefaceChanged(statusFontStyles, typeface);
			}
			if (spellCheckChanged) {
				callback.onSpellCheckChanged(statusSpellCheck, spellCheck);
			}
			if (textFormatChanged) {
				callback.onTextFormatChanged(statusTextFormat, textFormat);
			}
		}
	}

	/**
	 * Only the style caches are cleared; the node-to-view lists remain. The next `apply` creates
	 * fresh caches, so every non-null attribute is reported as changed again.
	 */
	public void stop() {
		Log.v("public void stop()");

		mViewStyles.clear();
	}

	/**
	 * Removes the node's view list and the cached style of each view in it. A node with no
	 * registered views is a no-op.
	 */
	public void delete(AbstractNode node) {
		Log.v("public void delete(node='", node, "')");

		List<Object> tmpViewList = mNodeViews.remove(node);
		if (tmpViewList != null) {
			for (Object view : tmpViewList) {
				mViewStyles.remove(view);
			}
		}
	}

}
