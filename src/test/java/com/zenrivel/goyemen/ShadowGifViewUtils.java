/*
 * Stand-in for the device under the test host (Robolectric): android-gif-drawable decodes GIFs with
 * a native Android library that the JVM cannot load, so a GifImageView here shows its resource as
 * the plain ImageView it extends would.
 */
package com.zenrivel.goyemen;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    /** Not taken as a GIF: GifImageView falls back to ImageView.setImageResource. */
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
