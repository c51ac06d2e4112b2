/*
 * A View with no drawing or measuring of its own, created from code with only a Context.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.view.View;

import com.torberex.gma.core.android.Log;

public class SpacerItemView extends View
{

    public SpacerItemView(Context context)
    {
        super(context);
        Log.v("public SpacerItemView(context='", context, "')");
    }

}
