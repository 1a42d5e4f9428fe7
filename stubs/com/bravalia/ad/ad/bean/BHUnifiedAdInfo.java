// Stand-in for com.bravalia.ad.ad.bean.BHUnifiedAdInfo (the maker's ad SDK).
package com.bravalia.ad.ad.bean;

public interface BHUnifiedAdInfo extends BHAdInfo {
}
