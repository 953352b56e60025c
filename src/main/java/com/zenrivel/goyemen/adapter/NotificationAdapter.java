/*
 * Shows notification items in a RecyclerView, one row per item, with title, date, content, sender
 * and a remote icon. The adapter keeps two list references: allItems is what the filter reads, and
 * displayedItems is what rows and the item count come from. getFilter returns one
 * NotificationFilter, which builds a new list in the background and then swaps it into
 * displayedItems and redraws. Until a filter runs, both references point at the list the
 * constructor received, so changes the caller makes to that list show up here.
 */
package com.zenrivel.goyemen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.NotificationResponse;
import com.zenrivel.goyemen.util.Urls;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private OnItemClickListener itemClickListener;

    /**
     * Backs getItemCount and onBindViewHolder, and publishResults replaces it wholesale, so a
     * position always indexes this list rather than allItems.
     */
    private List<NotificationResponse.NotificationItem> displayedItems = new ArrayList<>();
    NotificationAdapter.NotificationFilter filter;
    /**
     * Not reassigned after construction, so each filter pass starts from the full list.
     */
    private List<NotificationResponse.NotificationItem> allItems = new ArrayList<>();

    /**
     * The context is not kept, and both fields receive the same list object.
     */
    public NotificationAdapter(Context context, List<NotificationResponse.NotificationItem> items) {
        this.displayedItems = items;
        this.allItems = items;
    }

    /**
     * Returns the unfiltered list, which may hold more items than are shown.
     */
    public List<NotificationResponse.NotificationItem> currentList(){
        return allItems;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused for later calls.
        if (filter == null) {
            filter = new NotificationAdapter.NotificationFilter();
        }
        return filter;
    }

    class NotificationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns allItems itself. Otherwise any item whose
            // Idopration equals the constraint is left out, and the rest keep their order: with
            // Idopration values a, b, a and constraint a, only the b item remains.
            if (constraint != null && constraint.length() > 0) {
                // The String form lets equals compare by content against a String field, which a
                // non-String CharSequence would not match.
                constraint = constraint.toString();
                NotificationResponse.NotificationItem filterItem;
                List<NotificationResponse.NotificationItem> filterList = new ArrayList<NotificationResponse.NotificationItem>();

                for (int i = 0; i < allItems.size(); i++) {
                    filterItem = allItems.get(i);

                    if (allItems.get(i).Idopration.equals(constraint)) {
                        filterList.remove(filterItem);
                    }else{
                        filterList.add(filterItem);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = allItems.size();
                results.values = allItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after performFiltering; the cast holds because both branches
            // store a List of items in values.
            displayedItems = (List<NotificationResponse.NotificationItem>) results.values;

            // A full refresh is used because the new list may differ from the old one in size and
            // order.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotificationViewHolder) {

            NotificationViewHolder viewHolder = (NotificationAdapter.NotificationViewHolder) holder;
            NotificationResponse.NotificationItem p = displayedItems.get(position);
            viewHolder.tv_title.setText(p.NotiffcationTitle);
            viewHolder.tv_date.setText(p.DateTime);
            viewHolder.tv_contact.setText(p.NotiffcationConent);
            viewHolder.tv_from.setText(p.NotiffcationSender);
            // The icon path is appended to the image base URL, and the logo shows while the image
            // loads and when the load fails.
            Picasso.get().load(Urls.URL_image + p.NotiffcationIcon).placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo).into(viewHolder.iv_image);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notfication, parent, false);
        return new NotificationViewHolder(v);


    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title, tv_date, tv_contact,tv_from;
        public ImageView iv_image;
        public View lyt_parent;

        public NotificationViewHolder(View v) {
            super(v);

            tv_title = v.findViewById(R.id.tv_title);
            tv_date = v.findViewById(R.id.tv_date);
            tv_contact = v.findViewById(R.id.tv_contact);
            tv_from =  v.findViewById(R.id.tv_from);
            iv_image = v.findViewById(R.id.iv_image);
            lyt_parent = v.findViewById(R.id.lyt_parent);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, NotificationResponse obj, int pos);
    }


    public void setOnItemClickListener(final NotificationAdapter.OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }
}
