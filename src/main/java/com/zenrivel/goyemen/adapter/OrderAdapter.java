/*
 * Shows orders in a RecyclerView, one row per order with its path, status and date, and reports
 * row clicks to an optional listener. allItems keeps the list passed to the constructor, and
 * displayedItems is what rows, the count and clicks read from. OrderFilter builds a list without
 * the orders whose Order_id equals the constraint and publishResults swaps it in, while an empty
 * constraint brings back every order.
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
import com.zenrivel.goyemen.model.OrderRandomResponse;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private OnItemClickListener itemClickListener;

    private List<OrderRandomResponse.OrderItem> displayedItems = new ArrayList<>();
    OrderAdapter.OrderFilter filter;
    private List<OrderRandomResponse.OrderItem> allItems = new ArrayList<>();

    public OrderAdapter(Context context, List<OrderRandomResponse.OrderItem> items) {
        this.displayedItems = items;
        // Both fields refer to the caller's list and are not copies.
        this.allItems = items;
    }

    /**
     * Returns the full list, not the filtered one that is on screen.
     */
    public List<OrderRandomResponse.OrderItem> currentList(){
        return allItems;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new OrderAdapter.OrderFilter();
        }
        return filter;
    }

    class OrderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // With a null or empty constraint, allItems itself becomes the result.
            if (constraint != null && constraint.length() > 0) {
                constraint = constraint.toString();
                OrderRandomResponse.OrderItem filterItem;
                List<OrderRandomResponse.OrderItem> filterList = new ArrayList<>();

                for (int i = 0; i < allItems.size(); i++) {
                    filterItem = allItems.get(i);

                    // An order matching the constraint is left out and every other one is kept in
                    // order: Order_id values 7, 8, 7 with constraint 7 leave only the 8 order.
                    if (allItems.get(i).Order_id.equals(constraint)) {
                        filterList.remove(filterItem);
                    }else{
                        filterList.add(filterItem);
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
            // Runs on the main thread after background filtering, and the full refresh covers any
            // change in size.
            displayedItems = (List<OrderRandomResponse.OrderItem>) results.values;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderViewHolder) {
            OrderViewHolder viewHolder = (OrderViewHolder) holder;
            OrderRandomResponse.OrderItem order = displayedItems.get(position);
            viewHolder.tv_path.setText(order.OrderPath);
            viewHolder.tv_status.setText(order.OrderStatus);
            viewHolder.tv_date.setText(order.OrderDate);
            // Captures the bind-time position, which dispatchItemClick uses to index
            // displayedItems.
            viewHolder.lyt_parent.setOnClickListener(v -> dispatchItemClick(position, v));
        }
    }

    private void dispatchItemClick(int position , View v) {
        // With no listener set, the click does nothing.
        if (itemClickListener != null)
            itemClickListener.onItemClick(v, displayedItems.get(position), position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_car_req, parent, false);
        return new OrderAdapter.OrderViewHolder(v);
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public  TextView tv_date, tv_status, tv_path;
        public View lyt_parent;

        public OrderViewHolder(View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_path = itemView.findViewById(R.id.tv_path);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, OrderRandomResponse.OrderItem obj, int pos);
    }


    public void setOnItemClickListener(final OrderAdapter.OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }


    public void setOnLoadMoreListener(OrderAdapter.OnLoadMoreListener onLoadMoreListener) {
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }
}
