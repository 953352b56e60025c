/*
 * Lists passengers in rows showing id, name, age and gender text. The constructor keeps the
 * caller's list, which currentList returns unchanged and getItemCount measures.
 */
package com.zenrivel.goyemen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.PassengerListResponse;

import java.util.ArrayList;
import java.util.List;

public class PersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener listener;

    private List<PassengerListResponse.PassengerInfo> items = new ArrayList<>();


    public PersonAdapter(Context context, List<PassengerListResponse.PassengerInfo> items) {
        super();
        this.items = items;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, PassengerListResponse.PassengerInfo obj, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    }

    public List<PassengerListResponse.PassengerInfo> currentList() {
        return items;
    }


    public class PersonViewHolder extends RecyclerView.ViewHolder {
        public TextView id, name,age,gander;
        public View lyt_parent;

        public PersonViewHolder(View v) {
            super(v);
            id = v.findViewById(R.id.id);
            name = v.findViewById(R.id.name);
            age = v.findViewById(R.id.age);
            gander = v.findViewById(R.id.tv_gander);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_info, parent, false);
        return new PersonViewHolder(v);
    }


    /**
     * Each bind reads items at position, so the list must not shrink without a notify call, or
     * get(position) goes out of range.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PersonViewHolder) {
            PersonViewHolder view = (PersonViewHolder) holder;
            PassengerListResponse.PassengerInfo p = items.get(position);
            // If any of these fields is an int, TextView.setText treats it as a string resource id
            // rather than as text to show.
            view.id.setText(p.id);
            view.name.setText(p.name);
            view.age.setText(p.age);
            view.gander.setText(p.gander);

        }

    }


}
