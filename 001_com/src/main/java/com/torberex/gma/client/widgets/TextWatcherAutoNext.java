/*
 * Watches text edits on a field bound to an editable node. Once the text reaches the node's
 * maximum length, it sends a TAB key-up event through the node's controller, targeted at the
 * node's parent, so input moves on. Only afterTextChanged acts; the other two callbacks only log.
 */
package com.torberex.gma.client.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.torberex.gma.client.model.IEditableNode;
import com.torberex.gma.core.android.Log;

/**
 * TextWatcher to make the TextField auto next if needed.
 * 
 */
public class TextWatcherAutoNext implements TextWatcher
{
    private IEditableNode mIEditableNode;

    public TextWatcherAutoNext(IEditableNode editableNode)
    {
        Log.v("public TextWatcherAutoNext(editableNode='", editableNode, "')");
        mIEditableNode = editableNode;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        Log.v("public void afterTextChanged(s='", s, "')");

        // A maximum of zero disables the check. With a maximum of 4, typing the fourth character
        // gives length 4 and fires. Every later change that leaves the length at 4 or more fires
        // again, while deleting back to 3 does not.
        if ((mIEditableNode.getAuiMaxLength() != 0)
                && (s.toString().length() >= mIEditableNode.getAuiMaxLength()))
        {
            // Only an ACTION_UP event is built; no matching down event is sent.
            mIEditableNode.getController().sendKeyEvent(mIEditableNode.getParent(),
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_TAB));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count, "', after='", after, "')");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before, "', count='", count, "')");
    }
}
