/*
 * Lays out trip seats as image buttons with number labels from row_seat. Each button is enabled or
 * disabled from the seat's status field. Taps on an enabled seat go to an optional listener along
 * with the seat and its position. The seat list is kept by reference and must be non-null.
 */
package com.zenrivel.goyemen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.SeatListResponse.SeatItem;

import java.util.ArrayList;
import java.util.List;

public class SeatAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener itemClickListener;
    /**
     * Package-private, and the constructor reassigns it, so the initial empty list is discarded.
     */
    List<SeatItem> seats = new ArrayList<>();



    public SeatAdapter2(Context context, List<SeatItem> seats) {
        this.seats = seats;
    }
    public class SeatViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageButton image;
        public TextView text_seat;
        public View lyt_parent;

        public SeatViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.img_seat);
            text_seat = v.findViewById(R.id.text_seat);
            lyt_parent = v.findViewById(R.id.lyt_parent);

        }
    }


    @Override
 public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_seat, parent, false);
        return new SeatViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SeatViewHolder) {
            SeatViewHolder view = (SeatViewHolder) holder;
            SeatItem o = seats.get(position);
            // Concatenating with an empty string turns v into text, so setText receives a
            // CharSequence whatever type v has.
            view.text_seat.setText(""+o.v);
            // status "1" marks a seat that cannot be picked
            if(o.s.equals("1")){
                view.image.setEnabled(false);
            }else {
                // Re-enabling is needed because a recycled holder may still be disabled from an
                // earlier seat, and the equals call above requires o.s to be non-null.
                view.image.setEnabled(true);
            }

            // A disabled button does not fire its click listener, so only seats that can be picked
            // reach the callback.
            view.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (itemClickListener == null) return;
                    itemClickListener.onItemClick(view, seats.get(position), position);
                }
            });

        }
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, SeatItem obj, int pos);
    }

}
