/*
 * Runs a single-line date-time field whose text can be changed only through a picker dialog. The
 * model keeps ISO strings, and the field shows locale-formatted text. Values from the model arrive
 * through updateValueFromVM and are shown without running text watchers. Values picked or cleared
 * in the dialog are sent with sendValueAndCursorIfModified and then set with watchers running, so
 * the dialog-touched watcher can fire an action. getWidgetValue parses the shown text back to ISO
 * so it can be compared with getNodeValue. onSetAttribute applies each attribute as it arrives,
 * and the instance-state methods save and restore the shown text together with the dialog's own
 * bundle.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.AbstractNode.AttributeType;
import com.torberex.gma.client.model.AbstractNode.FontPitch;
import com.torberex.gma.client.model.AbstractNode.Shift;
import com.torberex.gma.client.model.AbstractNode.StylePseudoSelector;
import com.torberex.gma.client.model.AbstractNode.TextJustify;
import com.torberex.gma.client.model.AbstractNode.Visibility;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.DateTimeEditNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StyleHelper.From;
import com.torberex.gma.client.styles.StylesManager.Status;
import com.torberex.gma.client.styles.StylesManager.Style;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.AlertDialog;
import com.torberex.gma.client.widgets.DateTimePickerDialog;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.client.widgets.FSpinnerEditText;
import com.torberex.gma.client.widgets.InputFilterLength;
import com.torberex.gma.client.widgets.TextWatcherShift;
import com.torberex.gma.core.android.Log;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeEditController extends AbstractFocusableController implements IDialogContainer, IDecorationController {
  /**
   * Key under which the picker dialog's own saved Bundle is nested inside the controller's state.
   */
  private static final String DATETIMEPICKER = "DATETIMEPICKER";

  private DateTimeEditNode mDateTimeEditNode;
  private FSpinnerEditText mDateTimeEdit;
  private IValueContainerNode mContainerNode;
  private IValueNode mValueNode;
  private DateTimePickerDialog mDateTimePickerDialog;
  private TextWatcherShift mTextWatcherShift;

  /**
   * Length filter that is the field's only input filter; it stays at its initial settings until
   * MAX_LENGTH supplies a positive limit.
   */
  private final InputFilterLength mInputFilterLength;

  public DateTimeEditController(DateTimeEditNode dateTimeEditNode, IValueContainerNode valueContainerNode, IValueNode valueNode) {
    super(dateTimeEditNode);
    Log.v("public DateTimeEditController(dateTimeEditNode='", dateTimeEditNode, "', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");
    mDateTimeEditNode = dateTimeEditNode;
    mContainerNode = valueContainerNode;
    mValueNode = valueNode;

    AbstractClientActivity clientApp = mDateTimeEditNode.getApplication().getActivity();
    mDateTimeEdit = new FSpinnerEditText(clientApp);
    mDateTimeEdit.setFocusableInTouchMode(true);
    mDateTimeEdit.setId(getNextViewId());
    // The field starts disabled; only the ACTIVE and DIALOG_TYPE attributes enable it, through
    // isEditable on the container node.
    mDateTimeEdit.setEnabled(false);
    mDateTimeEdit.setEllipsize(TruncateAt.END);
    mDateTimeEdit.setLines(1);
    mDateTimeEdit.setAbstractController(this);

    mInputFilterLength = new InputFilterLength(mDateTimeEdit);
    // Created here but attached to the field only when the SHIFT attribute is handled.
    mTextWatcherShift = new TextWatcherShift();

    // Both picker outcomes change the text with watchers running: picking goes through
    // updateValueFromDateTimePicker and clearing goes through clearValue.
    mDateTimePickerDialog = new DateTimePickerDialog(clientApp, new DateTimePickerDialog.OnDateTimeSetListener() {
      @Override
      public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int monthOfYear, int dayOfMonth,
          int hour, int minute) {
        Log.v("public void onDateTimeSet(datePicker='", datePicker,"', timePicker='", timePicker,"', year='", year,"', monthOfYear='", monthOfYear,"', dayOfMonth='", dayOfMonth,"', hourOfDay='", hour,"', minute='", minute,"')");
        updateValueFromDateTimePicker(year, monthOfYear, dayOfMonth, hour, minute);
      }

      @Override
      public void onDateTimeCleared() {
        Log.v("public void onDateTimeCleared()");
        clearValue();
      }
    });
    // Initial formats come from the activity; VAR_TYPE later re-initialises them from the
    // container's variable type.
    mDateTimePickerDialog.initFormats(mDateTimeEditNode.getApplication().getActivity());

    // A click opens the picker, but showDateTimePicker refuses unless the field already has focus,
    // so a tap on an unfocused field only focuses it.
    mDateTimeEdit.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        Log.v("public void onClick(v='", v,"')");
        showDateTimePicker();
      }
    });

    // Replaces any existing filters with the length filter alone.
    mDateTimeEdit.setFilters(new InputFilter[] { mInputFilterLength });
    mDateTimeEdit.setCursorVisible(false);
    // TYPE_NULL plus a hidden cursor means no soft keyboard appears, so the picker is the only way
    // to change the value.
    mDateTimeEdit.setInputType(InputType.TYPE_NULL);

    addViewToParent(mDateTimeEditNode, this, mDateTimeEdit);
    registerListeners(mDateTimeEditNode.getParent(), mDateTimeEdit);
    // This watcher turns picker-driven text changes into server events, so it has to be attached
    // once the field exists.
    registerDialogTouchedListener();
  }
  
  @Override
  public int getGridExtraWidth() {
    // Horizontal padding of the field, reported as the width it needs beyond its content.
    return this.mDateTimeEdit.getPaddingLeft() + this.mDateTimeEdit.getPaddingRight();
  }
  
  @Override
  public int getGridExtraHeight() {
    return this.mDateTimeEdit.getPaddingTop() + this.mDateTimeEdit.getPaddingBottom();
  }
  
  @Override
  public void onUpdateStyles(StylePseudoSelector... stylePseudoSelectors) {
    Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
    super.onUpdateStyles(stylePseudoSelectors);
    // Every callback applies the styled value when the status is OK, and otherwise restores the
    // field's default for that property.
    getStylesManager().apply(new OnStyleChangedListener() {
      @Override
      public void onBackgroundColorChanged(Status status, final int colorId, From from) {
        Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
        if (status == Status.OK) {
          StyleHelper.applyBackgroundColor(mDateTimeEdit, colorId, from);
        } else {
          StyleHelper.restoreBackgroundColor(mDateTimeEdit, from);
        }
      }
      
      @Override
      public void onTextColorChanged(Status status, final int colorId, From from) {
        Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");
        if (status == Status.OK) {
          StyleHelper.applyTextColor(mDateTimeEdit, colorId, from);
        } else {
          StyleHelper.restoreTextColor(mDateTimeEdit, from);
        }
      }
      
      @Override
      public void onTextTypefaceChanged(Status status, Typeface typeFace) {
        Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
        if (status == Status.OK) {
          StyleHelper.applyTextTypeface(mDateTimeEdit, typeFace);
        } else {
          StyleHelper.restoreTextTypeface(mDateTimeEdit);
        }
      }
      
      @Override
      public void onTextFontSizeChanged(Status status, float fontSize) {
        Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
        if (status == Status.OK) {
          StyleHelper.applyTextFontSize(mDateTimeEdit, fontSize);
        } else {
          StyleHelper.restoreTextFontSize(mDateTimeEdit);
        }
      }
    }, mDateTimeEditNode, mDateTimeEdit, Style.ALL);
  }

  @Override
  public void onSetAttribute(IAttributeNode attributeNode, AttributeType attributeType) {
    Log.v("public void onSetAttribute(attributeType='", attributeType,"')");
    switch (attributeType) {
      case ACTIVE:
        // When the field is enabled, a non-empty placeholder wins over the comment as hint. If
        // both are empty, the previous hint is kept. When the field is disabled, the hint is
        // cleared.
        boolean enabled = isEditable(mContainerNode);
        getView().setEnabled(enabled);
        if (enabled) {
          String placeHolder = mDateTimeEditNode.getAuiPlaceHolder(), comment = mDateTimeEditNode.getAuiComment();
          if (placeHolder != null && !placeHolder.isEmpty()) {
            mDateTimeEdit.setHint(placeHolder);
          } else if (comment != null && !comment.isEmpty()) {
            mDateTimeEdit.setHint(comment);
          }
        } else {
          mDateTimeEdit.setHint(""); 
        }
        break;
      case DIALOG_TYPE:
        getView().setEnabled(isEditable(mContainerNode));
        break;
      case HIDDEN:
        // Any visibility other than VISIBLE uses GONE, so the hidden field also gives up its
        // layout space.
        if (mContainerNode.getAuiHidden() != Visibility.VISIBLE) {
          mDateTimeEdit.setVisibility(View.GONE);
        } else {
          mDateTimeEdit.setVisibility(View.VISIBLE);
        }
        break;
      case BOLD:
        applyTypefaceStyle(mDateTimeEdit, Typeface.BOLD, mDateTimeEditNode.isAuiBold());
        break;
      case COLOR:
      case REVERSE:
        // Without reverse, the attribute color goes to the text and the background is restored.
        // With reverse, a background derived by reverseBackgroundColor is applied and the text
        // color is restored.
        if (!attributeNode.isAuiReverse()) {
          StyleHelper.restoreBackgroundColor(getView(), From.ATTRIBUTE);
          StyleHelper.applyTextColor(mDateTimeEdit, attributeNode.getAuiColor().getColorId(From.ATTRIBUTE), From.ATTRIBUTE);
        } else {
          StyleHelper.applyBackgroundColor(getView(), reverseBackgroundColor((AbstractNode) attributeNode, attributeNode.getAuiColor()).getColorId(From.ATTRIBUTE), From.ATTRIBUTE);
          StyleHelper.restoreTextColor(mDateTimeEdit, From.ATTRIBUTE);
        }
        break;
	    case FONT_PITCH:
	      if (mDateTimeEditNode.getAuiFontPitch() == FontPitch.FIXED) {
	    	  applyTypeface(mDateTimeEdit, Typeface.MONOSPACE);
	      } else {
	    	  applyTypeface(mDateTimeEdit, Typeface.DEFAULT);
	      }
	  	break;
      case UNDERLINE:
        if (attributeNode.isAuiUnderline()) {
          mDateTimeEdit.setPaintFlags(mDateTimeEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
          // Clears only the underline bit and keeps the other paint flags.
          mDateTimeEdit.setPaintFlags(mDateTimeEdit.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }
        break;
      case TEXT:
    	// The container's text doubles as the picker dialog's title.
    	mDateTimePickerDialog.setTitle(mContainerNode.getAuiText());
        break;
      case SHIFT:
        switch (mDateTimeEditNode.getAuiShift()) {
          case UP:
            mTextWatcherShift.setShift(TextWatcherShift.Shift.UP);
            break;
          case DOWN:
            mTextWatcherShift.setShift(TextWatcherShift.Shift.DOWN);
            break;
          default:
            mTextWatcherShift.setShift(TextWatcherShift.Shift.NONE);
            break;
        }
        mDateTimeEdit.addTextWatcher(mTextWatcherShift);
        mTextWatcherShift.setInputType(mDateTimeEdit, mDateTimeEditNode.getAuiShift());
        // falls through to re-apply the shift to the current value
      case VALUE:
        // The case shift is applied to the raw model string before updateValueFromVM tries to
        // parse it as ISO.
        boolean shiftUp = mDateTimeEditNode.getAuiShift() == Shift.UP;
        boolean shiftDown = mDateTimeEditNode.getAuiShift() == Shift.DOWN;
        String auiValue = mValueNode.getAuiValue();
        if (shiftUp) {
          auiValue = auiValue.toUpperCase(Locale.getDefault());
        } else if (shiftDown) {
          auiValue = auiValue.toLowerCase(Locale.getDefault());
        }
        updateValueFromVM(auiValue);
        break;
      case FORMAT:
        String auiFormat = mDateTimeEditNode.getAuiFormat();
        // Only two layouts are accepted, compared after upper-casing with Locale.US, so
        // "yyyy-mm-dd hh:mm" passes. Any other format is reported through
        // throwUnsupportedOperationException.
        if (!auiFormat.toUpperCase(Locale.US).equals("YYYY-MM-DD HH:MM:SS")
            && !auiFormat.toUpperCase(Locale.US).equals("YYYY-MM-DD HH:MM")) {
          mDateTimeEditNode.getApplication().throwUnsupportedOperationException("DateTimeEdit FORMAT: " + auiFormat);
        }
        break;
      case MAX_LENGTH:
        int maxLength = mDateTimeEditNode.getAuiMaxLength();
        // A limit of zero or less leaves the filter untouched. In 12-hour mode the limit grows by
        // the first AM/PM string plus one separator character; for example, with "AM" a limit of
        // 16 becomes 16 + 2 + 1 = 19.
        if (maxLength > 0) {
          if (!DateFormat.is24HourFormat(mDateTimeEditNode.getApplication().getActivity())) {
            // Increase size of max length to take into account AM/PM characters
            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            maxLength = maxLength + (dfs.getAmPmStrings()[0].length() + 1);
          }
          mInputFilterLength.setMax(maxLength);
          mInputFilterLength.setEnabled(true);
        }
        break;
      case JUSTIFY:
        TextJustify textJustify = mDateTimeEditNode.getAuiJustify();
        // LEFT and any other value map to START, CENTER to CENTER_HORIZONTAL, and RIGHT to END.
        // START and END follow the layout direction.
        int gravity = Gravity.START;
        switch (textJustify) {
          default:
            gravity = Gravity.START;
            break;
          case CENTER:
            gravity = Gravity.CENTER_HORIZONTAL;
            break;
          case RIGHT:
            gravity = Gravity.END;
            break;
        }
        mDateTimeEdit.setGravity(gravity);
        break;
      case VAR_TYPE:
        // Display and parse formats are re-derived from the container's variable type, which
        // changes how the shown text is parsed and formatted afterwards.
        mDateTimePickerDialog.initFormats(mDateTimeEditNode.getApplication(),mContainerNode.getAuiVarType());
        break;
    }
  }

  @Override
  public FEditText getView() {
    return mDateTimeEdit;
  }

  @Override
  public View getView(String focusField, String comment) {
    // If the dialog has a button for this comment, that button is returned so focus can target it;
    // otherwise the edit field is returned.
    Button buttonView = mDateTimePickerDialog.getButton(comment);
    if (buttonView != null) {
      return buttonView;
    }
    return getView();
  }

  @Override
  public void onRemoved() {
    Log.v("public void onRemoved()");
    removeViewFromParent(mDateTimeEditNode, mDateTimeEdit);
  }

  @Override
  final protected void addCursorsChangeIfModified(ConfigureEvent event) {
    Log.v("protected void addCursorsChangeIfModified(configureEvent='", event, "')");
    // Selection start and end are compared with the node's CURSOR and CURSOR2, and only the ones
    // that differ are added to the event as decimal strings.
    int cursor = mDateTimeEdit.getSelectionStart(), cursor2 = mDateTimeEdit.getSelectionEnd();

    if (cursor != mContainerNode.getAuiCursor()) {
      event.add(AttributeType.CURSOR, Integer.toString(cursor));
    }

    if (cursor2 != mContainerNode.getAuiCursor2()) {
      event.add(AttributeType.CURSOR2, Integer.toString(cursor2));
    }
  }

  @Override
  final protected String getNodeValue() {
    return mValueNode.getAuiValue();
  }
  
  @Override
  final protected IValueNode getValueNode() {
    return mValueNode;
  }

  @Override
  final protected String getWidgetValue() {
    // The shown text is locale-formatted, so it is parsed back and re-emitted as ISO to be
    // comparable with getNodeValue.
    Editable currentDisplayedText = mDateTimeEdit.getText();
    Calendar calendar = mDateTimePickerDialog.dateTimeLocaleStringToCalendar(currentDisplayedText.toString());
    if (calendar == null) {
      // The displayed text is not a locale date, return it as is.
      return currentDisplayedText.toString();
    }
    return mDateTimePickerDialog.dateToIsoDateString(calendar.getTime());
  }

  @Override
  public void registerDialogTouchedListener() {
    Log.v("public void registerDialogTouchedListener()");
    mDateTimeEdit.addTextWatcher(new TextWatcher(){
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.v("public void onTextChanged(s='", s,"', start='", start,"', before='", before,"', count='", count,"')");
        // Fires only when the shown value differs from the node's value and a dialog-touched
        // action exists. The value and cursors are sent before the action so the action sees the
        // new value. Model updates skip this path because they bypass watchers.
        ActionNode actionNode = getDialogTouchedNode(mDateTimeEditNode);
        if (hasWidgetValueChanged() && actionNode != null) {
          sendValueAndCursorsIfModified();
          new ActionEvent(actionNode).fire();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.v("public void beforeTextChanged(s='", s,"', start='", start,"', count='", count,"', after='", after,"')");
      }

      @Override
      public void afterTextChanged(Editable s) {
        Log.v("public void afterTextChanged(s='", s,"')");
      }

    });
  }
  
  @Override
  public void onSaveInstanceState(Bundle state) {
    Log.v("public void onSaveInstanceState(state='", state, "')");
    // Stores the shown, locale-formatted text rather than the ISO model value.
    state.putString("WIDGET_VALUE", mDateTimeEdit.getText().toString());
    state.putBundle(DATETIMEPICKER, mDateTimePickerDialog.onSaveInstanceState());
  }

  @Override
  public void onRestoreInstanceState(Bundle state) {
    Log.v("public void onRestoreInstanceState(state='", state, "')");
    // Restored without watchers so restoring state does not send a value or fire the
    // dialog-touched action.
    mDateTimeEdit.setTextWithoutCallingWatchers(state.getString("WIDGET_VALUE"));
    mDateTimePickerDialog.onRestoreInstanceState(state.getBundle(DATETIMEPICKER));
  }

  private void updateValueFromDateTimePicker(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
    Log.v("private void updateValueFromDateTimePicker(year='", year,"', monthOfYear='", monthOfYear,"', dayOfMonth='", dayOfMonth,"', hour='", hour,"', minute='", minute,"')");
    // Fill Calendar object with the values returned by DateTimePickerDialog.
    Calendar calendar = Calendar.getInstance();
    // Calendar uses a zero-based month, the same as the picker's monthOfYear. The default time
    // zone applies, seconds are forced to 0, and this set call leaves milliseconds as they were.
    calendar.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
    // The ISO value is sent first. The following setText then runs the watchers with the locale
    // text for the same moment.
    sendValueAndCursorIfModified(mDateTimePickerDialog.dateToIsoDateString(calendar.getTime()));
    mDateTimeEdit.setText(mDateTimePickerDialog.dateToLocaleDateString(calendar.getTime()));
  }

  private void clearValue() {
    Log.v("private void clearValue()");
    // Clearing sends an empty string as the new value and then empties the shown text.
    sendValueAndCursorIfModified("");
    mDateTimeEdit.setText("");
  }
  
  public final void updateValueFromVM(String value) {
    Log.v("public void updateValueFromVM(value='", value,"')");
    // The value returned from the server is an ISO string, need to convert
    // to the locale format for viewing
    Calendar calendar = mDateTimePickerDialog.dateTimeIsoStringToCalendar(value);
    // Text that is not an ISO date-time, such as an empty value, is shown verbatim.
    if (calendar == null) {
      mDateTimeEdit.setTextWithoutCallingWatchers(value);
    } else {
      mDateTimeEdit.setTextWithoutCallingWatchers(mDateTimePickerDialog.dateToLocaleDateString(calendar.getTime()));
    }
  }

  private void showDateTimePicker() {
    Log.v("private void showDateTimePicker()");
    // The picker opens only when the field has focus and the dialog is not already showing;
    // otherwise only a warning is logged.
    if (!mDateTimeEdit.hasFocus() || mDateTimePickerDialog.isShowing()) {
      Log.w("Unable to show the date time picker dialog");
    } else {
      Editable text = mDateTimeEdit.getText();
      Calendar initDate = mDateTimePickerDialog.dateTimeLocaleStringToCalendar(text.toString());
      if (initDate == null) {
        // Unable to read the date from the editable into a Date object, then take the current date.
        initDate = Calendar.getInstance();
      }
      // The picker is preset from the shown text when that parses, otherwise from the current
      // time; the month passed on is zero-based.
      mDateTimePickerDialog.updateTime(initDate.get(Calendar.YEAR), initDate.get(Calendar.MONTH), initDate.get(Calendar.DAY_OF_MONTH),
          initDate.get(Calendar.HOUR_OF_DAY), initDate.get(Calendar.MINUTE));
      mDateTimePickerDialog.show();
    }
  }

  private void hideDateTimePicker() {
    Log.v("private void hideDateTimePicker()");
    // Hides only a showing dialog; otherwise logs a warning.
    if (mDateTimePickerDialog.isShowing()) {
      mDateTimePickerDialog.hide();
    } else {
      Log.w("Unable to close the date time picker dialog");
    }
  }

  @Override
  public AlertDialog getDialog() {
    // Exposes the picker only while it is showing, and null otherwise.
    return mDateTimePickerDialog.isShowing() ? mDateTimePickerDialog : null;
  }
}
