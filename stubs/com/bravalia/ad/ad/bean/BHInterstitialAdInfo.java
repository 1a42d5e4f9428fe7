// Stand-in for com.bravalia.ad.ad.bean.BHInterstitialAdInfo (the maker's ad SDK).
package com.bravalia.ad.ad.bean;

public interface BHInterstitialAdInfo extends BHAdInfo {
}
