// Stand-in for com.baidu.mapapi.CommonInfo (Baidu Map SDK): device info handed to the SDK.
package com.baidu.mapapi;

public class CommonInfo {
    private final String androidId;

    private CommonInfo(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public static class Builder {
        private String androidId;

        public Builder androidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public CommonInfo build() {
            return new CommonInfo(androidId);
        }
    }
}
