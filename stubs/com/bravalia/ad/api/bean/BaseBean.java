// Stand-in for com.bravalia.ad.api.bean.BaseBean (the maker's ad SDK): the envelope of a server
// answer, {"code": 0, "data": {...}}; code 0 is success.
package com.bravalia.ad.api.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBean {
    private final int code;
    private final JSONObject data;

    private BaseBean(int code, JSONObject data) {
        this.code = code;
        this.data = data;
    }

    public static BaseBean toBean(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new BaseBean(o.optInt("code", -1), o.optJSONObject("data"));
    }

    public boolean isOk() { return code == 0 && data != null; }
    public InitConfigBean getInitConfig() { return new InitConfigBean(data); }
    public String getResultJson() { return data == null ? null : data.toString(); }
}
