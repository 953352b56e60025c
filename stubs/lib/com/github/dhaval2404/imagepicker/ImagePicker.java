/*
 * Stand-in for the ImagePicker library (no registry serves it), written from this app's callers:
 * ImagePicker.Companion.with(fragment)...start(requestCode) lets the user pick an image with
 * ACTION_GET_CONTENT; its Uri reaches the fragment's onActivityResult(requestCode, ...).
 * crop(), compress() and maxResultSize() keep the chain; the image is returned as picked.
 */
package com.github.dhaval2404.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class ImagePicker {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder with(Fragment fragment) {
            return new Builder(fragment);
        }
    }

    public static final class Builder {
        private final Fragment fragment;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * The library would crop, compress to maxSizeKb and cap the result's size; here all three
         * are ignored.
         */
        public Builder crop() {
            return this;
        }

        public Builder compress(int maxSizeKb) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
