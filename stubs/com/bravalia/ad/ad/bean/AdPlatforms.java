// Stand-in for com.bravalia.ad.ad.bean.AdPlatforms (the maker's ad SDK): platform names of the config.
package com.bravalia.ad.ad.bean;

public enum AdPlatforms { gdt, bh, channel, zhike, csj, google, lingu, baidu, duomeng }
