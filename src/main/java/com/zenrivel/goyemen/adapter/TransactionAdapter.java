/*
 * Lists transactions as rows from row_transaction and supports filtering through Android's
 * Filterable contract. Two lists are kept. allTransactions is the unfiltered source, and
 * transactions holds what the rows show. A filter pass builds a new list from allTransactions on a
 * worker thread, and publishResults then swaps that list into transactions and redraws. Taps on
 * the row, the amount or the name each open the transaction's details through
 * AppUtils.show_details with the stored context.
 */
package com.zenrivel.goyemen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.model.TransactionListResponse.TransactionItem;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rows are counted and bound from this list only.
     */
    private List<TransactionItem> transactions = new ArrayList<>();
    /**
     * Never reassigned after construction, and both currentList and every filter pass read it.
     */
    private List<TransactionItem> allTransactions = new ArrayList<>();

    /**
     * Created on the first getFilter call and reused after that.
     */
    TransactionFilter filter;
    private OnItemClickListener itemClickListener;

    /**
     * Kept so that AppUtils.show_details can be called when a row is tapped.
     */
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(View view, TransactionItem obj, int pos);

    }

    public interface OnLoadMoreListener{
        void onLoadMore(int currentPage);
    }



    /**
     * Both fields start as the same list. publishResults later replaces transactions, while
     * allTransactions stays the source that every filter pass reads.
     */
    public TransactionAdapter(Context context, List<TransactionItem> items) {
        transactions = items;
        allTransactions = items;
        this.context=context;
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_amount;
        public TextView tv_name;
        public TextView tv_type;
        public TextView tv_date;

        public View lyt_parent;

        public TransactionViewHolder(View v) {
            super(v);
            tv_amount =  v. findViewById(R.id.tv_refernce_type);
            tv_name =  v. findViewById(R.id.tv_walltes_name);
            tv_date= v.findViewById(R.id.tv_date);
            tv_type = v. findViewById(R.id.tv_type);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction, parent, false);
        return new TransactionViewHolder(v);
    }

    /**
     * Returns the unfiltered list, not the rows shown, so its size can differ from getItemCount
     * after filtering.
     */
    public List<TransactionItem> currentList(){
        return allTransactions ;
    }
    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TransactionViewHolder) {
            TransactionViewHolder view = (TransactionViewHolder) holder;
            TransactionItem o = transactions.get(position);
            view.tv_name.setText(o.Refernce_type);
            // tv_amount shows the amount, while tv_type shows the transaction type.
            view.tv_amount.setText(o.TransactionAmount);
            view.tv_type.setText(o.TransactionType);
            // Date and time are joined with a single space.
            view.tv_date.setText(o.TransactionDate + " " + o.TransactionTime);
            // The lambdas capture the bound item o rather than its position, so a tap reports the
            // item that was bound.
            view.lyt_parent.setOnClickListener(view1 -> {
                onDetailsClicked(o, view1);
            });
            // The amount and name views get their own listeners, so taps on them go there instead
            // of to the row listener, and all three handlers call show_details with the same item.
            view.tv_amount.setOnClickListener(view1 -> {
                onAmountClicked(o, view1);
            });
            view.tv_name.setOnClickListener(view1 -> {
                onNameClicked(o, view1);
            });

        }

    }

    @Override
    public Filter getFilter() {

        // Lazy creation keeps one filter instance, so repeated getFilter calls share it.
        if(filter == null)
            filter = new TransactionFilter();

        return filter;
    }

    private void onDetailsClicked(TransactionItem o, View view) {
        AppUtils.show_details(context, o);

    }
    private void onAmountClicked(TransactionItem o, View view) {
        AppUtils.show_details(context, o);

    }
    private void onNameClicked(TransactionItem o, View view) {
        AppUtils.show_details(context, o);

    }
    class TransactionFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query restores the full list.
            if(constraint != null && constraint.length() > 0){
                String number = constraint.toString();
                // keeps every transaction except the one whose id equals the query
                List<TransactionItem> temp = new ArrayList<>();
                for(int i=0;i<allTransactions.size();i++){
                    TransactionItem item = allTransactions.get(i);
                    // Compares the id to the query by exact string equality, so Transaction_id
                    // must be non-null. With ids "1", "2" and "3" and the query "2", temp ends
                    // with the items whose ids are "1" and "3", and count is 2.
                    if(allTransactions.get(i).Transaction_id.equals(number)){
                        temp.remove(item);
                    }else {
                        temp.add(item);
                    }

                }
                results.count = temp.size();
                results.values = temp;

            }else{
                results.count = allTransactions.size();
                // Publishes allTransactions itself, so after a cleared query both fields point to
                // the same list again.
                results.values = allTransactions;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            transactions = (List<TransactionItem>) filterResults.values;
            // A full refresh is used because the new list may differ at any position.
            notifyDataSetChanged();

        }
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    }

}
