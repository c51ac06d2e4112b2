/*
 * Applies text colors, typefaces, font sizes and background colors to Android views, and keeps
 * each view's pre-change value in view tags so it can be put back later. Colors can come from
 * three sources, attribute, style and highlight, and each source has its own tag. A highlight wins
 * over an attribute, which wins over a style, so applying a lower source while a higher one is set
 * only records it. Restoring a source clears its tag and shows the highest remaining source, or
 * else the remembered original. Background changes go through changeBackgroundColor, which for
 * ordinary views paints a transparent layer placed under the existing background.
 */
package com.torberex.gma.client.styles;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.widgets.FButton;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.ColorHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The StyleHelper exposes methods to apply/restore styles.<br>
 * 
 * - Every public apply/restore method takes a View (textView, view...) as its
 * first parameter.
 * 
 */
public class StyleHelper {
	
	/**
	 * Source of a color value: it picks which tag the value is stored under and sets precedence,
	 * HIGHLIGHT over ATTRIBUTE over STYLE.
	 */
	public enum From {
		ATTRIBUTE, STYLE, HIGHLIGHT
	}
	
	/**
	 * Records colorId under its source's tag and shows it only if no higher source is set. The
	 * value is passed straight to setTextColor, so it is a color value, not a resource id. For
	 * example, a STYLE red followed by an ATTRIBUTE blue shows blue, and a later STYLE green is
	 * stored but stays hidden.
	 */
	public static void applyTextColor(TextView textView, int colorId, From from) {
		Log.v("public void applyTextColor(textView='", textView, "', colorId='", colorId, "', from='", from, "')");
		if (textView == null) {
			Log.w("Cannot define text styles on null text view");
			return;
		}
		
		// The current color is saved only on the first call, so later calls never overwrite the
		// real original with a styled color; restoreTextColor refuses to run without this tag.
		if (textView.getTag(R.id.original_view_text_color) == null) {
			textView.setTag(R.id.original_view_text_color, textView.getCurrentTextColor());
		}
		
		switch (from) {
			case ATTRIBUTE:
				textView.setTag(R.id.attribute_view_text_color, colorId);
				if (textView.getTag(R.id.highlight_view_text_color) == null) {
					textView.setTextColor(colorId);
				}
				break;
			case STYLE:
				textView.setTag(R.id.style_view_text_color, colorId);
				if (textView.getTag(R.id.attribute_view_text_color) == null && textView.getTag(R.id.highlight_view_text_color) == null) {
					textView.setTextColor(colorId);
				}
				break;
			case HIGHLIGHT:
				textView.setTag(R.id.highlight_view_text_color, colorId);
				textView.setTextColor(colorId);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Typefaces have no source precedence, so the new one is always set; the pre-change typeface
	 * is saved once for restoreTextTypeface.
	 */
	public static void applyTextTypeface(TextView textView, Typeface typeFace) {
		Log.v("public void applyTextTypeface(textView='", textView, "', typeFace='", typeFace, "')");
		
		if (textView == null) {
			Log.w("Cannot define text styles on null text view");
			return;
		}
		
		if (textView.getTag(R.id.original_view_typeface) == null) {
			textView.setTag(R.id.original_view_typeface, textView.getTypeface());
		}
		
		textView.setTypeface(typeFace);
		
		textView.setTag(R.id.style_view_typeface, typeFace);
		
	}
	
	/**
	 * Sizes are in pixels throughout: getTextSize reports pixels and restoreTextFontSize sets the
	 * saved value back with COMPLEX_UNIT_PX, so the round trip keeps the exact size.
	 */
	public static void applyTextFontSize(TextView textView, float fontSizePx) {
		Log.v("public void applyTextFontSize(textView='", textView, "', fontSizePx='", fontSizePx, "')");
		
		if (textView == null) {
			Log.w("Cannot define text styles on null text view");
			return;
		}
		
		if (textView.getTag(R.id.original_view_text_size) == null) {
			textView.setTag(R.id.original_view_text_size, textView.getTextSize());
		}
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
		
		// Stores the size the view reports after the change rather than fontSizePx itself.
		textView.setTag(R.id.style_view_text_size, textView.getTextSize());
		
	}
	
	/**
	 * Uses the same source precedence as applyTextColor, but what counts as the original depends
	 * on the kind of view, and changeBackgroundColor does the painting.
	 */
	public static void applyBackgroundColor(View view, int colorId, From from) {
		Log.v("public void applyBackgroundColor(view='", view, "', color='", colorId, "', from='", from, "')");
		if (view == null) {
			Log.w("Cannot apply background on null view");
			return;
		}
		
		// A CardView keeps its card color list and an FButton its whole background drawable. Any
		// other view keeps just Color.TRANSPARENT, because its color goes into an added layer
		// under the untouched background, and clearing that layer to transparent brings back the
		// old look. restoreBackgroundColor picks its fallback by which of these three tags is set.
		if (view instanceof CardView) {
			CardView cardView = (CardView) view;
			if (cardView.getTag(R.id.original_view_background_color_state_list) == null) {
				cardView.setTag(R.id.original_view_background_color_state_list, cardView.getCardBackgroundColor());
			}
		} else if (view instanceof FButton) {
			if (view.getTag(R.id.original_view_background) == null) {
				view.setTag(R.id.original_view_background, view.getBackground());
			}
		} else if (view.getTag(R.id.original_view_background_color) == null) {
			view.setTag(R.id.original_view_background_color, Color.TRANSPARENT);
		}
		
		switch (from) {
			case ATTRIBUTE:
				view.setTag(R.id.attribute_view_background_color, colorId);
				if (view.getTag(R.id.highlight_view_background_color) == null) {
					changeBackgroundColor(view, colorId);
				}
				break;
			case STYLE:
				view.setTag(R.id.style_view_background_color, colorId);
				if (view.getTag(R.id.attribute_view_background_color) == null && view.getTag(R.id.highlight_view_background_color) == null) {
					changeBackgroundColor(view, colorId);
				}
				break;
			case HIGHLIGHT:
				view.setTag(R.id.highlight_view_background_color, colorId);
				changeBackgroundColor(view, colorId);
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Clears the tag for the given source and repaints from what is left. It tries the two other
	 * sources in precedence order, then the transparent original for plain views, then the saved
	 * color list for a CardView, and finally the saved drawable, which is the FButton case. For
	 * example, with style red and attribute blue set, restoring ATTRIBUTE repaints red.
	 */
	public static void restoreBackgroundColor(View view, From from) {
		Log.v("public void restoreBackgroundColor(view='", view, "', from='", from, "')");
		if (view == null) {
			Log.w("Cannot apply background on null view");
			return;
		}
		// With none of the three original tags, applyBackgroundColor never ran for this view, so
		// there is nothing to fall back to.
		if (view.getTag(R.id.original_view_background_color) == null && view.getTag(R.id.original_view_background) == null && view.getTag(R.id.original_view_background_color_state_list) == null) {
			Log.w("Tried to restore a background before setting it");
			return;
		}
		
		Integer highlight = (Integer) view.getTag(R.id.highlight_view_background_color);
		Integer attribute = (Integer) view.getTag(R.id.attribute_view_background_color);
		Integer style = (Integer) view.getTag(R.id.style_view_background_color);
		Integer original = (Integer) view.getTag(R.id.original_view_background_color);
		ColorStateList originalColorStateList = (ColorStateList) view.getTag(R.id.original_view_background_color_state_list);
		Drawable originalBackground = (Drawable) view.getTag(R.id.original_view_background);
		
		switch (from) {
			case ATTRIBUTE:
				view.setTag(R.id.attribute_view_background_color, null);
				
				// Highlight > Style > Original
				if (highlight != null) {
					changeBackgroundColor(view, highlight);
				} else if (style != null) {
					changeBackgroundColor(view, style);
				} else if (original != null) {
					changeBackgroundColor(view, original);
				} else if (originalColorStateList != null && view instanceof CardView) {
					((CardView) view).setCardBackgroundColor(originalColorStateList);
				} else {
					ActivityHelper.setBackground(view, originalBackground);
				}
				break;
			case STYLE:
				view.setTag(R.id.style_view_background_color, null);
				
				// Highlight > Attribute > Original
				if (highlight != null) {
					changeBackgroundColor(view, highlight);
				} else if (attribute != null) {
					changeBackgroundColor(view, attribute);
				} else if (original != null) {
					changeBackgroundColor(view, original);
				} else if (originalColorStateList != null && view instanceof CardView) {
					((CardView) view).setCardBackgroundColor(originalColorStateList);
				} else {
					ActivityHelper.setBackground(view, originalBackground);
				}
				break;
			case HIGHLIGHT:
				view.setTag(R.id.highlight_view_background_color, null);
				
				// Attribute > Style > Original
				if (attribute != null) {
					changeBackgroundColor(view, attribute);
				} else if (style != null) {
					changeBackgroundColor(view, style);
				} else if (original != null) {
					changeBackgroundColor(view, original);
				} else if (originalColorStateList != null && view instanceof CardView) {
					((CardView) view).setCardBackgroundColor(originalColorStateList);
				} else {
					ActivityHelper.setBackground(view, originalBackground);
				}
			default:
				break;
		}
	}
	
	/**
	 * Text counterpart of restoreBackgroundColor: it clears the given source and shows the highest
	 * remaining one, falling back to the color saved on the first applyTextColor call.
	 */
	public static void restoreTextColor(TextView textView, From from) {
		Log.v("public void restoreTextColor(textView='", textView, "', from='", from, "')");
		if (textView == null) {
			Log.w("Cannot define text styles on null text view");
			return;
		}
		
		if (textView.getTag(R.id.original_view_text_color) == null) {
			Log.w("Tried to restore a text color before setting it");
			return;
		}
		
		Integer highlight = (Integer) textView.getTag(R.id.highlight_view_text_color);
		Integer attribute = (Integer) textView.getTag(R.id.attribute_view_text_color);
		Integer style = (Integer) textView.getTag(R.id.style_view_text_color);
		Integer original = (Integer) textView.getTag(R.id.original_view_text_color);
		
		switch (from) {
			case ATTRIBUTE:
				textView.setTag(R.id.attribute_view_text_color, null);
				// Highlight > Style > Original
				if (highlight != null) {
					textView.setTextColor(highlight);
				} else if (style != null) {
					textView.setTextColor(style);
				} else {
					// The early return above ensures original is set here, so unboxing it cannot
					// fail.
					textView.setTextColor(original);
				}
				break;
			case STYLE:
				textView.setTag(R.id.style_view_text_color, null);
				// Highlight > Attribute > Original
				if (highlight != null) {
					textView.setTextColor(highlight);
				} else if (attribute != null) {
					textView.setTextColor(attribute);
				} else {
					textView.setTextColor(original);
				}
				break;
			case HIGHLIGHT:
				textView.setTag(R.id.highlight_view_text_color, null);
				// Attribute > Style > Original
				if (attribute != null) {
					textView.setTextColor(attribute);
				} else if (style != null) {
					textView.setTextColor(style);
				} else {
					textView.setTextColor(original);
				}
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * This should simply restore the default typeface.
	 * 
	 * @param textView
	 */
	public static void restoreTextTypeface(TextView textView) {
		// Puts back the typeface saved on the first applyTextTypeface call; if none was saved the
		// view is left as it is, and the style typeface tag is not cleared.
		Log.v("public void restoreTextStyles(textView='", textView, "')");
		
		Typeface defaultTypeFace = (Typeface) textView.getTag(R.id.original_view_typeface);
		if (defaultTypeFace != null) {
			textView.setTypeface(defaultTypeFace);
		}
	}
	
	/**
	 * This should simply restore the default text size.
	 * 
	 * @param textView
	 */
	public static void restoreTextFontSize(TextView textView) {
		Log.v("public void restoreTextStyles(textView='", textView, "')");
		
		// Read as Float because applyTextFontSize boxed the pixel value returned by getTextSize.
		Float defaultFontSize = (Float) textView.getTag(R.id.original_view_text_size);
		if (defaultFontSize != null) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
		}
	}
	
	/**
	 * Sets the style for spell check.
	 * 
	 * @param view
	 * @param spellCheck
	 */
	public static void applySpellCheck(TextView view, String spellCheck) {
		Log.v("public void applySpellCheck(view='", view, "', spellCheck='", spellCheck, "')");
		Log.v("public void applySpellCheck(view='", view, "', spellCheck='", spellCheck, "')");
		// Only the exact value "no" turns suggestions off, by combining the no-suggestions flag
		// with the visible-password variation of a text input. Any other value, including null,
		// gives a plain text input.
		if (spellCheck != null && spellCheck.equals("no")) {
			view.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			view.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}
	
	/**
	 * Restores the default input type.
	 * 
	 * @param view
	 */
	public static void restoreSpellCheck(TextView view) {
		Log.v("public void restoreSpellCheck(view='", view, "')");
		// Sets plain text whatever input type the view had before applySpellCheck, since the
		// earlier type is not saved.
		view.setInputType(InputType.TYPE_CLASS_TEXT);
	}
	
	/**
	 * Converts a color name or hexadecimal string to a color value.<br>
	 * See {@link AbstractNode.Color}
	 * 
	 * @param color Color name or hexadecimal string
	 * @return android color value, black if the color is unknown
	 */
	public static int stringColorToColorId(String color) {
		Log.v("public int stringColorToColorId(color='", color, "')");
		// Hex strings are tried first and parsed with Color.parseColor; otherwise the name is
		// looked up in AbstractNode.Color, and a string that matches neither gives black.
		if (ColorHelper.isHexColor(color)) {
			return Color.parseColor(color);
		}
		AbstractNode.Color colorFromDvmName = AbstractNode.Color.fromDvmName(color);
		if (colorFromDvmName != null) {
			return colorFromDvmName.getColorId();
		}
		return Color.BLACK;
	}
	
	/**
	 * Returns the given view's background color, or black if it cannot be determined.
	 * It handles ShapeDrawable, GradientDrawable and ColorDrawable backgrounds.
	 *
	 * @param view
	 * @return the background color
	 */
	public static Integer getBackgroundColor(View view) {
		// Returns black whenever the color cannot be read: no background, a layer stack without
		// the customisable layer, a failed reflection lookup or an unhandled drawable type.
		Drawable background = view.getBackground();
		if (background == null) {
			return Color.BLACK;
		}
		if (background instanceof LayerDrawable) {
			// For layered backgrounds only the layer added by
			// replaceBackgroundWithCustomisableDrawable is read, which is where
			// changeBackgroundColor writes.
			background = ((LayerDrawable) view.getBackground()).findDrawableByLayerId(R.id.customisable_color);
			
			if (background == null) {
				return Color.BLACK;
			}
		}
		
		if (background instanceof ShapeDrawable) {
			return ((ShapeDrawable) background).getPaint().getColor();
		} else if (background instanceof GradientDrawable) {
			Drawable.ConstantState state = background.getConstantState();
			try {
				// The solid color is read by reflection from the private mSolidColor field of the
				// drawable's constant state; if the field is missing or not accessible, the error
				// is logged and black is returned.
				Field solidColorField = state.getClass().getDeclaredField("mSolidColor");
				solidColorField.setAccessible(true);
				return (Integer) solidColorField.get(state);
			} catch (IllegalAccessException e) {
				Log.e(e);
			} catch (NoSuchFieldException e) {
				Log.e(e);
			}
			return Color.BLACK;
		} else if (background instanceof ColorDrawable) {
			return ((ColorDrawable) view.getBackground()).getColor();
		} else {
			return Color.BLACK;
		}
	}
	
	/**
	 * Makes sure a given view has a LayerDrawable containing a ShapeDrawable which is used to modify its background color.
	 *
	 * @param view
	 */
	private static void replaceBackgroundWithCustomisableDrawable(View view) {
		// Wraps the current background in a LayerDrawable. Layer 0 is a transparent ShapeDrawable
		// with the id customisable_color, and layer 1, when there was a background, is the old
		// one. Layer 0 is drawn first, so a color set on it shows beneath the old background.
		// Because it starts transparent, it changes nothing visible until a color is set.
		Log.v("public void replaceBackgroundWithCustomisableDrawable(view='", view, "')");
		Drawable originalDrawable = view.getBackground();
		
		// Check that the background isn't already a LayerDrawable containing a customisable color.
		boolean replaceDrawable = true;
		// A background that already has the customisable layer is kept, so repeated color changes
		// reuse one layer instead of nesting new ones.
		if (originalDrawable instanceof LayerDrawable) {
			Drawable drawable = ((LayerDrawable) originalDrawable).findDrawableByLayerId(R.id.customisable_color);
			replaceDrawable = drawable == null;
		}
		if (replaceDrawable) {
			ShapeDrawable customisableColorDrawable = new ShapeDrawable();
			customisableColorDrawable.getPaint().setColor(Color.TRANSPARENT);
			
			// Add the modifiable color drawable first so that it is always at index 0.
			ArrayList<Drawable> drawables = new ArrayList<Drawable>();
			drawables.add(customisableColorDrawable);
			
			if (originalDrawable != null) {
				drawables.add(originalDrawable);
			}
			LayerDrawable newDrawable = new LayerDrawable(drawables.toArray(new Drawable[drawables.size()]));
			newDrawable.setId(0, R.id.customisable_color);
			
			// Set the original background drawable ID
			if (drawables.size() > 1) {
				newDrawable.setId(1, R.id.original_background);
			}
			// setBackground exists only from Jelly Bean on; older releases need the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(newDrawable);
			} else {
				view.setBackgroundDrawable(newDrawable);
			}
			view.invalidate();
		}
	}
	
	/**
	 * Attempts to set the background of a view to a color.
	 * It handles ShapeDrawable, GradientDrawable and ColorDrawable backgrounds.
	 *
	 * @param view
	 * @param colorId
	 */
	private static void changeBackgroundColor(View view, int colorId) {
		// CardView and FButton get the color through their own setters. Any other view first gets
		// the customisable layer, and the color is written into that layer according to its
		// drawable type, so the old background still draws on top of it.
		Log.v("private void changeBackgroundColor(view='", view, "', color='", colorId, "')");
		
		if (view instanceof CardView) {
			((CardView) view).setCardBackgroundColor(colorId);
		} else if (view instanceof FButton) {
			view.setBackgroundColor(colorId);
		} else {
			replaceBackgroundWithCustomisableDrawable(view);
			Drawable drawable = view.getBackground();
			if (drawable == null) {
				drawable = new ColorDrawable(Color.TRANSPARENT);
				//noinspection deprecation
				view.setBackgroundDrawable(drawable);
			}
			if (drawable instanceof LayerDrawable) {
				drawable = ((LayerDrawable) drawable).findDrawableByLayerId(R.id.customisable_color);
				// Returns without painting if the layer stack lacks the customisable layer.
				if (drawable == null) {
					return;
				}
			}
			
			if (drawable instanceof ShapeDrawable) {
				((ShapeDrawable) drawable).getPaint().setColor(colorId);
			} else if (drawable instanceof GradientDrawable) {
				((GradientDrawable) drawable).setColor(colorId);
			} else if (drawable instanceof ColorDrawable) {
				((ColorDrawable) drawable).setColor(colorId);
			}
			
			// Changing a drawable's paint or color in place does not by itself redraw the view, so
			// a redraw is requested here.
			view.invalidate();
		}
	}
}
