/*
 * Shows trip ratings in a RecyclerView. Each row, inflated from row_reat, gets the rater's name,
 * the date, the rating text and an avatar loaded with Picasso. A tap on a row goes to the listener
 * set through setOnItemClickListener, with the rating and its position. The list given to the
 * constructor is the same object that is displayed and that currentList returns, so changes to it
 * appear only after the caller notifies the adapter.
 */
package com.zenrivel.goyemen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.util.Urls;
import com.zenrivel.goyemen.model.CarTripDetailResponse;

import java.util.ArrayList;
import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied. Every position passed to the binding and click code indexes
     * straight into this list.
     */
    private ArrayList<CarTripDetailResponse.CarTripDetail.CarTripRating> items;
    private RatingItemClickListener itemClickListener;

    public static class RatingViewHolder extends RecyclerView.ViewHolder {
        public TextView name, date, content;
        public CircularImageView img;
        public View lyt_parent;
         public AppCompatRatingBar rb_vote;
        public RatingViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_name);
            date = v.findViewById(R.id.tv_date);
            content = v.findViewById(R.id.tv_contact);
            img = v.findViewById(R.id.iv_image);
            rb_vote = v.findViewById(R.id.rb_vote);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    public RatingAdapter(Context ctx, ArrayList<CarTripDetailResponse.CarTripDetail.CarTripRating> items) {
        this.items = items;
    }

    private void notifyItemClick(int pos, View v) {
        // With no listener registered, row taps do nothing.
        if (itemClickListener != null)
            itemClickListener.onItemClick(v, items.get(pos), pos);
    }

    // Returns the backing list of ratings.
    public List<CarTripDetailResponse.CarTripDetail.CarTripRating> currentList() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The guard skips binding for any holder type other than the one onCreateViewHolder
        // builds.
        if (holder instanceof RatingViewHolder) {
            RatingViewHolder view = (RatingViewHolder) holder;
            final CarTripDetailResponse.CarTripDetail.CarTripRating rating = items.get(position);
            view.name.setText(rating.UserName);
            view.date.setText(rating.RatingDate);
            // Rows with empty rating text hide the text view with GONE, so the row collapses
            // instead of keeping a blank line.
            if (!rating.RatingContent.isEmpty()) {
                view.content.setText(rating.RatingContent);
                // a recycled holder may have been hidden for an empty rating
                view.content.setVisibility(View.VISIBLE);
            } else {
                view.content.setVisibility(View.GONE);
            }
            // The image URL is Urls.URL_image with the user's image path appended. The logo
            // drawable shows while the image loads and stays if loading fails.
            com.squareup.picasso.Picasso.get().load(Urls.URL_image+rating.UserImage).placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo).into(view.img);

            // The click passes the position captured at bind time, which is then used to fetch the
            // rating from the list.
            view.lyt_parent.setOnClickListener(v -> notifyItemClick(position, v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the RecyclerView attach the row
        // itself and still apply the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reat, parent, false);
        return new RatingViewHolder(v);
    }

    public void setOnItemClickListener(final RatingItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnLoadMoreListener(RatingLoadMoreListener onLoadMoreListener) {
    }

    public interface RatingItemClickListener {
        void onItemClick(View view, CarTripDetailResponse.CarTripDetail.CarTripRating obj, int pos);
    }

    public interface RatingLoadMoreListener {
        void onLoadMore(int current_page);
    }

}
