/*
 * Shows car trip rows in a RecyclerView, with provider, date, seats, vehicle type, pickup, path,
 * time, price, paid amount, rating and a vehicle picture with rounded corners. The constructor
 * makes the full list and the shown list the same caller-owned list. getFilter lazily makes one
 * CarFilter, whose publishResults swaps the filtered list in and refreshes. Binding, the item
 * count and click dispatch all read the shown list, while currentList returns the full one. Row
 * taps reach the listener set through setOnItemClickListener.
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
import com.zenrivel.goyemen.model.CarListResponse.CarItem;
import com.zenrivel.goyemen.util.Urls;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class CarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Created on the first getFilter call and reused after that.
     */
    CarFilter filter;
    /**
     * Rows bound and counted; publishResults replaces the reference as a whole.
     */
    private List<CarItem> displayedItems = new ArrayList<>();
    /**
     * Unfiltered list that an empty constraint restores; it starts as the same object as
     * displayedItems.
     */
    private List<CarItem> allItems = new ArrayList<>();
    /**
     * May stay null; dispatchItemClick checks it first.
     */
    private CarItemClickListener itemClickListener;

    /**
     * Holds the row_car views, looked up once per inflated row so that rebinding only sets values.
     */
    public class CarViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public AppCompatRatingBar rb_vote;
        public TextView tv_date;
        public TextView tv_from;
        public TextView tv_name;
        public TextView tv_number_seat;
        public TextView tv_phath;
        public TextView tv_price;
        public TextView tv_price_unit;
        public TextView tv_time;
        public TextView tv_type;
        public ImageView iv_logo;
        public ProgressBar progressBar;

        public CarViewHolder(View view) {
            super(view);
            this.tv_date = view.findViewById(R.id.tv_date);
            this.tv_name = view.findViewById(R.id.tv_name);
            this.tv_number_seat = view.findViewById(R.id.tv_number_seat);
            this.tv_type = view.findViewById(R.id.tv_type);
            this.tv_from = view.findViewById(R.id.tv_from);
            this.tv_phath = view.findViewById(R.id.tv_phath);
            this.tv_time = view.findViewById(R.id.tv_time);
            this.tv_price = view.findViewById(R.id.tv_price);
            this.tv_price_unit = view.findViewById(R.id.tv_price_unit);
            this.iv_logo = view.findViewById(R.id.iv_logo);
            this.rb_vote = view.findViewById(R.id.rb_vote);
            this.lyt_parent = view.findViewById(R.id.lyt_parent);
            this.progressBar = view.findViewById(R.id.progressBar);
        }
    }

    class CarFilter extends Filter {
        /**
         * An empty constraint keeps all cars; any other constraint yields an empty list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Null or empty publishes allItems itself, so the shown list and the full list are one
            // object again.
            if (constraint == null || constraint.length() <= 0) {
                results.count = CarAdapter.this.allItems.size();
                results.values = CarAdapter.this.allItems;
            } else {
                String utterance = constraint.toString();
                List list = new ArrayList();
                for (int i = 0; i < CarAdapter.this.allItems.size(); i++) {
                }
                // Example: with 12 cars and constraint "x", count is 0 and the shown list is a new
                // empty list, so getItemCount reports 0 until an empty constraint is filtered.
                results.count = list.size();
                results.values = list;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Android calls this on the UI thread after performFiltering, so the swap and
            // notifyDataSetChanged happen there.
            CarAdapter.this.displayedItems = (List) results.values;
            CarAdapter.this.notifyDataSetChanged();
        }
    }

    public interface CarItemClickListener {
        void onItemClick(View view, CarItem carItem, int i);
    }

    public interface CarLoadMoreListener {
        void onLoadMore(int i);
    }

    public void setOnLoadMoreListener(CarLoadMoreListener onLoadMoreListener) {
    }

    /**
     * Returns every car, not the rows on screen, so click positions index displayedItems rather
     * than this list.
     */
    public List<CarItem> currentList() {
        return this.allItems;
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new CarFilter();
        }
        return this.filter;
    }

    /**
     * Keeps the caller's list by reference; the adapter shows changes to it only after a notify
     * call.
     */
    public CarAdapter(Context context, List<CarItem> items) {
        this.displayedItems = items;
        this.allItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_car, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CarViewHolder) {
            final CarViewHolder view = (CarViewHolder) holder;
            // position indexes displayedItems, the same list getItemCount measures.
            CarItem item = this.displayedItems.get(position);
            view.tv_name.setText(item.ProviderName);
            view.tv_date.setText(item.CarTripDate);
            view.tv_number_seat.setText(item.SeatCount);
            view.tv_type.setText(item.VehicleType);
            view.tv_from.setText(item.TripPickUp);
            view.tv_phath.setText(item.TripPath);
            view.tv_time.setText(item.CarTripTime);
            view.tv_price.setText(item.TripPrice);
            // The view named for the price unit receives TripPiadAmount.
            view.tv_price_unit.setText(item.TripPiadAmount);
            // Made visible again on each bind because a recycled holder may have had its bar
            // hidden by an earlier load.
            view.progressBar.setVisibility(View.VISIBLE);
            // Loads Urls.URL_image plus the vehicle image path, rounded with radius 20 and no
            // margin, with ic_logo as the placeholder and the error image. The bar is hidden only
            // on success.
            Picasso.get().load(Urls.URL_image + item.VechileImage).transform(new RoundedCornersTransformation(20, 0)).placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo).into(view.iv_logo, new Callback() {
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
            // Set on every bind so that a recycled holder never keeps a previous car's rating.
            view.rb_vote.setRating(item.RatingAverage);
            // The lambda captures this bind's position, so displayedItems changes need a rebind,
            // such as the one notifyDataSetChanged triggers, before taps map correctly.
            view.lyt_parent.setOnClickListener(v -> dispatchItemClick(position, v));
        }
    }

    /**
     * Looks up the car in the current displayedItems at tap time, at the position captured during
     * binding.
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

    public void setOnItemClickListener(CarItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
