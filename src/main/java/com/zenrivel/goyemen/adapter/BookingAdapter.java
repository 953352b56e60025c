/*
 * Shows booking rows in a RecyclerView, each with provider name, trip, status, date and time, and
 * a provider logo loaded by Picasso, and can narrow the rows by provider id. The constructor
 * points both the full list and the shown list at the caller's list. getFilter lazily makes one
 * BookingFilter: its performFiltering builds a new list, and its publishResults swaps that list in
 * and calls notifyDataSetChanged. Binding, item count and clicks all read the shown list, while
 * currentList returns the full one. Clicks on the row or on its go button reach the single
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
import com.zenrivel.goyemen.model.BookingListResponse.BookingItem;
import com.zenrivel.goyemen.util.Urls;

import java.util.ArrayList;
import java.util.List;

public class BookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Created on the first getFilter call and reused after that, so every filter request goes
     * through one instance.
     */
    BookingFilter filter;
    /**
     * Rows that are bound and counted; publishResults replaces this reference as a whole and never
     * edits it in place.
     */
    private List<BookingItem> displayedItems = new ArrayList<>();
    /**
     * Unfiltered source that every filter pass reads; it starts as the same list object as
     * displayedItems.
     */
    private List<BookingItem> allItems = new ArrayList<>();
    /**
     * May stay null; both click paths check it before dispatching.
     */
    private BookingItemClickListener itemClickListener;

    /**
     * Holds the row's views, looked up once per inflated row_booking layout so binding does not
     * repeat findViewById.
     */
    public class BookingViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public TextView tv_date;
        public TextView tv_loc;
        public TextView tv_name_prvider;
        public TextView tv_status;
        public ImageView iv_logo;
        public ImageButton btn_go;
        public ProgressBar progressBar;

        public BookingViewHolder(View view) {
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

    class BookingFilter extends Filter {
        /**
         * Drops the items whose provider id equals the constraint; an empty constraint keeps all items.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint publishes allItems itself, so the shown list becomes the
            // same object as the full list again.
            if (constraint == null || constraint.length() <= 0) {
                results.count = BookingAdapter.this.allItems.size();
                results.values = BookingAdapter.this.allItems;
            } else {
                String providerId = constraint.toString();
                // Example: provider ids [7, 3, 7] with constraint "7" give a list holding only the
                // item with id 3, with count 1.
                List list = new ArrayList();
                for (int i = 0; i < BookingAdapter.this.allItems.size(); i++) {
                    BookingItem item = BookingAdapter.this.allItems.get(i);
                    // Each item's provider_id must be non-null because equals is called on it; the
                    // match is exact, case-sensitive string equality.
                    if (BookingAdapter.this.allItems.get(i).provider_id.equals(providerId)) {
                        // list only ever receives non-matching items, so this remove finds nothing
                        // and the matching item is simply left out.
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
            // Android runs this on the UI thread after performFiltering, so the list swap and the
            // refresh happen where RecyclerView expects them.
            BookingAdapter.this.displayedItems = (List) results.values;
            BookingAdapter.this.notifyDataSetChanged();
        }
    }

    public interface BookingItemClickListener {
        void onItemClick(View view, BookingItem bookingItem, int position);
    }

    public interface BookingLoadMoreListener {
        void onLoadMore(int currentPage);
    }

    public void setOnLoadMoreListener(BookingLoadMoreListener onLoadMoreListener) {
    }

    /**
     * Returns the unfiltered list, not what is on screen, so once a filter is active, click
     * positions may not index into it.
     */
    public List<BookingItem> currentList() {
        return this.allItems;
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new BookingFilter();
        }
        return this.filter;
    }

    /**
     * The caller's list is kept by reference, so later changes to it appear here only after a
     * notify call on the adapter.
     */
    public BookingAdapter(Context context, List<BookingItem> items) {
        this.displayedItems = items;
        this.allItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_booking, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookingViewHolder) {
            final BookingViewHolder view = (BookingViewHolder) holder;
            // position indexes displayedItems, the same list getItemCount measures, so the two
            // agree.
            final BookingItem item = this.displayedItems.get(position);
            view.tv_name_prvider.setText(item.ProviderName);
            view.tv_loc.setText(item.TripName);
            view.tv_status.setText(item.Bookeingstatus);
            view.tv_date.setText(item.BookingDate + " " + item.BookingTime);
            // Made visible on every bind because a recycled holder may still carry a bar hidden
            // for an earlier row.
            view.progressBar.setVisibility(View.VISIBLE);
            // The URL is Urls.URL_image followed by the item's logo path, and ic_logo shows while
            // loading and on failure. onSuccess hides the bar, and onError does nothing.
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
            // Both listeners capture this bind's position, so the row must be bound again, as
            // notifyDataSetChanged does, whenever displayedItems changes.
            view.lyt_parent.setOnClickListener(v -> dispatchItemClick(position, v));
            // Reports the same item and position as a row click, but passes the button as the
            // view.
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
     * Looks the item up at click time in the current displayedItems, using the position captured
     * at bind.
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

    public void setOnItemClickListener(BookingItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
