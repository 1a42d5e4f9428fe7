// Stand-in for com.bravalia.ad.api.bean.PosInfoBean (the maker's ad SDK): one ad position on one platform.
package com.bravalia.ad.api.bean;

public class PosInfoBean {
    private String posId, posPlatform, thirdPosId, appid, thirdAppId, expand;

    public String getPosId() { return posId; }
    public void setPosId(String v) { posId = v; }
    public String getPosPlatform() { return posPlatform; }
    public void setPosPlatform(String v) { posPlatform = v; }
    public String getThirdPosId() { return thirdPosId; }
    public void setThirdPosId(String v) { thirdPosId = v; }
    public String getAppid() { return appid; }
    public void setAppid(String v) { appid = v; }
    public String getThirdAppId() { return thirdAppId; }
    public void setThirdAppId(String v) { thirdAppId = v; }
    public String getExpand() { return expand; }
    public void setExpand(String v) { expand = v; }

    @Override
    public String toString() {
        return "PosInfoBean{posId=" + posId + ", platform=" + posPlatform + ", thirdPosId=" + thirdPosId + "}";
    }
}
