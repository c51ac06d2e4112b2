/*
 * Feeds a RecyclerView with a settings screen in three sections, advanced, connection and
 * security, each a title row followed by that section's SettingsActionItem rows. The add and
 * remove methods change the three lists and call notifyDataSetChanged, so the whole list is
 * rebound. getItemViewType maps a flat position to a section by counting titles and list sizes,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder repeats the same
 * arithmetic to find the item, so the offsets in these methods must stay in step.
 */
package com.torberex.gma.monitor.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

import java.util.LinkedList;

public class SettingsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Titles in section order; index 0, 1 and 2 are advanced, connection and security, and
   * getItemCount counts one row for each entry.
   */
  private final String[] mTitles;
  private LinkedList<SettingsActionItem> mAdvancedActions = new LinkedList<>();
  private LinkedList<SettingsActionItem> mConnectionActions = new LinkedList<>();
  private LinkedList<SettingsActionItem> mSecurityActions = new LinkedList<>();

  public SettingsRecyclerViewAdapter(Context context) {
    Log.v("public SettingsRecyclerViewAdapter(context='", context, "')");
    // The titles are resolved once here, so the adapter does not keep the context.
    mTitles = new String[] {context.getString(R.string.advanced), context.getString(R.string.connection), context.getString(R.string.security)};
  }

  /**
   * Holder for a section header row; its private mTextView is still readable from onBindViewHolder
   * because a nested class shares access with its outer class.
   */
  public static class TitleViewHolder extends RecyclerView.ViewHolder {

    public final RelativeLayout mLayout;
    private final TextView mTextView;

    public TitleViewHolder(RelativeLayout v) {
      super(v);
      Log.v("public TitleViewHolder(v='", v, "')");
      mLayout = v;
      mTextView = (TextView) mLayout.findViewById(R.id.recyclerViewListItemTitleText);
    }
  }

  /**
   * Shared by all three action row types; the subclasses add nothing but give each section its own
   * class, so the instanceof checks in onBindViewHolder choose which list to read.
   */
  public static class ActionViewHolder extends RecyclerView.ViewHolder {

    public final LinearLayout mLayout;
    public final TextView mTextView;
    public final ImageView mImageView;
    public final FrameLayout mWidgetContainer;
    public final View mDivider;

    public ActionViewHolder(LinearLayout v) {
      super(v);
      Log.v("public ActionViewHolder(v='", v, "')");
      mLayout = v;
      mTextView = (TextView) mLayout.findViewById(R.id.recyclerViewListItemActionText);
      mImageView = (ImageView) mLayout.findViewById(R.id.recyclerViewListItemActionIcon);
      mWidgetContainer = (FrameLayout) mLayout.findViewById(R.id.recyclerViewListItemActionWidgets);
      mDivider = mLayout.findViewById(R.id.recyclerViewListItemActionDivider);
    }
  }

  public static class AdvancedActionViewHolder extends ActionViewHolder {

    public AdvancedActionViewHolder(LinearLayout v) {
      super(v);
      Log.v("public AdvancedActionViewHolder(v='", v, "')");
    }
  }

  public static class ConnectionActionViewHolder extends ActionViewHolder {

    public ConnectionActionViewHolder(LinearLayout v) {
      super(v);
      Log.v("public ConnectionActionViewHolder(v='", v, "')");
    }
  }

  public static class SecurityActionViewHolder extends ActionViewHolder {

    public SecurityActionViewHolder(LinearLayout v) {
      super(v);
      Log.v("public SecurityActionViewHolder(v='", v, "')");
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Log.v("public onCreateViewHolder(parent='", parent, "', viewType='", viewType, "')");
    // View types match getItemViewType: 0 is a title, 1 advanced, 2 connection and 3 security, and
    // all three action types inflate the same layout.
    switch (viewType) {
      case 0:
        // Inflating with attachToRoot false takes layout params from the parent but leaves it to
        // the RecyclerView to attach the row.
        final RelativeLayout titleView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.gma_recycler_view_list_item_title, parent, false);
        return new TitleViewHolder(titleView);
      case 1:
        final LinearLayout advancedView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.gma_recycler_view_list_item_action, parent, false);
        return new AdvancedActionViewHolder(advancedView);
      case 2:
        final LinearLayout connectionView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.gma_recycler_view_list_item_action, parent, false);
        return new ConnectionActionViewHolder(connectionView);
      case 3:
        final LinearLayout securityView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.gma_recycler_view_list_item_action, parent, false);
        return new SecurityActionViewHolder(securityView);
    }
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Log.v("public void onBindViewHolder(holder='", holder, "', position='", position, "')");
    //Bind static titles for categorized sections
    if (holder instanceof TitleViewHolder) {
      // The position picks the title: 0 is advanced, one past the advanced items is connection,
      // and any other title row is security. With 2 advanced items, position 3 gives index 1.
      int index = 0;
      if (position == 0) {
        index = 0;
      }
      else if (position == mAdvancedActions.size() + 1) {
        index = 1;
      }
      else {
        index = 2;
      }

      final TitleViewHolder vh = (TitleViewHolder) holder;
      vh.mTextView.setText(mTitles[index]);
      if (index == 1) {
        //hide the connection title
        vh.mTextView.setVisibility(View.GONE);
      }
      else {
        vh.mTextView.setVisibility(View.VISIBLE);
      }
    }

    //Bind actions for category sections
    if (holder instanceof AdvancedActionViewHolder) {
      // Advanced items start right after the first title, so position 1 maps to index 0.
      final int index = position - 1;
      final SettingsActionItem action = mAdvancedActions.get(index);
      final AdvancedActionViewHolder vh = (AdvancedActionViewHolder) holder;
      vh.mTextView.setText(action.getText());
      vh.mImageView.setImageDrawable(action.getDrawable());
      vh.mLayout.setOnClickListener(action.getOnClickListener());
      // Clears any widget left over from the item this recycled holder showed before.
      vh.mWidgetContainer.removeAllViews();
      if (action.getControlWidget() != null) {
        // A View can have only one parent, and addView throws IllegalStateException otherwise.
        // After recycling, the widget may still sit in another holder's container, so it is
        // detached first.
        if (action.getControlWidget().getParent() != null) {
          ((ViewGroup) action.getControlWidget().getParent()).removeView(action.getControlWidget());
        }
        vh.mWidgetContainer.addView(action.getControlWidget());
      }
      // The last row of each section hides its divider. The visible branch must reset it too,
      // because holders are reused across positions.
      if (index == mAdvancedActions.size() - 1) {
        vh.mDivider.setVisibility(View.GONE);
      }
      else {
        vh.mDivider.setVisibility(View.VISIBLE);
      }
    }

    if (holder instanceof ConnectionActionViewHolder) {
      // Skips the advanced title, the advanced items and the connection title: with 2 advanced
      // items, position 4 maps to index 0.
      final int index = position - mAdvancedActions.size() - 2;
      final SettingsActionItem action = mConnectionActions.get(index);
      final ConnectionActionViewHolder vh = (ConnectionActionViewHolder) holder;
      vh.mTextView.setText(action.getText());
      vh.mImageView.setImageDrawable(action.getDrawable());
      vh.mLayout.setOnClickListener(action.getOnClickListener());
      vh.mWidgetContainer.removeAllViews();
      if (action.getControlWidget() != null) {
        if (action.getControlWidget().getParent() != null) {
          ((ViewGroup) action.getControlWidget().getParent()).removeView(action.getControlWidget());
        }
        vh.mWidgetContainer.addView(action.getControlWidget());
      }
      if (index == mConnectionActions.size() - 1) {
        vh.mDivider.setVisibility(View.GONE);
      }
      else {
        vh.mDivider.setVisibility(View.VISIBLE);
      }
    }

    if (holder instanceof SecurityActionViewHolder) {
      // Skips all three titles and both earlier sections: with 2 advanced and 1 connection item,
      // position 6 maps to index 0.
      final int index = position - mAdvancedActions.size() - mConnectionActions.size() - 3;
      final SettingsActionItem action = mSecurityActions.get(index);
      final SecurityActionViewHolder vh = (SecurityActionViewHolder) holder;
      vh.mTextView.setText(action.getText());
      vh.mImageView.setImageDrawable(action.getDrawable());
      vh.mLayout.setOnClickListener(action.getOnClickListener());
      vh.mWidgetContainer.removeAllViews();
      if (action.getControlWidget() != null) {
        if (action.getControlWidget().getParent() != null) {
          ((ViewGroup) action.getControlWidget().getParent()).removeView(action.getControlWidget());
        }
        vh.mWidgetContainer.addView(action.getControlWidget());
      }
      if (index == mSecurityActions.size() - 1) {
        vh.mDivider.setVisibility(View.GONE);
      }
      else {
        vh.mDivider.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public int getItemCount() {
    // One row per title plus one per item, and titles count even when a section is empty; 2
    // advanced, 1 connection and 1 security item give 7 rows.
    return mTitles.length + mAdvancedActions.size() + mConnectionActions.size() + mSecurityActions.size();
  }

  @Override
  public int getItemViewType(int position) {
    // With A advanced and C connection items, titles sit at 0, A+1 and A+C+2, and each other
    // position belongs to the title before it. With A=2 and C=1, positions 0, 3 and 5 are titles,
    // 1 and 2 are advanced, 4 is connection and 6 is security.
    if (position == 0 || position == mAdvancedActions.size() + 1 || position == mAdvancedActions.size() + mConnectionActions.size() + 2) {
      return 0;
    }
    else if (position < mAdvancedActions.size() + 1) {
      return 1;
    }
    else if (position < mAdvancedActions.size() + mConnectionActions.size() + 2) {
      return 2;
    }
    else {
      return 3;
    }
  }

  public void addAdvancedAction(SettingsActionItem action) {
    Log.v("public void addAdvancedAction(action='", action, "')");
    // An insert shifts later advanced items down, and LinkedList.add throws
    // IndexOutOfBoundsException if the index is larger than the current size.
    final int position = action.getPosition();
    if (position == -1) {
      mAdvancedActions.add(action);
    }
    else {
      mAdvancedActions.add(action.getPosition(), action);
    }
    // Every row is rebound, since inserting one item moves the positions of all later rows and
    // sections.
    notifyDataSetChanged();
  }

  public void removeAdvancedAction(SettingsActionItem action) {
    Log.v("public void removeAdvancedAction(action='", action, "')");
    // SettingsActionItem does not override equals, so this removes the first entry that is the
    // same object; an item not in the list leaves it unchanged.
    mAdvancedActions.remove(action);
    notifyDataSetChanged();
  }

  public void addConnectionAction(SettingsActionItem action) {
    Log.v("public void addConnectionAction(action='", action, "')");
    // Connection and security items are always appended; their getPosition value is not read.
    mConnectionActions.add(action);
    notifyDataSetChanged();
  }

  public void addSecurityAction(SettingsActionItem action) {
    Log.v("public void addSecurityAction(action='", action, "')");
    mSecurityActions.add(action);
    notifyDataSetChanged();
  }
}
