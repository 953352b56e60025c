/*
 * Shows payment methods as rows with a name, a description and a remote image, and reports taps to
 * an optional listener. The constructor uses the caller's list directly, so currentList returns
 * that same object. getItemCount follows any change the caller makes to the list, though rows only
 * redraw after a notify call. Each bind loads the image through Picasso from the image base
 * address joined with the item's Image path.
 */
package com.zenrivel.goyemen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.PayMethodsResponse;
import com.zenrivel.goyemen.util.Urls;

import java.util.ArrayList;
import java.util.List;

public class MpayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener listener;

    private List<PayMethodsResponse.PayMethod> items = new ArrayList<>();


    public MpayAdapter(Context context, List<PayMethodsResponse.PayMethod> items) {
        super();
        this.items = items;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, PayMethodsResponse.PayMethod obj, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    }


    /**
     * position comes from the bind that set the click handler; with no listener set, a tap does
     * nothing.
     */
    private void onItemClicked(int position, View v) {
        if (listener != null) {
            listener.onItemClick(v, items.get(position), position);
        }
    }

    public List<PayMethodsResponse.PayMethod> currentList() {
        return items;
    }


    public class MpayViewHolder extends RecyclerView.ViewHolder {
        public TextView tit, des;
        public ImageView img;
        public View lyt_parent;

        public MpayViewHolder(View v) {
            super(v);
            tit = v.findViewById(R.id.tv_name);
            des = v.findViewById(R.id.tv_desc);
            img = v.findViewById(R.id.iv_image);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mpay, parent, false);
        return new MpayViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MpayViewHolder) {
            MpayViewHolder view = (MpayViewHolder) holder;
            PayMethodsResponse.PayMethod p = items.get(position);
            view.tit.setText(p.MethodName);
            view.des.setText(p.Description);
            // URL_image has no trailing slash, so Image must begin with one to form a valid
            // address; the app logo shows while loading and when the load fails.
            Picasso.get()
                    .load(Urls.URL_image + p.Image)
                    .placeholder(R.drawable.ic_logo)
                    .error(R.drawable.ic_logo)
                    .into(view.img);

            // Setting the handler on every bind replaces the one left by the holder's previous
            // item.
            view.lyt_parent.setOnClickListener(v -> onItemClicked(position, v));
        }

    }


}
