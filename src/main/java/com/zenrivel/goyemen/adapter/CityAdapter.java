/*
 * Feeds a RecyclerView with one text row per city and narrows it by a case-insensitive substring
 * search. The constructor stores the same list as both the shown list and the full list. The
 * filter builds a new matching list from the full list, and publishResults swaps that in as the
 * shown list. Row positions and clicks follow the latest filtered list, while currentList keeps
 * returning the full one.
 */
package com.zenrivel.goyemen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.CityListResponse;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements Filterable {

    /**
     * Created lazily by getFilter and then reused, so every caller gets the same filter instance.
     */
    CityFilter filter;

    private OnItemClickListener listener;
    private List<CityListResponse.CityItem> items = new ArrayList<>();
    /**
     * Source for every filter pass; only the constructor assigns it, so filtering never shrinks
     * it.
     */
    private List<CityListResponse.CityItem> allItems = new ArrayList<>();

    public CityAdapter(Context context, List<CityListResponse.CityItem> items) {
        super();
        this.items = items;
        this.allItems = items;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CityListResponse.CityItem obj, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    }

    /**
     * position indexes the shown, possibly filtered, list, so the object passed to the listener
     * matches the tapped row.
     */
    private void notifyItemClick(int position, View v) {
        if (listener != null) {
            listener.onItemClick(v, items.get(position), position);
        }
    }

    /**
     * Returns the full unfiltered list, not what is on screen; after a search the two differ.
     */
    public List<CityListResponse.CityItem> currentList() {
        return allItems;
    }


    public class CityViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public View lyt_parent;

        public CityViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name_City);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_city, parent, false);
        viewHolder = new CityViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CityViewHolder) {
            CityViewHolder view = (CityViewHolder) holder;
            CityListResponse.CityItem p = items.get(position);
            view.name.setText(p.destinationName);

            // The lambda captures the position given to this bind; notifyDataSetChanged after
            // filtering rebinds every row, so the captured value follows the new list.
            view.lyt_parent.setOnClickListener(v -> notifyItemClick(position, v));
        }

    }


    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CityFilter();
        }
        return filter;

    }


    class CityFilter extends Filter {

        /**
         * Filter runs this on a background thread and hands its results to publishResults on the
         * UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query restores the full list instead of filtering.
            if (constraint != null && constraint.length() > 0) {
                // Upper-casing both the query and each name makes the match case-insensitive:
                // "ade" becomes "ADE" and matches a city named "Aden".
                constraint = constraint.toString().toUpperCase();

                List<CityListResponse.CityItem> filterList = new ArrayList<>();

                for (int i = 0; i < allItems.size(); i++) {

                    // contains is a substring test, so the query may match anywhere in the name;
                    // destinationName must be non-null for every item.
                    if (allItems.get(i).destinationName.toUpperCase().contains(constraint)) {

                        filterList.add(allItems.get(i));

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
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread; replacing the list before notifying makes RecyclerView
            // re-read getItemCount and rebind every row.
            items = (List<CityListResponse.CityItem>) results.values;
            notifyDataSetChanged();

        }

    }


}
