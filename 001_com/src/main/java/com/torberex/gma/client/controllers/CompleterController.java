/*
 * Attaches a completer node's item children as the suggestion list of an edit field owned by the
 * completable node's controller. A SIZE attribute rebuilds mData from the node's first getAuiSize
 * item children. The adapter's filter returns that whole list for any non-null text, so
 * suggestions are not narrowed on the device. Each text change posts a task that sends the
 * completable controller's value if it changed, unless the change came from picking a suggestion.
 * mLock guards mData between the filter's worker thread and UI-thread readers.
 */
package com.torberex.gma.client.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListPopupWindow;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.CompleterNode;
import com.torberex.gma.client.model.ICompletableNode;
import com.torberex.gma.client.model.ItemNode;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.core.android.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CompleterController extends AbstractController
{
	private final CompleterNode mCompleterNode;
	private final ICompletableNode mCompletableNode;
	/**
	 * Kept in a field so that onRemoved can detach this same watcher.
	 */
	private final TextWatcher mTextWatcher;
	private FEditText mAutoCompleteEditText;
	/**
	 * Set by the item-click listener and consumed, then cleared, by the next posted text-change
	 * task.
	 */
	private boolean mItemClicked = false;

	private ArrayList<ItemNode> mData;
	private final AutoCompleteAdapter mAdapter;
	private final Object            mLock = new Object();

	public CompleterController(CompleterNode completerNode, ICompletableNode completableNode)
	{
		super(completerNode);
		Log.v("public CompleterController(completerNode='", completerNode, "', completableNode='", completableNode, "')");
		mCompleterNode = completerNode;
		mCompletableNode = completableNode;

		mData = new ArrayList<>();

		// The edit field belongs to the completable controller; this controller only installs
		// itself, its adapter and its listeners on it.
		final ICompletableController completableController = completableNode.getController();

		mAutoCompleteEditText = completableController.getEdit();
		mAutoCompleteEditText.setAbstractController(this);

		mAdapter = new AutoCompleteAdapter(mCompleterNode.getApplication().getActivity(), android.R.layout.simple_dropdown_item_1line);
		mAutoCompleteEditText.setAdapter(mAdapter);
		// Suggestions are requested after a single typed character.
		mAutoCompleteEditText.setThreshold(1);

		mTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count, "', after='", after, "')");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before, "', count='", count, "')");
				// Posting defers the check until after the current event, so a flag set by the
				// item-click listener in the same pass is seen and the send is skipped once.
				mAutoCompleteEditText.post(new Runnable() {
					@Override
					public void run() {
						if (!mItemClicked) {
							if (completableController.hasWidgetValueChanged()) {
								completableController.sendValueAndCursorsIfModified();
							}
						}
						else {
							mItemClicked = false;
						}
					}
				});
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.v("public void afterTextChanged(s='", s, "')");
			}
		};

		mAutoCompleteEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.v("public void onItemClicked(parent='", parent, "', view='", view, "', position='", position, "', id='", id, "')");
				mItemClicked = true;
			}
		});

		mAutoCompleteEditText.addTextWatcher(mTextWatcher);
	}

	@Override
	public FEditText getView()
	{
		return mAutoCompleteEditText;
	}

	@Override
	public final void onSetAttribute(final AbstractNode.AttributeType attributeType)
	{
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

		switch (attributeType)
		{
			case SIZE:
			{
				// Indexes without an item child are skipped; e.g. size 3 with items only at 0 and
				// 1 gives 2 entries.
				synchronized (mLock)
				{
					mData.clear();
					final int size = mCompleterNode.getAuiSize();
					if(size > 0)
					{
						for (int i = 0; i < size; i++)
						{
							final ItemNode item = mCompleterNode.getChild(ItemNode.class, i);
							if(item != null)
							{
								mData.add(item);
							}
						}
					}
				}
				// Notification happens after the lock is released.
				mAdapter.notifyDataSetChanged();
				break;
			}

			default:
			{
				break;
			}
		}
	}

	@Override
	public void onRemoved()
	{
		Log.v("public void onRemoved()");
		// Clears the list, then detaches the watcher and the adapter so the borrowed field stops
		// calling into this controller.
		synchronized (mLock)
		{
			mData.clear();
		}
		mAdapter.notifyDataSetChanged();
		mAutoCompleteEditText.removeTextWatcher(mTextWatcher);
		mAutoCompleteEditText.setAdapter(null);
	}

	/**
	 * Returns the live list itself, not a copy; the lock only covers reading the reference.
	 */
	public List<ItemNode> getItems()
	{
		List<ItemNode> res;
		synchronized (mLock)
        {
            res = this.mData;
		}
		return res;
	}

	/**
	 * Reads a declared field named mPopup from the grandparent class of the edit field's runtime
	 * class; throws NoSuchFieldException if that class has no such field.
	 */
	public ListPopupWindow getPopup() throws NoSuchFieldException, IllegalAccessException
	{
		Field mPopup;
		// getting the hidden field in the superclass's superclass
		mPopup = mAutoCompleteEditText.getClass().getSuperclass().getSuperclass().getDeclaredField("mPopup");
		mPopup.setAccessible(true);
		return (ListPopupWindow)mPopup.get(mAutoCompleteEditText);
	}

	private class AutoCompleteAdapter extends ArrayAdapter<ItemNode> implements Filterable {

		public AutoCompleteAdapter(final Context context, final int textViewResourceId) {
			super(context, textViewResourceId);
			Log.v("public AutoCompleteAdapter(context='", context, "', textViewResourceId='", textViewResourceId, "')");
		}

		@Override
		public int getCount() {
			synchronized (mLock)
			{
				return mData.size();
			}
		}

		@Override
		public ItemNode getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public Filter getFilter() {
			//Custom filter : we keep all the items as valid result
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					Log.v("protected FilterResults performFiltering(constraint='", constraint, "')");
					FilterResults filterResults = new FilterResults();
					// A null constraint leaves the count at 0, which makes publishResults
					// invalidate the list instead of refreshing it.
					if (constraint != null) {
						synchronized (mLock)
						{
							filterResults.values = mData;
							filterResults.count = mData.size();
						}
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					Log.v("protected void publishResults(contraint='", constraint, "', results='", results, "')");
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
	}
}
