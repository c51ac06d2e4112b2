/*
 * Turns style strings into values the view code can use: font sizes into pixels, and font style,
 * weight and family into a Typeface. It also reports whether a view is highlighted by asking the
 * controller of the nearest multiple-values container node.
 */
package com.torberex.gma.client.styles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import com.torberex.gma.client.model.AbstractMultipleValuesContainerNode;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

public class StyleManagerHelper {
	
	/**
	 * Splits the string at the first character that is neither a digit nor a dot. "12pt" gives
	 * value 12 and unit pt, converted as points. "1.5em" gives 1.5 times the default text size in
	 * pixels. Any other remainder, such as a bare name with no digits, is looked up as a named
	 * FontSize.
	 */
	public static float convertStyleFontSizeToFloat(Context context, String textFontSize) {
		Log.v("public float convertStyleFontSizeToFloat(context='", context, "', textFontSize='", textFontSize, "')");
		
		String unit = "";
		String value = "";
		for (int i = 0; i < textFontSize.length(); i++) {
			char currentChar = textFontSize.charAt(i);
			if ((currentChar == '.' || Character.isDigit(currentChar))) {
				value += currentChar;
			} else {
				unit = textFontSize.substring(i);
				break;
			}
		}
		
		float floatFontSize;
		int unitType;
		switch (unit) {
			case "pt":
				floatFontSize = Float.parseFloat(value);
				unitType = TypedValue.COMPLEX_UNIT_PT;
				break;
			case "em":
				// If the number cannot be parsed, as for a bare "em", the multiplier stays 1.
				unitType = TypedValue.COMPLEX_UNIT_PX;
				float multiplier = 1;
				try {
					multiplier = Float.parseFloat(value);
				} catch (NumberFormatException e) {
					Log.i("'", value, "' isn't a valid floating point value");
				}
				floatFontSize = ActivityHelper.getDefaultTextSize(context) * multiplier;
				break;
			default:
				AbstractNode.FontSize fontSize = AbstractNode.FontSize.fromDvmName(unit);
				unitType = TypedValue.COMPLEX_UNIT_PX;
				floatFontSize = fontSize.getValue(context);
				break;
		}
		
		// With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so only the pt case is
		// scaled here.
		return TypedValue.applyDimension(unitType, floatFontSize, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Italic or oblique sets the italic bit, and bold, demi-bold or black adds the bold bit. A
	 * predefined Typeface is used only for plain cases; otherwise Typeface.create builds one,
	 * which falls back to the default family when fontFamily is null, as for italic with no
	 * family.
	 */
	static Typeface convertStyleFontStylesToTypeface(String fontStyle, String fontWeight, String fontFamily) {
		int typeFaceOption = 0;
		
		if (fontStyle != null && (fontStyle.equals("italic") || fontStyle.equals("oblique"))) {
			typeFaceOption = Typeface.ITALIC;
		}
		
		if (fontWeight != null && (fontWeight.equals("bold") || fontWeight.equals("demi-bold") || fontWeight.equals("black"))) {
			typeFaceOption |= Typeface.BOLD;
		}
		Typeface typeFace = null;
		if (fontFamily == null) {
			if (typeFaceOption == Typeface.NORMAL) {
				typeFace = Typeface.DEFAULT;
			} else if (typeFaceOption == Typeface.BOLD) {
				typeFace = Typeface.DEFAULT_BOLD;
			}
		} else if (fontFamily.equals("monospace") && typeFaceOption == Typeface.NORMAL) {
			typeFace = Typeface.MONOSPACE;
		} else if (fontFamily.equals("sans-serif") && typeFaceOption == Typeface.NORMAL) {
			typeFace = Typeface.SANS_SERIF;
		} else if (fontFamily.equals("serif") && typeFaceOption == Typeface.NORMAL) {
			typeFace = Typeface.SERIF;
		} else {
			typeFace = null;
		}
		
		// No predefined typeface matches: create one from the family and style.
		if (typeFace == null) {
			typeFace = Typeface.create(fontFamily, typeFaceOption);
		}
		return typeFace;
	}
	
	static boolean viewIsHighlighted(View view, INode node) {
		AbstractMultipleValuesContainerNode multipleValuesNode;
		if (node instanceof AbstractMultipleValuesContainerNode) {
			multipleValuesNode = (AbstractMultipleValuesContainerNode) node;
		} else {
			multipleValuesNode = node.getAncestor(AbstractMultipleValuesContainerNode.class);
		}
		// With no container node, the view counts as not highlighted.
		return multipleValuesNode != null && multipleValuesNode.getController().isViewHighlighted(view, node);
	}
}
