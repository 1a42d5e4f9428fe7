// Stand-in for the maker's ad SDK image loader (type of AdapterCustomAdLoader.mImageLoader). Ad
// material lives on the ad server, which the stand-ins never reach: every load reports onError and
// leaves the view as it is.
package com.bravalia.ad.image;

import android.widget.ImageView;

public class ImageLoader {
    public void loadImage(String url, ImageView view, ImageLoaderCallback callback) {
        if (callback != null) callback.onError();
    }

    public void preLoadImage(String url, ImageLoaderCallback callback) {
        if (callback != null) callback.onError();
    }

    public void loadIcon(String url, ImageView view) {}
}
