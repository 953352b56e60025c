/*
 * Shows a checkbox per provider and keeps each provider's checked flag on the item itself. A tap
 * writes the checkbox state into isSelect and then notifies the optional listener.
 * onBindViewHolder reads isSelect back, so the selections stay on the list objects, where the
 * caller can read them.
 */
package com.zenrivel.goyemen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.ProviderFilterResponse;

import java.util.ArrayList;
import java.util.List;

public class ProviderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener listener;
    private List<ProviderFilterResponse.ProviderItem> items = new ArrayList<>();
    /**
     * Raw-typed and assigned only in the constructor, where it points to the same list as items.
     */
    private  List allItems = new ArrayList();

    public ProviderAdapter(Context context, List<ProviderFilterResponse.ProviderItem> items) {
        super();
        this.items = items;
        allItems = items;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ProviderFilterResponse.ProviderItem obj, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * position indexes items, whose checked state is kept for the next bind; a listener set after
     * binding is still used, since it is read at click time.
     */
    private void onItemClicked(int position, View v) {
        // The cast holds because the handler is set on the CheckBox itself; by click time Android
        // has already toggled it, so isChecked gives the new state.
        items.get(position).isSelect = ((CheckBox) v).isChecked();
        if (listener != null) {
            listener.onItemClick(v, items.get(position), position);
        }
    }


    public class ProviderViewHolder extends RecyclerView.ViewHolder {
        public CheckBox profider;
        public View lyt_parent;

        public ProviderViewHolder(View v) {
            super(v);
            profider = v.findViewById(R.id.profider);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_provider, parent, false);
        viewHolder = new ProviderViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProviderViewHolder) {
            ProviderViewHolder view = (ProviderViewHolder) holder;
            ProviderFilterResponse.ProviderItem p = items.get(position);
            view.profider.setText(p.ProviderName);
            // Holders are recycled, so each bind shows this provider's own checked state.
            view.profider.setChecked(p.isSelect);

            // The lambda captures this bind's position, and rebinding a recycled holder replaces
            // the handler with one for the new item.
            view.profider.setOnClickListener(v -> onItemClicked(position,v));
        }

    }


}
