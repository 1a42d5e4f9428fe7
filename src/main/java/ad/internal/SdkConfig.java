/*
 * Holds static SDK settings: two tables keyed by the same error-code strings, one giving a message
 * and one giving a second string value, plus the server URLs. initUrls derives the infoConfig,
 * notice and keenValue endpoints from a base URL and the SDK app id, then starts two ApiManager
 * requests with that id. Until initUrls runs with a non-empty URL, the three endpoint fields stay
 * null and baseUrl keeps its default.
 */
package ad.internal;

import android.text.TextUtils;

import com.bravalia.ad.BHAdSdk;
import com.bravalia.ad.api.ApiManager;

import java.util.HashMap;

public abstract class SdkConfig {
    public static HashMap errorMessages;
    public static HashMap errorCodes;

    static {
        errorMessages = new HashMap();
        errorCodes = new HashMap();
        errorMessages.put("10001", "初始化接口失败或者返回为空");
        errorMessages.put("10004", "请求广告时，初始化未完成");
        errorMessages.put("10002", "没有添加 wx appid");
        errorMessages.put("10003", "没有调用初始化方法，或者没有传入 appId");
        // Code 10005 has an empty message here; ThirdSdkInitManager passes its own text when it
        // reports this code.
        errorMessages.put("10005", "");
        errorMessages.put("20001", "用户使用的posid，与 初始化接口返回的配置不匹配");
        errorMessages.put("20002", "图片素材错误，不能正常加载");
        errorMessages.put("20003", "没有匹配到广告渠道");
        errorCodes.put("10001", "1");
        errorCodes.put("10004", "2");
        errorCodes.put("10002", "4");
        errorCodes.put("10003", "2");
        errorCodes.put("10005", "1");
        errorCodes.put("20001", "2");
        errorCodes.put("20002", "3");
        errorCodes.put("20003", "2");
    }

    public static String baseUrl = "https://ad.adserver.example";
    public static String infoConfigUrl;
    public static String noticeUrl;
    public static String keenValueUrl;

    public static HashMap getErrorCodes() {
        return errorCodes;
    }

    public static HashMap getErrorMessages() {
        return errorMessages;
    }

    public static String getInfoConfigUrl() {
        return infoConfigUrl;

    }

    public static String getKeenValueUrl() {
        return keenValueUrl;
    }

    public static String getNoticeUrl() {
        return noticeUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The trailing-slash check puts exactly one separator before each path. For example, a base of
     * host/api or host/api/ with app id 42 gives host/api/notice/42 either way. When the base
     * contains the host marker checked below, keenValueUrl and baseUrl are set to the fixed
     * default host, while infoConfig and notice still use the given base.
     */
    public static void initUrls(String realBaseUrl) {
        // A null or empty base leaves every URL unchanged and sends no requests.
        if (!TextUtils.isEmpty(realBaseUrl)) {
            String appId = BHAdSdk.getInstance().getAppId();
            if (realBaseUrl.endsWith("/")) {
                infoConfigUrl = realBaseUrl + "infoConfig/" + appId;
                noticeUrl = realBaseUrl + "notice/" + appId;
                if (realBaseUrl.contains("ad.oldhost")) {
                    keenValueUrl = "https://ad.adserver.example/keenValue/" + appId;
                } else {
                    keenValueUrl = realBaseUrl + "keenValue/" + appId;
                }
            } else {
                infoConfigUrl = realBaseUrl + "/infoConfig/" + appId;
                noticeUrl = realBaseUrl + "/notice/" + appId;
                if (realBaseUrl.contains("ad.oldhost")) {
                    keenValueUrl = "https://ad.adserver.example/keenValue/" + appId;
                } else {
                    keenValueUrl = realBaseUrl + "/keenValue/" + appId;
                }
            }
            if (realBaseUrl.contains("ad.oldhost")) {
                baseUrl = "https://ad.adserver.example";
            } else {
                baseUrl = realBaseUrl;
            }
            ApiManager.requestFile(appId);
            ApiManager.getFInfo(appId);
        }
    }
}
