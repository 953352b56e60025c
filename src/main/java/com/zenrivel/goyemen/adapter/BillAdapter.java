/*
 * Binds a list of bill items into rows from row_sadad and fills eight text fields on each row from
 * one item's fields. Binding reads the caller's list by reference at each position. The list must
 * therefore be non-null, and changes to it appear only after the adapter is notified.
 */
package com.zenrivel.goyemen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.SadadTransactionResponse;

import java.util.ArrayList;

public class BillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as passed in, and both getItemCount and onBindViewHolder index into it.
     */
    private ArrayList<SadadTransactionResponse.BillItem> bills ;

    private OnItemClickListener itemClickListener;

    public BillAdapter(Context context, ArrayList<SadadTransactionResponse.BillItem> bills) {
            this.bills = bills;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, SadadTransactionResponse.BillItem obj, int pos);
    }

    public class BillViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_dice;
        public TextView tv_amount;
        public TextView tv_date;
        public TextView tv_sn;
        public TextView tv_phone;
        public TextView tv_tid;
        public TextView tv_s;
        public TextView tv_p;
        public View ll_event;

        public BillViewHolder(View v) {
            super(v);
            ll_event = v.findViewById(R.id.ll_event);
            tv_dice = v.findViewById(R.id.tv_dice);
            tv_date = v.findViewById(R.id.tv_date);
            tv_amount = v.findViewById(R.id.tv_amount);
            tv_phone = v.findViewById(R.id.tv_phone);
            tv_sn = v.findViewById(R.id.tv_sn);
            tv_tid = v.findViewById(R.id.tv_tid);
            tv_s = v.findViewById(R.id.tv_s);
            tv_p= v.findViewById(R.id.tv_p);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sadad, parent, false);
        RecyclerView.ViewHolder vh = new BillViewHolder(v);

        return vh;
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BillViewHolder) {
            BillViewHolder view = (BillViewHolder) holder;

            // Each field is read again from the list by position, but every value on a row comes
            // from the same item.
            view.tv_dice.setText(bills.get(position).Desc);
            view.tv_sn.setText(bills.get(position).NetN);
            // Concatenating with an empty string turns Amount into text, so setText receives a
            // CharSequence whatever type Amount has.
            view.tv_amount.setText(""+ bills.get(position).Amount);
            view.tv_phone.setText(bills.get(position).NumSub);
            view.tv_tid.setText(bills.get(position).TID);
            view.tv_p.setText(bills.get(position).PackN);
            // The service and land fields are joined with a hyphen, so "X" and "Y" give "X-Y".
            view.tv_s.setText(bills.get(position).ServN+"-"+ bills.get(position).TLand);
            // Date and time are joined into a single text with a hyphen between them.
            view.tv_date.setText(bills.get(position).Date+"-"+ bills.get(position).Time);

        }
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

}
