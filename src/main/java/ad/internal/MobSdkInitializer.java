/*
 * Reads the expand string from FunctionConfig, base64-decodes and URL-decodes it into JSON, and
 * looks for a "mob" object holding key and secret. Every exception on the way is caught and
 * dropped, so the method never throws to its caller.
 */
package ad.internal;

import android.text.TextUtils;

import com.bravalia.ad.BHAdSdk;
import com.bravalia.ad.api.FunctionConfig;
import com.bravalia.ad.custom_ad.http.AESUtil;
import com.bravalia.ad.util.ALog;
import com.bravalia.ad.util.ClassUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

public abstract class MobSdkInitializer {
    public static void initFromExpand() {
        try {
            String sdkExpandInfo = FunctionConfig.instance().getExpand();
            // A null or empty expand string skips all work.
            if (!TextUtils.isEmpty(sdkExpandInfo)) {
                byte[] decode = AESUtil.base64Decode(sdkExpandInfo);
                // new String(decode) uses the platform default charset before URL-decoding as
                // UTF-8.
                String result = URLDecoder.decode(new String(decode), "UTF-8");

                ALog.d("initMob", "expand config decoded");

                final String initClassName = "com.bravalia.ad.mob.MobThirdSdkInit";

                JSONObject jsonObject = new JSONObject(result);
                // If there is no "mob" object, json is null and the next line throws, which the
                // outer catch absorbs.
                JSONObject json = jsonObject.optJSONObject("mob");
                String key = json.optString("key");
                String secret = json.optString("secret");

                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(secret)) {
                    // Only the key is logged, and the secret is masked.
                    ALog.d("MobThirdSdkInit", key + "----" + "******");
                    NullGuard.assertNull(ClassUtil.createInstanceByClass(initClassName));
                    BHAdSdk.getInstance().getContext();
                    // 总会抛出异常，由下方 catch 吞掉
                    throw null;
                }
            }
        } catch (Throwable e) {

        }
    }
}
