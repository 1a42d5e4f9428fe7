// Stand-in for com.bravalia.ad.api.FunctionConfig (the maker's ad SDK): the ad configuration from
// the SDK's server. The stand-ins reach no server, so no platform or position is configured; init
// results handed in are kept.
package com.bravalia.ad.api;

import com.bravalia.ad.api.bean.PlatformInfoBean;
import com.bravalia.ad.api.bean.PosInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionConfig {
    private static final FunctionConfig INSTANCE = new FunctionConfig();
    private final List<PlatformInfoBean> platforms = new ArrayList<>();
    private final Map<String, List<PosInfoBean>> positions = new HashMap<>();
    private final Map<String, String> expands = new HashMap<>();
    private final Map<String, Boolean> initResults = new HashMap<>();
    private String expand;

    public static FunctionConfig instance() {
        return INSTANCE;
    }

    public synchronized List<PlatformInfoBean> getPlatformInfo() { return new ArrayList<>(platforms); }

    public synchronized List<PosInfoBean> getPosInfo(String posId) {
        List<PosInfoBean> list = positions.get(posId);
        return list == null ? null : new ArrayList<>(list);
    }

    public synchronized String getExpand() { return expand; }
    public synchronized String getExpand(String platform) { return expands.get(platform); }

    public synchronized void setInitResult(String platform, boolean success) {
        initResults.put(platform, success);
    }
}
