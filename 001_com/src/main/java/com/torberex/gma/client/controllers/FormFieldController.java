/*
 * Wraps a form field's stacked child layout in an inflated LinearLayout with a title TextView and
 * a content FrameLayout, and adds it to the parent on construction. HIDDEN and TEXT updates each
 * set the title's visibility on their own, so whichever arrives later decides it; the content is
 * not hidden by either.
 */
package com.torberex.gma.client.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class FormFieldController extends AbstractStackLayoutController {

    private final FormFieldNode mFormFieldNode;
    private final LinearLayout mLinearLayout;
    private final TextView mTitle;

    public FormFieldController(final FormFieldNode formFieldNode) {
        super(formFieldNode);
        Log.v("public FormFieldController(formFieldNode='", formFieldNode, "')");

        mFormFieldNode = formFieldNode;

        // The parent view is passed only to resolve layout params; the view is not attached here
        // but added through addViewToParent below.
        mLinearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.gma_widget_form_field,
                (ViewGroup) mFormFieldNode.getParent().getController().getView(),
                false);

        mTitle = (TextView) mLinearLayout.findViewById(R.id.gmaWidgetFormFieldTitle);
        FrameLayout layout = (FrameLayout) mLinearLayout.findViewById(R.id.gmaWidgetFormFieldContent);
        // Content height wraps its children unless the field contains a full-screen child, in
        // which case it matches the parent.
        int widthHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        if(formFieldNode.containsFullScreenChild()){
            widthHeight = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        layout.addView(getStackedLayout(), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, widthHeight));
            addViewToParent(mFormFieldNode, this, mLinearLayout);
    }

    @Override
    public View getView() {
        return mLinearLayout;
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        switch (attributeType) {
            case HIDDEN:
                // HIDDEN only affects the title. For example, a VISIBLE update after empty text
                // makes an empty title visible again.
                mTitle.setVisibility(
                        mFormFieldNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE
                                ? View.VISIBLE
                                : View.GONE
                );
                break;

            case TEXT:
                // Empty text hides the title entirely instead of leaving a blank line.
                if (mFormFieldNode.getAuiText().isEmpty()) {
                    mTitle.setVisibility(View.GONE);
                } else {
                    mTitle.setVisibility(View.VISIBLE);
                }
                mTitle.setText(mFormFieldNode.getAuiText());
                break;
        }
    }

    public TextView getTitleView() {
        return mTitle;
    }

    @Override
    public int getGridExtraWidth() {
        return 0;
    }

    @Override
    public int getGridExtraHeight() {
        return 0;
    }
}
