/*
 * Shows a list of car request items as RecyclerView rows with path, status and date, and passes
 * row taps to a registered listener along with the item and its position. The constructor uses one
 * list as both the full list and the displayed list. The filter builds a new displayed list from
 * the full list and then rebinds every row. Binding, the item count and click dispatch all read
 * the displayed list, so positions always refer to the filtered view.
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
import com.zenrivel.goyemen.model.CarRequestResponse.CarRequestItem;

import java.util.ArrayList;
import java.util.List;

public class RequestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Created by getFilter on its first call and reused after that.
     */
    RequestFilter filter;
    private OnItemClickListener itemClickListener;
    private List<CarRequestItem> displayedItems = new ArrayList<>();
    /**
     * The unfiltered source that filtering reads from; filtering only builds new lists and never
     * edits this one.
     */
    private List<CarRequestItem>allItems = new ArrayList<>();

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new RequestFilter();
        }
        return filter;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, CarRequestItem obj, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    /**
     * Returns the full list, not the filtered list shown on screen.
     */
    public List<CarRequestItem> currentList() {
        return allItems;
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_date,tv_status,tv_path;
        public View lyt_parent;

        public RequestViewHolder(View v) {
            super(v);
            tv_date = v.findViewById(R.id.tv_date);
            tv_status = v.findViewById(R.id.tv_status);
            tv_path = v.findViewById(R.id.tv_path);
            lyt_parent =  v.findViewById(R.id.lyt_parent);
        }
    }

    public RequestListAdapter(Context context,List<CarRequestItem> items) {
        // Both fields point at the caller's list, so changes made to it appear in both until a
        // filter result replaces displayedItems.
        displayedItems = items;
        allItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_car_req, parent, false);
        return new RequestViewHolder(view);
    }

    // Leaves out the items whose Request_id equals the constraint
    class RequestFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if (charSequence != null && charSequence.length() > 0) {
                String constraint = charSequence.toString();
                List<CarRequestItem>tmpList=new ArrayList<>();
                for (int a=0;a<allItems.size();a++){
                    CarRequestItem item = allItems.get(a);
                    // The match is exact and case-sensitive, so a constraint of "12" drops only
                    // items whose Request_id is exactly "12".
                    if(allItems.get(a).Request_id.equals(constraint)){
                        tmpList.remove(item);
                    }else{
                        tmpList.add(item);
                    }
                }
                results.count = tmpList.size();
                results.values = tmpList;
            } else {
                // A null or empty constraint brings back the whole list.
                results.count = allItems.size();
                results.values = allItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the whole displayed list, so every row is rebound instead of tracking
            // single changes.
            displayedItems = (List<CarRequestItem>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    private void dispatchItemClick(int position,View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v,displayedItems.get(position), position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RequestViewHolder) {
            RequestViewHolder viewHolder = (RequestViewHolder) holder;
            CarRequestItem data = displayedItems.get(position);
            viewHolder.tv_path.setText(data.RequestPath);
            viewHolder.tv_status.setText(data.RequestStatus);
            viewHolder.tv_date.setText(data.RequestDate);

            viewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound, and it indexes
                    // displayedItems as it stood at that bind.
                    dispatchItemClick(position,v);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }
}
