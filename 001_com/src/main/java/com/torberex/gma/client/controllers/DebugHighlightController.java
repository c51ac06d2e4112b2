/*
 * Flashes the view for a node id green for two seconds, then puts back its earlier background.
 * From the node with that id, it climbs to the nearest node that has a controller. A form field's
 * controller view is preferred; otherwise the controller picks the view for the id. The view keeps
 * its restore task in a tag, so repeated highlights reuse that task and extend the flash.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class DebugHighlightController {
  public DebugHighlightController(Application app, final int idRef) {
    Log.v("public DebugHighlightController(app='", app, "', idRef='", idRef, "')");
    AbstractNode node = app.getNodesManager().getNode(idRef);
    if (node != null) {
      // Walks up the parents until a node with a controller is found; if none is found, nothing is
      // highlighted.
      while (node != null && node.getController() == null) {
        node = node.getParent();
      }
    }
    if (node != null) {
      final View viewToHighlight;
      if ((node instanceof FormFieldNode) && (((FormFieldNode) node).getFormFieldController() != null)) {
        viewToHighlight = ((FormFieldNode) node).getFormFieldController().getView();
      } else {
        viewToHighlight = node.getController().getView(idRef);
      }
      if (viewToHighlight != null) {
        Runnable task = null;
        // Only the first highlight captures the background. Later calls made while the tag is set
        // reuse the stored task, so the green color is never captured as the default.
        if (viewToHighlight.getTag(R.id.debug_service_highlight_runnable) == null) {
          final Drawable defaultBackground = viewToHighlight.getBackground();
          task = new Runnable() {
            @Override
            public void run() {
              // setBackground exists from API 16; older versions use the deprecated setter.
              if (Build.VERSION.SDK_INT >= 16) {
                viewToHighlight.setBackground(defaultBackground);
              } else {
                //noinspection deprecation
                viewToHighlight.setBackgroundDrawable(defaultBackground);
              }
              viewToHighlight.setTag(R.id.debug_service_highlight_runnable, null);
            }
          };
          viewToHighlight.setTag(R.id.debug_service_highlight_runnable, task);
        } else {
          Object tag = viewToHighlight.getTag(R.id.debug_service_highlight_runnable);
          if (tag != null) {
            task = (Runnable) tag;
          }
        }
        if (task != null) {
          // Cancels any pending restore before reposting, so each call restarts the 2000 ms
          // countdown.
          viewToHighlight.removeCallbacks(task);
          viewToHighlight.setBackgroundColor(Color.GREEN);
          viewToHighlight.postDelayed(task, 2000);
        }

      }
    }
  }
}
