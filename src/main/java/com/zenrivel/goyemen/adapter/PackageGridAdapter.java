/*
 * Shows service packages as a grid of tinted buttons inflated from item_grid_image, and labels
 * each button with a package name. The background and text colours are color resource ids given at
 * construction. They are resolved through the stored context on every bind. A tap on a button
 * reports its package and position to an optional item listener.
 */
package com.zenrivel.goyemen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.ServiceListResponse;

import java.util.ArrayList;

public class PackageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this initial empty list with its argument, which must be non-null.
     */
    private ArrayList<ServiceListResponse.ServiceItem.ServicePackage> packages = new ArrayList<>();

    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * A color resource id rather than a packed ARGB value, because it is passed to
     * Context.getColor.
     */
    private int backgroundColor;
    /**
     * Also a color resource id, resolved the same way as backgroundColor.
     */
    private int textColor;
    /**
     * Needed at bind time to resolve the two color ids.
     */
    private Context context;

    public PackageGridAdapter(Context context, ArrayList<ServiceListResponse.ServiceItem.ServicePackage> packages, int backgroundColor, int textColor) {
        this.packages = packages;
        this.backgroundColor=backgroundColor;
        this.textColor=textColor;
        this.context = context;
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        public AppCompatButton image;

        public GridViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.btn);

        }
    }

    @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
        RecyclerView.ViewHolder vh = new GridViewHolder(v);

        return vh;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * Silences lint's API-level warning for Context.getColor(int), which requires API 23.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridViewHolder) {
            GridViewHolder view = (GridViewHolder) holder;
            // ColorStateList.valueOf applies one tint to every button state, so pressed and normal
            // buttons share the same colour.
            view.image.setBackgroundTintList(ColorStateList.valueOf(context.getColor(backgroundColor)));
            view.image.setText(packages.get(position).PackageName);
            view.image.setTextColor(context.getColor(textColor));

            view.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                        // Taps are dropped while no listener is set.
                        if (itemClickListener == null) return;
                        itemClickListener.onItemClick(view,  packages.get(position), position);
                    }
            });



        }
    }


    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int currentPage);
    }
    public interface OnItemClickListener {
        void onItemClick(View view, ServiceListResponse.ServiceItem.ServicePackage obj, int pos);
    }
}
