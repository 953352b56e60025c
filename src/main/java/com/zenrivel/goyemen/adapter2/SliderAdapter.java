/*
 * Supplies pages to an auto image slider from a list of GalleryItem. renewItems swaps in a new
 * list and notifies the slider, getCount reports its size, and onCreateViewHolder inflates an item
 * layout whose holder keeps the image view and root view. onBindViewHolder loads each item's image
 * with Picasso from Urls.URL_image2 joined with the item's imageUrl, showing the logo while
 * loading and on error.
 */
package com.zenrivel.goyemen.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.GalleryItem;
import com.zenrivel.goyemen.util.Urls;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderItemHolder> {

    /**
     * Starts empty, so getCount is 0 and nothing is bound until renewItems is called.
     */
    private List<GalleryItem> slides = new ArrayList<GalleryItem>();

    public SliderAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    /**
     * Keeps the caller's list itself, not a copy, and notifies the slider to rebind.
     */
    public void renewItems(List<GalleryItem> slides) {
        this.slides = slides;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SliderItemHolder viewHolder, final int position) {

        // position runs from 0 to getCount() - 1, indexing the current list.
        final GalleryItem item = slides.get(position);
        // The image URL is the base URL followed directly by imageUrl; for example a base ending
        // in "img/" and "a.jpg" give "img/a.jpg".
        Picasso.get()
                .load(Urls.URL_image2 + item.imageUrl)
                .placeholder(R.drawable.ic_logo) // optional
                .error(R.drawable.ic_logo)         // optional
                .into(viewHolder.imageView);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

    }


    @Override
    public SliderItemHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);

        return new SliderItemHolder(view);
    }

    /**
     * Holds the slide's image view, found by ID, and its root view for click handling.
     */
    class SliderItemHolder extends SliderViewAdapter.ViewHolder {

        ImageView imageView;
        View rootView;

        public SliderItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
            this.rootView = itemView;
        }
    }
}
