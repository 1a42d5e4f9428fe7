// Stand-in for the common base of the maker's ad SDK listeners (com.bravalia.ad.ad.listener):
// every ad reports its failure through onAdFailed.
package com.bravalia.ad.ad.listener;

import com.bravalia.ad.exception.BHAdError;

public abstract class BHAdListener {
    public void onAdFailed(BHAdError error) {}
}
