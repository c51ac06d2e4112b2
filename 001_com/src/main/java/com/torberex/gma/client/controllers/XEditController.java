/*
 * Binds an XEdit node to an inflated Android layout made of a clickable button row, an optional
 * action image, a value text view and a comment line. The constructor inflates and wires the
 * views, installs a length filter and a click listener that fires the node's action, then attaches
 * the container to its parent. Later attribute updates arrive through onSetAttribute, which
 * reconfigures the same shared filter and text watchers rather than creating new ones. Text
 * changes flow back through a dialog-touched watcher that sends the value and cursors before
 * firing the dialog-touched action. Styles and a remotely built action image reach the views
 * through callbacks.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.XEditNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.InputFilterLength;
import com.torberex.gma.client.widgets.TextWatcherAutoNext;
import com.torberex.gma.client.widgets.TextWatcherShift;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.graphics.GeneroIconicsDrawable;
import com.torberex.gma.core.helpers.UriHelper;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.util.Locale;

public class XEditController extends AbstractFocusableController implements IDrawableRequester, IDecorationController {

   /**
    * Clickable row acting as the action button; setButtonEnabled dims and disables it, and the
    * "XEdit_BUTTON" selector returns it.
    */
   private final LinearLayout mXEdit;
   /**
    * Stays without an image until onDrawableRetrieved supplies one; its width counts toward
    * getGridExtraWidth and its height sizes the requested drawable.
    */
   private final ImageView mButtonImage;
   /**
    * Read and cleared in onFocusedChangedByMotionEvent, where it decides whether gaining focus by
    * touch also fires the action.
    */
   private boolean mButtonPressed;
   private TextView mXEditValue;
   private TextView mXEditComment;
   private View mXEditContainer;
   private XEditNode mXEditNode;
   private IValueNode mValueNode;
   private IValueContainerNode mContainerNode;
   /**
    * The watchers and the filter are created once in the constructor; attribute updates only
    * change their settings or attach them to the value view.
    */
   private final TextWatcherAutoNext mTextWatcherAutoNext;
   private final TextWatcherShift mTextWatcherShift;
   private final InputFilterLength mInputFilterLength;

   public XEditController(XEditNode xEditNode, IValueContainerNode valueContainerNode, IValueNode valueNode) {
      super(xEditNode);

      Log.v("public XEditController(xeditNode='", xEditNode, "', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");

      mXEditNode = xEditNode;
      mValueNode = valueNode;
      mContainerNode = valueContainerNode;
      // Inflated without a root, so the container has no parent until addViewToParent at the end
      // of the constructor.
      mXEditContainer = mXEditNode.getApplication().getActivity().getLayoutInflater().inflate(R.layout.gma_widget_x_edit, null);

      mXEdit = mXEditContainer.findViewById(R.id.xEdit);
      mButtonImage = mXEditContainer.findViewById(R.id.xEditButtonImage);
      ImageView arrowImage = mXEditContainer.findViewById(R.id.xEditButtonActionImageIndicator);
      mXEditValue = mXEditContainer.findViewById(R.id.xEditValue);
      mXEditComment = mXEditContainer.findViewById(R.id.xEditComment);

      // Font pitch comes from the nearest ancestor that sets it; with no such ancestor the
      // layout's own typeface is kept.
      AbstractNode fixedPitchParent = mXEditNode.getFirstParentWithAttributeSet(AbstractNode.AttributeType.FONT_PITCH);
      if(fixedPitchParent != null) {
         String fixedPitchValue = fixedPitchParent.getAttribute(AbstractNode.AttributeType.FONT_PITCH);
         AbstractNode.FontPitch fontPitch = AbstractNode.FontPitch.fromDvmName(fixedPitchValue);
         if(fontPitch == AbstractNode.FontPitch.FIXED) {
            applyTypeface(mXEditValue, Typeface.MONOSPACE);
         } else {
            applyTypeface(mXEditValue, Typeface.DEFAULT);
         }
      }

      mTextWatcherShift = new TextWatcherShift();
      mInputFilterLength = new InputFilterLength();
      mTextWatcherAutoNext = new TextWatcherAutoNext(mXEditNode);
      mXEdit.setId(getNextViewId());

      // Full opacity here is overridden at once by setButtonEnabled(false), so the button starts
      // dimmed and disabled until ACTION_ACTIVE enables it.
      mXEdit.setAlpha(1.0f);
      // The length filter is installed disabled; MAX_LENGTH and SCROLL later switch it on or off.
      mXEditValue.setFilters(new InputFilter[] {mInputFilterLength});
      // The value starts with no input type; a later VAR_TYPE or KEYBOARD_HINT update replaces it
      // with the translated type.
      mXEditValue.setInputType(InputType.TYPE_NULL);

      setButtonEnabled(false);
      // The click fires the node's action only while the action is active, checked again at click
      // time.
      mXEdit.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Log.v("public void onClick(v='", v, "')");
            if(mXEditNode.isActionActive()) {
               new ActionEvent(mXEditNode).fire();
            }
         }
      });

      // Fixed gray right-arrow indicator shown beside the button, independent of the action image.
      Drawable arrow = new GeneroIconicsDrawable(getActivity()).icon(MaterialDesignIconic.Icon.gmi_arrow_right).color(Color.GRAY);
      arrowImage.setImageDrawable(arrow);

      registerListeners(mXEditNode.getParent(), mXEditContainer);

      addViewToParent(mXEditNode, this, mXEditContainer);

      // Installs the watcher that reports text changes as dialog-touched actions.
      registerDialogTouchedListener();
   }

   /**
    * Horizontal padding plus the button image width; e.g. padding 8 and 8 with a 48-pixel image
    * gives 64. Before layout the image width is 0, so only padding counts.
    */
   @Override
   public int getGridExtraWidth() {
      int paddingLeftRight = mXEdit.getPaddingLeft() + mXEdit.getPaddingRight();
      int imageWidth = mButtonImage.getWidth();
      return paddingLeftRight + imageWidth;
   }

   /**
    * Only vertical padding is added; the button image does not add height.
    */
   @Override
   public int getGridExtraHeight() {
      return mXEdit.getPaddingTop() + mXEdit.getPaddingBottom();
   }

   /**
    * Two style passes: the background goes to the whole container, while text color, typeface and
    * size go only to the value view. A status other than OK restores the earlier value instead of
    * applying one.
    */
   @Override
   public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {

      Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
      super.onUpdateStyles(stylePseudoSelectors);
      getStylesManager().apply(new OnStyleChangedListener() {
                                  @Override
                                  public void onBackgroundColorChanged(StylesManager.Status status, int color, StyleHelper.From from) {
                                     Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", color, "')");
                                     if (status == StylesManager.Status.OK) {
                                        StyleHelper.applyBackgroundColor(mXEditContainer, color, from);
                                     } else {
                                        StyleHelper.restoreBackgroundColor(mXEditContainer, from);
                                     }
                                  }
                               }, mXEditNode, mXEditContainer, StylesManager.Style.BACKGROUND
      );

      getStylesManager().apply(new OnStyleChangedListener() {
                                  @Override
                                  public void onTextColorChanged(StylesManager.Status status, int color, StyleHelper.From from) {
                                     Log.v("public void onTextColorChanged(status='", status, "', colorId='", color, "')");
                                     if (status == StylesManager.Status.OK) {
                                        StyleHelper.applyTextColor(mXEditValue, color, from);
                                     } else {
                                        StyleHelper.restoreTextColor(mXEditValue, from);
                                     }
                                  }

                                  @Override
                                  public void onTextTypefaceChanged(StylesManager.Status status, Typeface typeface) {
                                     Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeface, "')");
                                     if (status == StylesManager.Status.OK) {
                                        StyleHelper.applyTextTypeface(mXEditValue, typeface);
                                     } else {
                                        StyleHelper.restoreTextTypeface(mXEditValue);
                                     }
                                  }

                                  @Override
                                  public void onTextFontSizeChanged(StylesManager.Status status, float fontSize) {
                                     Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
                                     if (status == StylesManager.Status.OK) {
                                        StyleHelper.applyTextFontSize(mXEditValue, fontSize);
                                     } else {
                                        StyleHelper.restoreTextFontSize(mXEditValue);
                                     }
                                  }
                               }, mXEditNode, mXEditValue, StylesManager.Style.TEXT
      );
   }

   @Override
   public View getView() {
      return mXEditContainer;
   }

   /**
    * Selector "XEdit_BUTTON" maps to the button row and "XEdit_FIELD" to the value text; any other
    * selector falls back to the whole container.
    */
   @Override
   public View getView(String selector, String selectorContext) {
      if (selector.equals("XEdit_BUTTON")) {
         return mXEdit;
      }
      if (selector.equals("XEdit_FIELD")) {
         return mXEditValue;
      }
      return getView();
   }

   /**
    * Each attribute update touches only the views tied to that attribute; attributes not listed
    * are ignored.
    */
   @Override
   public void onSetAttribute(IAttributeNode attributeNode, AbstractNode.AttributeType attribute) {
      Log.v("public void onSetAttribute(attributeType='", attribute, "')");

      boolean shiftUp;
      boolean shiftDown;

      switch (attribute) {
         case ACTION_ACTIVE:
            setButtonEnabled(mXEditNode.isActionActive());
            break;
         // The input type is rebuilt from the var type and keyboard hint, with the password
         // variation matching numeric or text input. setRawInputType changes only the declared
         // type, not the key listener or text transformation.
         case VAR_TYPE:
         case KEYBOARD_HINT:
            int inputType = translateInputTypeFromKeyboardHintAndVarType(mContainerNode.getAuiVarType(), mXEditNode.getAuiKeyboardHint());
            boolean isNumericInput = isInputNumeric(mContainerNode.getAuiVarType(), mXEditNode.getAuiKeyboardHint());
            boolean isTextPassword = !isNumericInput;
            if (mXEditNode.isAuiIsPassword()) {
               if (isTextPassword) {
                  inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
               } else {
                  inputType |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
               }
            }
            mXEditValue.setRawInputType(inputType);
            break;
         // Uses setInputType, which also updates how the text is shown, so masking follows the
         // flag. When the flag is cleared, both password variations are stripped from the current
         // type, e.g. TYPE_CLASS_NUMBER|TYPE_NUMBER_VARIATION_PASSWORD (0x12) becomes
         // TYPE_CLASS_NUMBER (0x2).
         case IS_PASSWORD:
            inputType = translateInputTypeFromKeyboardHintAndVarType(mContainerNode.getAuiVarType(), mXEditNode.getAuiKeyboardHint());
            isNumericInput = isInputNumeric(mContainerNode.getAuiVarType(), mXEditNode.getAuiKeyboardHint());
            isTextPassword = !isNumericInput;
            if (mXEditNode.isAuiIsPassword()) {
               if (isTextPassword) {
                  inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
               } else {
                  inputType |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
               }
               mXEditValue.setInputType(inputType);
            } else {
               inputType = mXEditValue.getInputType();
               inputType &= ~InputType.TYPE_TEXT_VARIATION_PASSWORD;
               inputType &= ~InputType.TYPE_NUMBER_VARIATION_PASSWORD;
               mXEditValue.setInputType(inputType);
            }
            break;
         case FONT_PITCH:
            if (mXEditNode.getAuiFontPitch() == AbstractNode.FontPitch.FIXED) {
               applyTypeface(mXEditValue, Typeface.MONOSPACE);
            } else {
               applyTypeface(mXEditValue, Typeface.DEFAULT);
            }
            break;
         // Reads underline from the node that changed, which may be the container, and toggles
         // only the underline flag while keeping the other paint flags.
         case UNDERLINE:
            if (attributeNode.isAuiUnderline()) {
               mXEditValue.setPaintFlags(mXEditValue.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
               mXEditValue.setPaintFlags(mXEditValue.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            }
            break;
         // Maps the node's shift to the watcher's mode, with anything other than UP or DOWN
         // meaning no case change, then attaches the watcher and lets it adjust the input type for
         // that shift.
         case SHIFT:
            switch (mXEditNode.getAuiShift()) {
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
            mXEditValue.addTextChangedListener(mTextWatcherShift);
            mTextWatcherShift.setInputType(mXEditValue, mXEditNode.getAuiShift());
            break;
         // Enabled state of the whole container follows whether the container node is editable for
         // the current dialog type.
         case DIALOG_TYPE:
            getView().setEnabled(isEditable(mContainerNode));
            break;
         // An empty comment hides the line with GONE so it takes no space.
         case COMMENT:
            mXEditComment.setVisibility(mXEditNode.getAuiComment().isEmpty() ? View.GONE : View.VISIBLE);
            mXEditComment.setText(mXEditNode.getAuiComment());
            break;
         // Any visibility other than VISIBLE collapses the whole container with GONE, removing it
         // from layout.
         case HIDDEN:
            if (mContainerNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE) {
               mXEditContainer.setVisibility(View.GONE);
            } else {
               mXEditContainer.setVisibility(View.VISIBLE);
            }
            break;
         // The node's text is shown as a hint, visible only while the value is empty.
         case TEXT:
            mXEditValue.setHint(mXEditNode.getAuiText());
            break;
         case BOLD:
            applyTypefaceStyle(mXEditValue, Typeface.BOLD, mXEditNode.isAuiBold());
            break;
         // Only a positive length enables the limit; zero or a negative value leaves the filter's
         // previous max and enabled state unchanged.
         case MAX_LENGTH:
            int maxLength = mXEditNode.getAuiMaxLength();
            if (maxLength > 0) {
               mInputFilterLength.setMax(maxLength);
               mInputFilterLength.setEnabled(true);
            }
            break;
         // Justify on the XEdit node takes precedence: RIGHT gives END, CENTER gives
         // CENTER_HORIZONTAL, any other value START. Only without justify does a true NUM_ALIGN on
         // the container give END; e.g. no justify and NUM_ALIGN true aligns the text to the end.
         case NUM_ALIGN:
         case JUSTIFY:
            int gravity = Gravity.START;
            if (mXEditNode.hasAuiJustify()) {
               AbstractNode.TextJustify justification = mXEditNode.getAuiJustify();
               switch (justification) {
                  case RIGHT:
                     gravity = Gravity.END;
                     break;
                  case CENTER:
                     gravity = Gravity.CENTER_HORIZONTAL;
               }
            } else if (mContainerNode.hasAuiNumAlign()) {
               if (mContainerNode.isAuiNumAlign()) {
                  gravity = Gravity.END;
               }
            }
            mXEditValue.setGravity(gravity);
            break;
         // The node value is upper- or lower-cased with the default locale before display when
         // shift is UP or DOWN. setText runs the registered watchers, including the dialog-touched
         // one, which fires only if hasWidgetValueChanged reports a change.
         case VALUE:
            shiftUp = mXEditNode.getAuiShift() == AbstractNode.Shift.UP;
            shiftDown = mXEditNode.getAuiShift() == AbstractNode.Shift.DOWN;
            String value = mValueNode.getAuiValue();
            if(shiftUp){
               value = value.toUpperCase(Locale.getDefault());
            }else if(shiftDown){
               value =  value.toLowerCase(Locale.getDefault());
            }
            mXEditValue.setText(value);
            break;
         // Without reverse, the color goes to the text and the background attribute is restored.
         // With reverse, the derived color goes to the container background and the text color is
         // restored.
         case COLOR:
         case REVERSE:
            if(!attributeNode.isAuiReverse()) {
               StyleHelper.restoreBackgroundColor(getView(),StyleHelper.From.ATTRIBUTE);
               StyleHelper.applyTextColor(mXEditValue,attributeNode.getAuiColor().getColorId(StyleHelper.From.ATTRIBUTE),StyleHelper.From.ATTRIBUTE);
            } else {
               StyleHelper.applyBackgroundColor(getView(),reverseBackgroundColor((AbstractNode) attributeNode,attributeNode.getAuiColor()).getColorId(StyleHelper.From.ATTRIBUTE),StyleHelper.From.ATTRIBUTE);
               StyleHelper.restoreTextColor(mXEditValue, StyleHelper.From.ATTRIBUTE);
            }
            break;
         // Posted to the input handler so the button height is read when the runnable runs rather
         // than immediately. The drawable is requested square at that height and arrives in
         // onDrawableRetrieved. An empty image name changes nothing.
         case ACTION_IMAGE:
            if(!mXEditNode.getAuiActionImage().isEmpty()) {
               mXEditNode.getApplication().getDvmInputHandler().post(new Runnable() {
                  @Override
                  public void run() {
                     int buttonHeight = mButtonImage.getHeight();
                     mXEditNode.getApplication().getDrawableFactory().build(XEditController.this, mXEditNode)
                           .setUri(UriHelper.parseAndCleanUri(mXEditNode.getAuiActionImage())).setWidth(buttonHeight)
                           .setHeight(buttonHeight).fire();
                  }
               });
            }
            break;
         // No-entry is shown through the activated state, leaving styling to the view's state
         // drawables.
         case NO_ENTRY:
            mXEditValue.setActivated(mContainerNode.isAuiNoEntry());
            break;
         // Attaches the auto-next watcher, which was built with this node in the constructor.
         case AUTO_NEXT:
            mXEditValue.addTextChangedListener(mTextWatcherAutoNext);
            break;
         // Scrolling input disables the length limit, and non-scrolling enables it, even if no
         // MAX_LENGTH was set.
         case SCROLL:
            mInputFilterLength.setEnabled(!mXEditNode.isAuiScroll());
            break;
      }
   }

   /**
    * Detaches the container from the parent's view tree.
    */
   @Override
   public void onRemoved() {

      Log.v("public void onRemoved()");
      removeViewFromParent(mXEditNode, mXEditContainer);
   }

   /**
    * Only cursor ends that differ from the node are added. E.g. selection 3..3 with node cursor 3
    * and cursor2 0 adds just CURSOR2 "3".
    */
   @Override
   protected final void addCursorsChangeIfModified(ConfigureEvent configureEvent) {
      Log.v("protected void addCursorsChangeIfModified(configureEvent='", configureEvent, "')");

      int selectionStart = mXEditValue.getSelectionStart();
      int selectionEnd = mXEditValue.getSelectionEnd();

      if (selectionStart != mContainerNode.getAuiCursor()) {
         configureEvent.add(AbstractNode.AttributeType.CURSOR, Integer.toString(selectionStart));
      }
      if (selectionEnd != mContainerNode.getAuiCursor2()) {
         configureEvent.add(AbstractNode.AttributeType.CURSOR2, Integer.toString(selectionEnd));
      }
   }

   /**
    * Node side of the value pair; getWidgetValue gives the widget side.
    */
   @Override
   protected final String getNodeValue() {
      return mValueNode.getAuiValue();
   }

   @Override
   protected final IValueNode getValueNode() {
      return mValueNode;
   }

   /**
    * A null text is reported as an empty string so comparisons never see null.
    */
   @Override
   protected final String getWidgetValue() {
      CharSequence value = mXEditValue.getText();
      if (value != null) {
         return value.toString();
      }
      return "";
   }

   /**
    * Reports only real changes, and only when a dialog-touched action exists. The value and
    * cursors are sent before the action fires so the action follows the updated value.
    */
   @Override
   public void registerDialogTouchedListener(){

      Log.v("public void registerDialogTouchedListener()");

      mXEditValue.addTextChangedListener(new TextWatcher() {

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count, "', after='", after, "')");
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {

            Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before, "', count='", count, "')");
            ActionNode dialogTouchedActionNode = getDialogTouchedNode(mXEditNode);
            if (hasWidgetValueChanged() && dialogTouchedActionNode != null) {
               sendValueAndCursorsIfModified();
               new ActionEvent(dialogTouchedActionNode).fire();
            }
         }

         @Override
         public void afterTextChanged(Editable s) {

            Log.v("public void afterTextChanged(s='", s, "')");
         }
      });

   }

   /**
    * Focus goes to the value text view rather than the button row.
    */
   @Override
   public Runnable setFocus(AbstractNode nodeToUnFocus) {

      Log.v("public void setFocus(node='", nodeToUnFocus, "')");
      return super.setFocus(mXEditValue, nodeToUnFocus);
   }

   /**
    * A null drawable is ignored, so the image keeps its earlier state. The image is made visible
    * and relaid out because its width feeds getGridExtraWidth.
    */
   @Override
   public void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy) {

      Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");

      if (drawable != null) {
         mButtonImage.setVisibility(View.VISIBLE);
         mButtonImage.setImageDrawable(drawable);
         mButtonImage.requestLayout();
      }
   }

   /**
    * Without a motion event the cursor request is offset 0. Otherwise the touch x plus horizontal
    * scroll is turned into a character offset on the first line and clamped to at least 0.
    */
   @Override
   protected final void sendFocusRequest(AbstractNode controlledNode, MotionEvent motionEvent, View widgetRootView) {

      Log.v("protected void sendFocusRequest(node='", controlledNode, "', motionEvent='", motionEvent, "', view='", widgetRootView, "')");

      if (motionEvent == null) {
         sendFocusRequest(controlledNode, 0);
      } else {

         int textViewClickPosition = Math.max(mXEditValue.getLayout().getOffsetForHorizontal(0, motionEvent.getX() + mXEditValue.getScrollX()), 0);
         sendFocusRequest(controlledNode, textViewClickPosition);
      }
   }

   /**
    * When focus is gained by touch, a pending button press fires the action if it is active, and
    * the flag is then cleared. Losing focus leaves the flag as it is.
    */
   @Override
   public void onFocusedChangedByMotionEvent(boolean polarity) {

      Log.v("public void onFocusedChangedByMotionEvent(polarity='", polarity, "')");
      super.onFocusedChangedByMotionEvent(polarity);
      if (polarity) {
         if (mButtonPressed && mXEditNode.isActionActive()) {
            new ActionEvent(mXEditNode).fire();
         }
         mButtonPressed = false;
      }
   }

   /**
    * Only for an action named "interrupt", the button is enabled exactly while the runtime status
    * is PROCESSING. Other actions ignore runtime status.
    */
   @Override
   public void onRuntimeStatusUpdated(AbstractNode.RuntimeStatus runtimeStatus) {

      Log.v("public void onRuntimeStatusChanged(status='", runtimeStatus, "')");
      if (mXEditNode.getActionName().equals("interrupt")) {
         setButtonEnabled(runtimeStatus == AbstractNode.RuntimeStatus.PROCESSING);
      }
   }

   /**
    * Disabled buttons are drawn at half opacity, and enabled ones at full opacity.
    */
   private void setButtonEnabled(boolean enabled) {

      Log.v("private void setButtonEnabled(enabled='", enabled, "')");
      mXEdit.setEnabled(enabled);
      mXEdit.setAlpha(enabled ? 1.0f : 0.5f);
   }
}
