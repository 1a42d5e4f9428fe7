// Stand-in for com.bravalia.ad.image.ImageLoaderCallback (the maker's ad SDK).
package com.bravalia.ad.image;

public interface ImageLoaderCallback {
    void onSuccess();

    void onError();
}
