/*
 * Shows a horizontal separator line. The constructor inflates the separator layout without a
 * parent and attaches it through addViewToParent. For grid sizing it reports no extra width, and
 * reports its top plus bottom padding as extra height.
 */
package com.torberex.gma.client.controllers;

import android.widget.FrameLayout;

import com.torberex.gma.client.model.HLineNode;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class HLineController extends AbstractLayoutableController{

	private final FrameLayout mHLineView;
	
	public HLineController(HLineNode hLineNode) {
		super(hLineNode);
    	Log.v("public HLineController(hLineNode='", hLineNode, "')");
		mHLineView = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.gma_widget_hline, null, false);
		addViewToParent(hLineNode, this, mHLineView);
	}

    @Override
    public FrameLayout getView() {
        return mHLineView;
    }

	@Override
    public int getGridExtraWidth() {
        return 0;
    }

    @Override
    public int getGridExtraHeight() {
        // Example: with 4px top and 4px bottom padding, the extra height is 8.
        return mHLineView.getPaddingTop() + mHLineView.getPaddingBottom();
    }

}
