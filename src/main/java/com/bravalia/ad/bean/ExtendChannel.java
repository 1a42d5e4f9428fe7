/*
 * Value holder for a channel's type, user id, base URL and key, filled by one of two public
 * constructors and changeable through setters.
 */
package com.bravalia.ad.bean;

public class ExtendChannel {

    private String type;
    private String baseUrl;
    private String key;
    private String userid;

    /**
     * Private, so outside code must supply at least a type and a user id.
     */
    private ExtendChannel(){}

    /**
     * @param type 渠道类型
     * @param userid 用户ID
     */
    public ExtendChannel(String type, String userid){
        this.type = type;
        this.userid = userid;
    }

    /**
     * @param type 渠道类型
     * @param userid 用户ID
     * @param baseUrl 渠道baseUrl
     * @param key 渠道Key
     */
    public ExtendChannel(String type,String userid, String baseUrl,String key){
        this.type = type;
        this.baseUrl = baseUrl;
        this.key = key;
        this.userid = userid;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getUserid() {
        return userid;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        return "ExtendChannel{" +
                "type='" + type + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", key='" + key + '\'' +
                ", userid='" + userid + '\'' +
                '}';
    }


}
