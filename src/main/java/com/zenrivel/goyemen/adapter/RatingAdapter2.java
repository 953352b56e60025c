/*
 * Displays trip ratings as rows from row_reat, each with the user name, the date, an optional
 * comment and a remote avatar. Picasso fetches the avatar from a base URL joined with the user's
 * image path. Row taps go through notifyItemClicked to an optional listener, which receives the
 * rating at the tapped position. currentList returns the adapter's own list rather than a copy.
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
import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.util.Urls;
import com.zenrivel.goyemen.model.BusTripDetailResponse;

import java.util.ArrayList;
import java.util.List;

public class RatingAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned from the constructor and never copied, and currentList returns this same object.
     */
    private ArrayList<BusTripDetailResponse.BusTripDetail.BusTripRating> items;

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, BusTripDetailResponse.BusTripDetail.BusTripRating obj, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int currentPage);
    }

    public RatingAdapter2(Context context, ArrayList<BusTripDetailResponse.BusTripDetail.BusTripRating> ratings) {
        items = ratings;
    }
    /**
     * Declared static, so holders keep no reference to the adapter and only cache view lookups.
     */
    public static class RatingViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView dateView;
        public TextView contentView;
        public CircularImageView img;
        public AppCompatRatingBar rb_vote;
        public View lyt_parent;

        public RatingViewHolder(View v) {
            super(v);
            nameView  = v.findViewById(R.id.tv_name);
            dateView = v.findViewById(R.id.tv_date);
            contentView = v.findViewById(R.id.tv_contact);
            img = v.findViewById(R.id.iv_image);
            rb_vote = v.findViewById(R.id.rb_vote);
            lyt_parent = v.findViewById(R.id.lyt_parent);

        }
    }


    @Override
 public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reat, parent, false);
        return new RatingViewHolder(v);
    }
    /**
     * Returns the live backing list, so edits made through it change what getItemCount and
     * onBindViewHolder see after a notify.
     */
    public List<BusTripDetailResponse.BusTripDetail.BusTripRating> currentList(){
        return items ;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RatingViewHolder) {
            RatingViewHolder view = (RatingViewHolder) holder;
            BusTripDetailResponse.BusTripDetail.BusTripRating o = items.get(position);
            view.nameView.setText(o.UserName);
            view.dateView.setText(o.RatingDate);
            // RatingContent must be non-null, and an empty string hides the comment view instead
            // of showing a blank line.
            if(!o.RatingContent.isEmpty()){
                view.contentView.setText(o.RatingContent);
                // a recycled holder may have been hidden for an empty rating
                view.contentView.setVisibility(View.VISIBLE);
            }else {
                // GONE also removes the space the view took, so rows without a comment collapse.
                view. contentView.setVisibility(View.GONE);
            }
            // Picasso shows ic_logo until the load finishes and keeps it if the load fails.
            Picasso.get().load(Urls.URL_image+o.UserImage)
                    .placeholder(R.drawable.ic_logo)
                    .error(R.drawable.ic_logo)
                    .into(view.img);
            // The lambda captures the bound position, and notifyItemClicked reads the list entry
            // at that index when the row is tapped.
            view.lyt_parent.setOnClickListener( view1 -> notifyItemClicked(position, view1));
        }

    }

    /**
     * Keeps the null check in one place, so taps do nothing while no listener is set.
     */
    private void notifyItemClicked(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, items.get(position), position);
        }
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    }

}
