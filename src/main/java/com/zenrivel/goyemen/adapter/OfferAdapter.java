/*
 * Lists offers in a RecyclerView with a title, note and remote image, and adds a title search and
 * a row click callback. allItems holds the full list, while displayedItems is what rows, the count
 * and clicks read from. OfferFilter builds a new displayedItems off the main thread, and
 * publishResults swaps it in and redraws. The fullLayout value given at construction picks the row
 * layout for every holder.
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

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.OffersResponse;
import com.zenrivel.goyemen.util.Urls;

import java.util.ArrayList;
import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private OnItemClickListener itemClickListener;
    OfferAdapter.OfferFilter filter;
    private List<OffersResponse.OfferItem> displayedItems = new ArrayList<>();
    private List<OffersResponse.OfferItem> allItems = new ArrayList<>();
    /**
     * Read in onCreateViewHolder: 1 selects row_offers_full, and any other value selects
     * row_offers.
     */
    private int fullLayout;
    public OfferAdapter(Context context, List<OffersResponse.OfferItem> items,int fullLayout) {
        this.displayedItems = items;
        // Both fields share the caller's list until a filter replaces displayedItems.
        this.allItems = items;
        this.fullLayout=fullLayout;

    }

    public List<OffersResponse.OfferItem> currentList(){
        return allItems;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new OfferAdapter.OfferFilter();
        }
        return filter;
    }

    class OfferFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns allItems itself, which undoes an earlier search.
            if (constraint != null && constraint.length() > 0) {
                // Upper-casing both the query and each title makes the match ignore case: query
                // sale becomes SALE and title Big Sale becomes BIG SALE, which contains it, so
                // that item is kept.
                constraint = constraint.toString().toUpperCase();
                List<OffersResponse.OfferItem> filterList = new ArrayList<>();

                for (int i = 0; i < allItems.size(); i++) {
                    if (((allItems.get(i).AdvertTitle.toUpperCase()).contains(constraint))) {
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
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the main thread; both branches of performFiltering store a List of items,
            // so the cast holds.
            displayedItems = (List<OffersResponse.OfferItem>) results.values;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OfferViewHolder) {
            OfferViewHolder viewHolder = (OfferViewHolder) holder;
            OffersResponse.OfferItem p = displayedItems.get(position);
            viewHolder.tit.setText(p.AdvertTitle);
            viewHolder.des.setText(p.AdvertNote);
            // Shown on every bind because a recycled holder may have hidden it for an earlier row,
            // and only a successful image load hides it again.
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            // The image path is appended to the base URL, and the logo shows while loading and on
            // failure; onError leaves the progress bar as it is.
            Picasso.get().load(Urls.URL_image+p.AdvertImage).placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo).into(viewHolder.img, new Callback() {
                @Override
                public void onSuccess() {
                    if (viewHolder.progressBar != null) {
                        viewHolder.progressBar .setVisibility(View.GONE);
                    }
                }
                @Override
                public void onError(Exception e) {

                }

            });
            // The lambda captures the position at bind time, and dispatchItemClick uses it to look
            // up the item in displayedItems.
            viewHolder.lyt_parent.setOnClickListener(v -> dispatchItemClick(position, v));

        }
    }

    private void dispatchItemClick(int position , View v) {
        // Clicks are ignored until a listener has been set.
        if (itemClickListener != null)
            itemClickListener.onItemClick(v, displayedItems.get(position), position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (fullLayout == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offers_full, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offers, parent, false);
        }

        return new OfferViewHolder(v);

    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        public TextView tit, des;
        public ImageView img;
        public View lyt_parent;
        public ProgressBar progressBar;
        public OfferViewHolder(View itemView) {
            super(itemView);

            tit = itemView.findViewById(R.id.tv_title);
            des = itemView.findViewById(R.id.tv_details);
            img = itemView.findViewById(R.id.iv_image);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, OffersResponse.OfferItem obj, int pos);
    }


    public void setOnItemClickListener(final OfferAdapter.OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }


    public void setOnLoadMoreListener(OfferAdapter.OnLoadMoreListener onLoadMoreListener) {
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }
}
