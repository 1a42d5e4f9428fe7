// Stand-in for com.bravalia.ad.custom_ad.http.CustomAdPosResult (the maker's ad SDK): the material
// of a self-served ad (image and icon urls).
package com.bravalia.ad.custom_ad.http;

public class CustomAdPosResult {
    private String imgUrl;
    private String iconUrl;

    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
}
