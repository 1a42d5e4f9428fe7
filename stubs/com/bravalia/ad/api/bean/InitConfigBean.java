// Stand-in for com.bravalia.ad.api.bean.InitConfigBean (the maker's ad SDK): the init config, kept as JSON.
package com.bravalia.ad.api.bean;

import org.json.JSONObject;

public class InitConfigBean {
    private final JSONObject json;

    public InitConfigBean(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public JSONObject getJson() { return json; }
}
