/*
 * Formats an edit field's text against a picture mask in which A accepts a letter, X a letter or
 * digit, # a digit, and any other character is a literal that is inserted automatically.
 * beforeTextChanged notes when a single character is typed over an existing non-space character.
 * afterTextChanged then rebuilds the whole text through transformEditable and moves the cursor to
 * the next position that takes input. The pending overwrite index mReplaceAt is shared by these
 * two callbacks and reset once used, so they depend on the platform calling them in
 * before-then-after order.
 */
package com.torberex.gma.client.widgets;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

import com.torberex.gma.core.android.Log;

public class TextWatcherPicture implements TextWatcher
{
	private enum States
	{
		CANCELED,
		CONSUMED,
		SWITCHED
	}

	private FEditText mEditText;
	private String mPicture;
	/**
	 * Index where a typed character overwrites the one already there, or -1 when the last edit was
	 * not an overwrite.
	 */
	private int mReplaceAt;

	public TextWatcherPicture(FEditText editText)
	{
		Log.v("public TextWatcherPicture(editText='", editText, "')");
		mPicture = "";
		mReplaceAt = -1;
		mEditText = editText;
	}

	public String getPicture()
	{
		return mPicture;
	}

	public void setPicture(String picture)
	{
		Log.v("public void setPicture(picture='", picture, "')");
		mPicture = picture;
	}

	public boolean isEnabled()
	{
		// A null or empty picture turns formatting off and leaves the text exactly as typed.
		return mPicture != null && !mPicture.isEmpty();
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		Log.v("public void afterTextChanged(s='", s, "')");
		if (isEnabled())
		{
			String source = transformEditable(s.toString());

			// The text is written back only when formatting changed it, so when replace notifies
			// this watcher again with already formatted text, the nested call stops here.
			if (!source.equals(s.toString()))
			{
				s.replace(0, s.length(), source);

				// Move the cursor to the next editable position of the picture
				for (int i = mEditText.getSelectionStart() + 1; i <= source.length(); i++)
				{
					// Falls back to the end of the text when no later character fits its picture
					// position.
					if (i == source.length())
					{
						mEditText.setSelection(i);
						break;
					}
					else if (checkPattern(source.charAt(i), i).equals(States.CONSUMED))
					{
						mEditText.setSelection(i);
						break;
					}
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count, "', after='", after, "')");
		// An edit at the very end of the text is an append, never an overwrite.
		if (start == s.length())
		{
			mReplaceAt = -1;
		}
		else
		{
			char value = s.charAt(start);

			// A single new character arriving where a non-space character already sits is treated
			// as overwriting it.
			if (start != s.length() && after == 1 && value != ' ')
			{
				mReplaceAt = start;
			}
			else
			{
				mReplaceAt = -1;
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before, "', count='", count, "')");
	}

	/**
	 * Returns CONSUMED when the character fits an A, X or # symbol, and SWITCHED for any literal
	 * symbol whatever the character. Returns CANCELED when the character does not fit or index
	 * lies past the picture's end.
	 */
	private States checkPattern(char toCheck, int index)
	{
		Log.v("private States checkPattern(toCheck='", toCheck, "', index='", index, "')");
		States result = States.CANCELED;

		if (index < mPicture.length())
		{
			switch (Character.toString(mPicture.charAt(index)))
			{
				case "A":
					if (Character.isLetter(toCheck))
					{
						result = States.CONSUMED;
					}
					break;

				case "X":
					if (Character.isLetter(toCheck) || Character.isDigit(toCheck))
					{
						result = States.CONSUMED;
					}
					break;

				case "#":
					if (Character.isDigit(toCheck))
					{
						result = States.CONSUMED;
					}
					break;

				default:
					result = States.SWITCHED;
					break;
			}
		}

		return result;
	}

	/**
	 * Walks the source and the picture in step, dropping characters that do not fit, inserting
	 * literals, and stopping once the picture is used up, which cuts off extra input. Example with
	 * picture "##-##", old text "12-34" and '9' typed at 0: the new text "912-34" gives '9' kept
	 * with bSkip set, '1' dropped, '2' kept, the literal '-' inserted, and the typed '-' rechecked
	 * against '#' and dropped, for a result of "92-34".
	 */
	private String transformEditable(String source)
	{
		Log.v("private String transformEditable(source='", source, "')");
		SpannableStringBuilder result = new SpannableStringBuilder();
		boolean bSkip = false;

		for (int patternCount = 0, i = 0; i < source.length() && patternCount < mPicture.length(); i++)
		{
			char value = source.charAt(i);
			States state = checkPattern(value, patternCount);

			if (state.equals(States.CONSUMED))
			{
				if (bSkip)
				{
					// Drop the character that was overwritten by the replacement
					bSkip = false;
					patternCount++;
				}
				else
				{
					// At the overwrite position the typed character takes this picture slot
					// without advancing it, so the next fitting character, the overwritten one, is
					// dropped.
					if (mReplaceAt == i)
					{
						bSkip = true;
						mReplaceAt = -1;
					}
					else
					{
						patternCount++;
					}

					result.append(value);
				}
			}
			else if (state.equals(States.SWITCHED))
			{
				// Insert the literal picture character and check the same source character again
				char patternChar = mPicture.charAt(patternCount);

				result.append(patternChar);
				patternCount++;
				i--;
			}
			else if (state.equals(States.CANCELED) && mReplaceAt == i)
			{
				mReplaceAt = -1;
			}
		}

		return result.toString();
	}
}
