/*
 * Shows bus trip rows in a RecyclerView, with provider, seats, vehicle type, date, origin and
 * destination with their times, a computed duration, the price, a rating and a provider logo. The
 * constructor makes the full list and the shown list the same caller-owned list. getFilter lazily
 * creates one BusFilter: performFiltering builds a list without the trips of one provider id, and
 * publishResults swaps it in and refreshes. onBindViewHolder, getItemCount and click dispatch all
 * index the shown list, while currentList hands back the full list. A row tap reaches the one
 * listener registered through setOnItemClickListener.
 */
package com.zenrivel.goyemen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.TripListResponse.TripItem;
import com.zenrivel.goyemen.util.TimeCalculator;
import com.zenrivel.goyemen.util.Urls;

import java.util.ArrayList;
import java.util.List;

public class BusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Created on the first getFilter call and reused after that.
     */
    BusFilter filter;
    /**
     * Rows bound and counted; publishResults replaces the reference rather than editing the list.
     */
    private List<TripItem> displayedItems = new ArrayList<>();
    /**
     * Unfiltered source read by every filter pass; it starts as the same object as displayedItems.
     */
    private List<TripItem> allItems = new ArrayList<>();
    /**
     * May stay null; dispatchItemClick checks it first.
     */
    private BusItemClickListener itemClickListener;

    /**
     * Holds the row_bus views, looked up once per inflated row so that rebinding only sets values.
     */
    public class BusViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public AppCompatRatingBar rb_vote;
        public TextView tv_date;
        public TextView tv_from_city;
        public TextView tv_from_time;
        public TextView tv_name;
        public TextView tv_number_seat;
        public TextView tv_price;
        public TextView tv_time;
        public TextView tv_to_city;
        public TextView tv_to_time;
        public TextView tv_type;
        public ImageView iv_logo;
        public ProgressBar progressBar;

        public BusViewHolder(View view) {
            super(view);
            this.tv_name = view.findViewById(R.id.tv_name);
            this.tv_number_seat = view.findViewById(R.id.tv_number_seat);
            this.tv_type = view.findViewById(R.id.tv_type);
            this.tv_date = view.findViewById(R.id.tv_date);
            this.tv_from_city = view.findViewById(R.id.tv_from_city);
            this.tv_from_time = view.findViewById(R.id.tv_from_time);
            this.tv_to_city = view.findViewById(R.id.tv_to_city);
            this.tv_to_time = view.findViewById(R.id.tv_to_time);
            this.tv_time = view.findViewById(R.id.tv_time);
            this.tv_price = view.findViewById(R.id.tv_price);
            this.iv_logo = view.findViewById(R.id.iv_logo);
            this.rb_vote = view.findViewById(R.id.rb_vote);
            this.lyt_parent = view.findViewById(R.id.lyt_parent);
            this.progressBar = view.findViewById(R.id.progressBar);
        }
    }

    class BusFilter extends Filter {
        /**
         * Drops the trips whose provider id equals the constraint; an empty constraint keeps all trips.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint publishes allItems itself, so the shown list and the full
            // list become one object again.
            if (constraint == null || constraint.length() <= 0) {
                results.count = BusAdapter.this.allItems.size();
                results.values = BusAdapter.this.allItems;
            } else {
                String providerId = constraint.toString();
                // Example: trips with provider ids [2, 5, 2] and constraint "2" leave just the
                // trip from provider 5, with count 1.
                List list = new ArrayList();
                for (int i = 0; i < BusAdapter.this.allItems.size(); i++) {
                    TripItem item = BusAdapter.this.allItems.get(i);
                    // provider_id must be non-null on every trip, because equals is called on it;
                    // matching is exact string equality.
                    if (BusAdapter.this.allItems.get(i).provider_id.equals(providerId)) {
                        // list only ever receives non-matching trips, so this remove finds
                        // nothing, and a matching trip is just skipped.
                        list.remove(item);
                    } else {
                        list.add(item);
                    }
                }
                results.count = list.size();
                results.values = list;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Android calls this on the UI thread after performFiltering, so swapping the list and
            // notifying happen together on that thread.
            BusAdapter.this.displayedItems = (List) results.values;
            BusAdapter.this.notifyDataSetChanged();
        }
    }

    public interface BusItemClickListener {
        void onItemClick(View view, TripItem tripItem, int position);
    }

    public interface BusLoadMoreListener {
        void onLoadMore(int currentPage);
    }

    public void setOnLoadMoreListener(BusLoadMoreListener onLoadMoreListener) {
    }

    /**
     * Gives the full list, not the filtered rows, so positions from a click refer to
     * displayedItems and may not match this list.
     */
    public List<TripItem> currentList() {
        return this.allItems;
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new BusFilter();
        }
        return this.filter;
    }

    /**
     * Keeps the caller's list by reference; edits to it reach the screen only after a notify call.
     */
    public BusAdapter(Context context, List<TripItem> items) {
        this.displayedItems = items;
        this.allItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bus, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BusViewHolder) {
            final BusViewHolder view = (BusViewHolder) holder;
            // position indexes displayedItems, the list getItemCount measures.
            TripItem item = this.displayedItems.get(position);
            view.tv_name.setText(item.ProviderName);
            view.tv_number_seat.setText(item.availble_seat);
            view.tv_type.setText(item.VehicleType);
            view.tv_date.setText(item.Tripdate);
            view.tv_from_city.setText(item.TripFrom);
            view.tv_from_time.setText(item.StartTime);
            view.tv_to_city.setText(item.TripTo);
            view.tv_to_time.setText(item.EndTime);
            // A new TimeCalculator on each bind turns StartTime and EndTime into the text shown as
            // the trip duration.
            view.tv_time.setText(new TimeCalculator().Calculate_the_time_between_two_times(item.StartTime, item.EndTime));
            view.tv_price.setText(item.TripPrice);
            // Shown again on each bind because a recycled holder may have had its bar hidden by an
            // earlier load.
            view.progressBar.setVisibility(View.VISIBLE);
            // Loads Urls.URL_image plus the provider logo path, with ic_logo as the placeholder
            // and the error image. Only a successful load hides the bar.
            Picasso.get().load(Urls.URL_image + item.ProviderLogo).placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo).into(view.iv_logo, new Callback() {
                @Override
                public void onSuccess() {
                    if (view.progressBar != null) {
                        view.progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
            // Set on every bind, 0 included, since holders are recycled.
            view.rb_vote.setRating(item.RatingAverage);
            // The lambda keeps this bind's position, so any change to displayedItems must be
            // followed by a rebind, such as the one notifyDataSetChanged triggers.
            view.lyt_parent.setOnClickListener(v -> dispatchItemClick(position, v));
        }
    }

    /**
     * Reads the trip from the current displayedItems when the tap happens, at the position
     * captured during binding.
     */
    private void dispatchItemClick(int position, View v) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(v, this.displayedItems.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return this.displayedItems.size();
    }

    public void setOnItemClickListener(BusItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
