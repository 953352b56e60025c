/*
 * Lists service packages as rows from row_packeg, and each row shows the package name and a price
 * line. A tap on the row area or on its event button sends the same package and position to one
 * optional listener. The list is kept by reference and must be non-null.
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
import com.zenrivel.goyemen.model.ServiceListResponse;

import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every bind and every tap without being copied, so changes made elsewhere need an
     * adapter notify.
     */
    private List<ServiceListResponse.ServiceItem.ServicePackage> packages ;

    private OnItemClickListener itemClickListener;

    public PackageAdapter(Context context, List<ServiceListResponse.ServiceItem.ServicePackage> packages) {
            this.packages = packages;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, ServiceListResponse.ServiceItem.ServicePackage obj, int pos);
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_title;
        public TextView tv_date;
        public View ll_event;
        public ImageButton btn_event;

        public PackageViewHolder(View v) {
            super(v);
            ll_event = v.findViewById(R.id.ll_event);
            tv_title = v.findViewById(R.id.tv_title);
            tv_date = v.findViewById(R.id.tv_date);
            btn_event = v.findViewById(R.id.btn_event);

        }
    }


    @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_packeg, parent, false);
        RecyclerView.ViewHolder vh = new PackageViewHolder(v);

        return vh;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PackageViewHolder) {
            PackageViewHolder view = (PackageViewHolder) holder;

            view.tv_title.setText(packages.get(position).PackageName);
            // Builds the price line by putting an Arabic label before Price and a currency word
            // after it, so a Price of 500 yields "السعر: 500 ريال".
            view.tv_date.setText("السعر: " + packages.get(position).Price + " ريال");

            // The listeners look up the package at the bound position when tapped; they do not
            // hold the item itself.
            view.ll_event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, packages.get(position), position);
                    }
                }
            });

            // Fires the same callback as the row area, so callers get identical arguments apart
            // from the tapped view.
            view.btn_event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, packages.get(position), position);
                    }
                }
            });

        }
    }

    /**
     * A replaced listener also applies to rows already bound, because the click handlers read this
     * field at tap time.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

}
