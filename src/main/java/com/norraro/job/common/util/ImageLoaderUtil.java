/*
 * Gives every caller one static way to show an image url in an ImageView through the image loader
 * singleton, with or without display options.
 */
package com.norraro.job.common.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class ImageLoaderUtil {

    private ImageLoaderUtil() {
    }

    public static void display(String url, ImageView iv) {
        display(url, iv, null);
    }

    /** A null url shows the options' empty-uri image; null options use the loader's defaults. */
    public static void display(String url, ImageView iv, DisplayImageOptions options) {
        // A null view returns before the loader is reached, so a call for a view that no longer
        // exists does nothing.
        if (iv == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(url, iv, options);
    }
}
