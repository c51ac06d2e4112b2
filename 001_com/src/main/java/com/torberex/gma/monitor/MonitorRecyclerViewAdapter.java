/*
 * Feeds a RecyclerView with two titled sections built from in-memory lists: a header row, one row
 * per event, a second header row, then one row per action. getItemViewType maps each position to a
 * type (0 title, 1 event, 2 action). onCreateViewHolder inflates the matching layout into one of
 * the three holder classes, and onBindViewHolder turns the position back into an index in the
 * events or actions list. The add, clear and remove methods change those lists and call
 * notifyDataSetChanged, so every row is rebound after each change. With 3 events and 2 actions the
 * rows are title 0, events 1–3, title 4 and actions 5–6, a count of 7.
 */
package com.torberex.gma.monitor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

import java.util.LinkedList;

public class MonitorRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // SubClasses

    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout mLayout;
        public final TextView     mTextView;
        public final ImageView    mImageView;
        /**
         * Receives the action's optional control widget; it is emptied on every bind.
         */
        public final FrameLayout  mWidgetContainer;
        public final View         mDivider;

        public ActionViewHolder(final LinearLayout v) {
          super(v);
          Log.v("public ActionViewHolder(v='", v, "')");
          mLayout          = v;
          mTextView        = (TextView)     mLayout.findViewById(R.id.recyclerViewListItemActionText);
          mImageView       = (ImageView)    mLayout.findViewById(R.id.recyclerViewListItemActionIcon);
          mWidgetContainer = (FrameLayout)  mLayout.findViewById(R.id.recyclerViewListItemActionWidgets);
          mDivider         = (View)         mLayout.findViewById(R.id.recyclerViewListItemActionDivider);
        }
    }

    /**
     * Holder for an event row: text, a progress bar that is visible only when the event asks for
     * it, and a divider.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout mLayout;
        public final TextView     mTextView;
        public final ProgressBar  mProgressBar;
        public final View         mDivider;

        public EventViewHolder(final LinearLayout v) {
              super(v);
              Log.v("public EventViewHolder(v='", v, "')");
              mLayout           = v;
              mTextView         = (TextView)   mLayout.findViewById(R.id.monitorListItemEventText);
              mProgressBar      = (ProgressBar) mLayout.findViewById(R.id.monitorListItemEventProgressBar);
              mDivider          = (View)        mLayout.findViewById(R.id.monitorListItemEventDivider);
        }
    }

    /**
     * Holder for a section header; its text is filled from mTitles according to the position.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout mLayout;
        private final TextView      mTextView;
    
        public TitleViewHolder(final RelativeLayout v) {
          super(v);
          Log.v("public TitleViewHolder(v='", v, "')");
          mLayout          = v;
          mTextView        = (TextView) mLayout.findViewById(R.id.recyclerViewListItemTitleText);
        }
    }

    private final   Activity                      mActivity;
    /**
     * Events shown in the first section, in insertion order; position p maps to index p - 1.
     */
    private         LinkedList<MonitorActionItem> mActions;
    private         LinkedList<MonitorEventItem>  mEvents;
    /**
     * Header texts, with index 0 for events and 1 for actions; the array length of 2 is counted in
     * getItemCount and in the action index arithmetic.
     */
    private final   String[]                      mTitles;

    public MonitorRecyclerViewAdapter(final Activity activity) {
        super();
        Log.v("public MonitorRecyclerViewAdapter(activity='", activity, "')");

        // Initialize members
        mEvents         = new LinkedList<MonitorEventItem>();
        mActions        = new LinkedList<MonitorActionItem>();

        // Initialize final members
        mActivity      = activity;
        // Both titles are resolved once from the activity's string resources, so they stay fixed
        // for the adapter's life.
        mTitles        = new String[] { mActivity.getString(R.string.monitor_events_title), mActivity.getString(R.string.monitor_actions_title) };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        Log.v("public onCreateViewHolder(parent='", viewGroup, "', viewType='", viewType, "')");

        // Inflate the layout
        RecyclerView.ViewHolder viewHolder = null;

        // The viewType values come from getItemViewType; each case inflates with attachToRoot
        // false because RecyclerView attaches the row view itself.
        switch(viewType) {

            case 0:
                viewHolder = new TitleViewHolder((RelativeLayout)LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gma_recycler_view_list_item_title, viewGroup, false));
                break;

            case 1:
                viewHolder = new EventViewHolder((LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gma_recycler_view_list_item_event, viewGroup, false));
                break;

            case 2:
                viewHolder = new ActionViewHolder((LinearLayout)LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gma_recycler_view_list_item_action, viewGroup, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Exactly one of the instanceof branches below applies. Position 0 picks mTitles[0]; the
        // only other header sits at position E + 1, so position - E yields 1. With 3 events,
        // position 4 gives 4 - 3 = 1, the actions title.
        Log.v("public void onBindViewHolder(holder='", viewHolder, "', position='", position, "')");

        // Title
        if (viewHolder instanceof TitleViewHolder) {

            // Set text
            ((TitleViewHolder)viewHolder).mTextView.setText(mTitles[(position == 0) ? 0 : position - mEvents.size()]);
        }

        // Event
        if (viewHolder instanceof EventViewHolder) {

            // Get event item
            final int              indexEvent = position - 1;
            // Position 1 is the first event, so the list index is position - 1; the divider is
            // hidden only for the last event of the section.
            final MonitorEventItem event      = (MonitorEventItem)mEvents.get(indexEvent);

            // Set text
            ((EventViewHolder)viewHolder).mTextView.setText(event.getText());

            // Show progress bar if needed
            ((EventViewHolder)viewHolder).mProgressBar.setVisibility(event.showProgressBar() ? View.VISIBLE : View.GONE);
            
            // Set listener
            ((EventViewHolder)viewHolder).mLayout.setOnClickListener(event.getOnClickListener());

            // Hide the divider only if the item is the last one
            ((EventViewHolder)viewHolder).mDivider.setVisibility(indexEvent == mEvents.size() - 1 ? View.GONE : View.VISIBLE);
        }

        // Action
        if (viewHolder instanceof ActionViewHolder) {

            // Get action item
            final int               indexAction = position - mEvents.size() - mTitles.length;
            // Actions follow the events and both headers, so the index subtracts E and 2; with 3
            // events, position 5 gives 5 - 3 - 2 = 0.
            final MonitorActionItem action      = (MonitorActionItem)mActions.get(indexAction);

            // Set text
            ((ActionViewHolder)viewHolder).mTextView.setText(action.getText());

            // Set icon
            ((ActionViewHolder)viewHolder).mImageView.setImageDrawable(action.getDrawable());
            
            // Set listener
            ((ActionViewHolder)viewHolder).mLayout.setOnClickListener(action.getOnClickListener());
            
            // Set widget
            ((ActionViewHolder)viewHolder).mWidgetContainer.removeAllViews();
            // The container was just cleared because a recycled holder may still hold the widget
            // of the action it showed before; an action without a widget leaves it empty.
            if (action.getControlWidget() != null) {
            
                // An Android View can have only one parent, and addView throws if the widget is
                // still attached elsewhere, such as to a holder that bound this action earlier, so
                // it is detached first.
                if (action.getControlWidget().getParent() != null) {
                    ((ViewGroup)action.getControlWidget().getParent()).removeView(action.getControlWidget());
                }
                
                ((ActionViewHolder)viewHolder).mWidgetContainer.addView(action.getControlWidget());
            }

            // Hide the divider only if the item is the last one
            ((ActionViewHolder)viewHolder).mDivider.setVisibility(indexAction == mActions.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The two header rows are always counted, so the count is 2 even when both lists are
        // empty.
        return mEvents.size() + mActions.size() + mTitles.length;
    }
    
    @Override
    public int getItemViewType(final int position) { 
        // Positions 0 and E + 1 are headers, positions below E + 1 are events, and every later
        // position is an action; with no events, position 1 is the actions header and actions
        // begin at 2.
        return (position == 0 || position == mEvents.size() + 1) ? 0 : (position < mEvents.size() + 1) ? 1 : 2;
    }

    public void addEvent(final MonitorEventItem event) {
        Log.v("public void addEvent(event='", event, "')");
        mEvents.add(event);
        // The new event lands at the end of the events section, which moves the actions header and
        // every action down by one position.
        notifyDataSetChanged();
    }
    
    public void clearEvents() {
        Log.v("public void clearEvents()");
        // Only the events go; both headers and the actions remain, so the actions header moves to
        // position 1.
        mEvents.clear();
        notifyDataSetChanged();
    }
    
    public void addAction(final MonitorActionItem action) {
        Log.v("public void addAction(action='", action, "')");
        mActions.add(action);
        notifyDataSetChanged();
    }

    public void removeAction(final MonitorActionItem action) {
        Log.v("public void removeAction(action='", action, "')");
        // LinkedList.remove(Object) drops the first element equal to the argument and changes
        // nothing if none matches; the rows are refreshed either way.
        mActions.remove(action);
        notifyDataSetChanged();
    }
}
