// Stand-in for com.bravalia.ad.api.bean.PlatformInfoBean (the maker's ad SDK): one ad platform of the config.
package com.bravalia.ad.api.bean;

public class PlatformInfoBean {
    private String platformType;
    private String thirdAppId;

    public PlatformInfoBean(String platformType, String thirdAppId) {
        this.platformType = platformType;
        this.thirdAppId = thirdAppId;
    }

    public String getPlatformType() { return platformType; }
    public String getThirdAppId() { return thirdAppId; }
}
