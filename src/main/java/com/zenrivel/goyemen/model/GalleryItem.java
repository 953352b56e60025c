/*
 * Holds a single image URL; TripDetailFragment builds these from vehicle gallery entries.
 */
package com.zenrivel.goyemen.model;

/**
 * One image of a vehicle gallery, as SliderAdapter shows it.
 */
public class GalleryItem {
    public String imageUrl;

    public GalleryItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
