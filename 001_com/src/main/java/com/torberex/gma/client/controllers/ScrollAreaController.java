/*
 * Holds a scroll-area node for the base controller; it creates no view and handles no attributes
 * of its own.
 */
package com.torberex.gma.client.controllers;

import com.torberex.gma.client.model.ScrollAreaNode;
import com.torberex.gma.core.android.Log;

public class ScrollAreaController extends AbstractController {
    
    private ScrollAreaNode mScrollAreaNode;

    public ScrollAreaController(ScrollAreaNode scrollAreaNode) {
        super(scrollAreaNode);
        Log.v("public ScrollAreaController(scrollAreaNode='", scrollAreaNode, "')");
        
        mScrollAreaNode = scrollAreaNode;
    }
}
