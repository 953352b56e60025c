/*
 * Shows car items as booking rows in a RecyclerView, using the row_booking layout with provider,
 * trip name, status, booking date and time, and the vehicle picture with rounded corners. The
 * constructor makes the full list and the shown list the same caller-owned list. getFilter lazily
 * makes one CarBookingFilter, which builds a list without the items of one car trip id; its
 * publishResults swaps that list in and refreshes. Binding, counting and clicks read the shown
 * list, while currentList returns the full list. Taps on the row or its go button reach the one
 * listener set by setOnItemClickListener.
 */
package com.zenrivel.goyemen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.CarListResponse.CarItem;
import com.zenrivel.goyemen.util.Urls;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class CarBookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Created on the first getFilter call and reused after that.
     */
    CarBookingFilter filter;
    /**
     * Rows bound and counted; publishResults replaces the reference rather than editing the list.
     */
    private List<CarItem> displayedItems = new ArrayList<>();
    /**
     * Unfiltered source read by every filter pass; it starts as the same object as displayedItems.
     */
    private List<CarItem> allItems = new ArrayList<>();
    /**
     * May stay null; both click paths check it before calling.
     */
    private CarBookingItemClickListener itemClickListener;

    /**
     * Holds the row_booking views, looked up once per inflated row.
     */
    public class CarBookingViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public TextView tv_date;
        public TextView tv_loc;
        public TextView tv_name_prvider;
        public TextView tv_status;
        public ImageView iv_logo;
        public ImageButton btn_go;
        public ProgressBar progressBar;

        public CarBookingViewHolder(View view) {
            super(view);
            this.tv_name_prvider = view.findViewById(R.id.tv_name_provider);
            this.tv_date = view.findViewById(R.id.tv_date);
            this.tv_loc = view.findViewById(R.id.tv_loc);
            this.tv_status = view.findViewById(R.id.tv_status);
            this.iv_logo = view.findViewById(R.id.iv_logo_prov);
            this.lyt_parent = view.findViewById(R.id.lyt_parent);
            this.btn_go = view.findViewById(R.id.btn_go);
            this.progressBar = view.findViewById(R.id.progressBar);
        }
    }

    class CarBookingFilter extends Filter {
        /**
         * Drops the bookings whose car trip id equals the constraint; an empty constraint keeps all bookings.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Null or empty publishes allItems itself, so the shown list and the full list become
            // one object again.
            if (constraint == null || constraint.length() <= 0) {
                results.count = CarBookingAdapter.this.allItems.size();
                results.values = CarBookingAdapter.this.allItems;
            } else {
                String utterance = constraint.toString();
                // Example: tripcar_id values [4, 9, 4] with constraint "4" leave only the item
                // with id 9, with count 1.
                List list = new ArrayList();
                for (int i = 0; i < CarBookingAdapter.this.allItems.size(); i++) {
                    CarItem booking = CarBookingAdapter.this.allItems.get(i);
                    // Each tripcar_id must be non-null because equals is called on it; the
                    // comparison is exact string equality.
                    if (CarBookingAdapter.this.allItems.get(i).tripcar_id.equals(utterance)) {
                        // list only ever receives non-matching items, so this remove finds nothing
                        // and a matching item is simply not added.
                        list.remove(booking);
                    } else {
                        list.add(booking);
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
            // notifying happen there.
            CarBookingAdapter.this.displayedItems = (List) results.values;
            CarBookingAdapter.this.notifyDataSetChanged();
        }
    }

    public interface CarBookingItemClickListener {
        void onItemClick(View view, CarItem carItem, int i);
    }

    public interface CarBookingLoadMoreListener {
        void onLoadMore(int i);
    }

    public void setOnLoadMoreListener(CarBookingLoadMoreListener onLoadMoreListener) {
    }

    /**
     * Returns the unfiltered list; click positions refer to displayedItems, which may differ once
     * a filter is applied.
     */
    public List<CarItem> currentList() {
        return this.allItems;
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new CarBookingFilter();
        }
        return this.filter;
    }

    /**
     * Keeps the caller's list by reference; changes to it show only after a notify call.
     */
    public CarBookingAdapter(Context context, List<CarItem> items) {
        this.displayedItems = items;
        this.allItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarBookingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_booking, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CarBookingViewHolder) {
            final CarBookingViewHolder view = (CarBookingViewHolder) holder;
            // position indexes displayedItems, the same list getItemCount measures.
            final CarItem item = this.displayedItems.get(position);
            view.tv_name_prvider.setText(item.ProviderName);
            view.tv_loc.setText(item.TripName);
            view.tv_status.setText(item.Bookeingstatus);
            // Date and time are joined with a single space into one line.
            view.tv_date.setText(item.BookingDate + " " + item.BookingTime);
            // Shown again on each bind because a recycled holder may have had its bar hidden by an
            // earlier load.
            view.progressBar.setVisibility(View.VISIBLE);
            // Loads Urls.URL_image plus the vehicle image path, rounded with radius 20 and no
            // margin, with ic_logo as the placeholder and the error image. Only success hides the
            // bar.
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
            // Both listeners capture this bind's position, so a change to displayedItems needs a
            // rebind before taps report the right item.
            view.lyt_parent.setOnClickListener(v -> dispatchItemClick(position, v));
            // Gives the same item and position as a row tap, but passes the button as the view.
            view.btn_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, displayedItems.get(position), position);
                    }
                }
            });
        }
    }

    /**
     * Reads the item from the current displayedItems when the tap happens, at the position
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

    public void setOnItemClickListener(CarBookingItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
