/*
 * Renders subscribed offer packages as rows inflated from row_packeg_active, and sets only the
 * package name on each row. The adapter keeps the caller's list and reads it on every bind and
 * every click, so the list must be non-null. Two listener slots share one callback interface. Taps
 * on the row area or its event button go to the item listener, and taps on the delete button go to
 * the delete listener. Either slot may be left unset, and taps on its views are then ignored.
 */
package com.zenrivel.goyemen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.SubsOffersResponse;

import java.util.ArrayList;

public class ActivePackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives taps from both the row area and the event button.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Set through setOnItemClickListenerd and fired only by the delete button.
     */
    private OnItemClickListener deleteClickListener;

    /**
     * Held by reference as passed to the constructor, so after changing it the caller must notify
     * the adapter before rows update.
     */
    private ArrayList<SubsOffersResponse.SubsOffersData.SubsOfferPackage> packages ;

    public ActivePackageAdapter(Context context, ArrayList<SubsOffersResponse.SubsOffersData.SubsOfferPackage> packages) {
        this.packages = packages;
    }

    public class ActiveViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public TextView tv_date;
        public View ll_event;
        public ImageButton btn_event;
        public ImageButton btn_delete;


        public ActiveViewHolder(View v) {
            super(v);
            ll_event = v.findViewById(R.id.ll_event);
            tv_title = v.findViewById(R.id.tv_title);
            tv_date = v.findViewById(R.id.tv_date);
            btn_event = v.findViewById(R.id.btn_event);
            btn_delete = v.findViewById(R.id.btn_delete);


        }
    }


    @Override
 public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_packeg_active, parent, false);
        RecyclerView.ViewHolder vh = new ActiveViewHolder(v);

        return vh;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size directly, so an empty list shows no rows.
        return packages.size();
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever builds ActiveViewHolder, so this check always passes here.
        if (holder instanceof ActiveViewHolder) {
            ActiveViewHolder view = (ActiveViewHolder) holder;
            view.tv_title.setText(packages.get(position).PackageName);


            // Each listener captures the position bound here and looks up the package at that
            // index only when tapped.
            view.ll_event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, packages.get(position), position);
                    }
                }
            });

            view.btn_event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, packages.get(position), position);
                    }
                }
            });

            // Delete taps pass the same view, package and position as item taps, but to the
            // separate delete slot.
            view.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (deleteClickListener != null) {
                        deleteClickListener.onItemClick(view, packages.get(position), position);
                    }
                }
            });

        }
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Although it uses the same OnItemClickListener type, the listener stored here is called only
     * for delete-button taps.
     */
    public void setOnItemClickListenerd(final OnItemClickListener onItemClickListener) {
        this.deleteClickListener = onItemClickListener;
    }
    /**
     * pos is the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, SubsOffersResponse.SubsOffersData.SubsOfferPackage obj, int pos);
    }
}
