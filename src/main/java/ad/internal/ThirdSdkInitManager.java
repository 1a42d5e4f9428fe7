/*
 * Starts each third-party ad SDK listed in the platform configuration. initThirdSdk lowercases
 * each platform type and looks up an init class name in AdPlatformClassRegistry. initPlatform then
 * creates that class by reflection, attaches a callback and calls init with the context and the
 * platform's app id. The callback records success or failure per platform type in FunctionConfig.
 * A platform with no registered class name is skipped, and one whose class yields no instance is
 * reported under error code 10005.
 */
package ad.internal;

import android.content.Context;

import com.bravalia.ad.BHAdSdk;
import com.bravalia.ad.ad.adapter.ThirdSdkInit;
import com.bravalia.ad.ad.adapter.ThirdSdkInitCallback;
import com.bravalia.ad.api.ApiManager;
import com.bravalia.ad.api.FunctionConfig;
import com.bravalia.ad.api.bean.PlatformInfoBean;
import com.bravalia.ad.util.ALog;
import com.bravalia.ad.util.ClassUtil;
import com.bravalia.ad.util.PackageUtil;

import java.util.List;
import java.util.Map;

public class ThirdSdkInitManager {

    public static String tag = "ThirdSdkInitManger";

    public static ThirdSdkInitManager instance;

    public static ThirdSdkInitManager getInstance() {
        if (null == instance) {
            synchronized (ThirdSdkInitManager.class) {
                if (null == instance) {
                    instance = new ThirdSdkInitManager();
                }
            }
        }
        return instance;
    }

    public void initThirdSdk() {
        List<PlatformInfoBean> platforms = FunctionConfig.instance().getPlatformInfo();
        if (platforms == null || platforms.isEmpty()) {
            ALog.i(tag, "initThirdSdk error InitConfig is empty");
            return;
        }
        Context context = BHAdSdk.getInstance().getContext();

        Map<String, String> sdkInitClass = AdPlatformClassRegistry.sdkInitClasses;
        for (PlatformInfoBean platform : platforms) {
            // Lowercasing means a config type of GDT looks up the key gdt. A null platform type
            // throws here, outside initPlatform's catch, so the remaining platforms are not
            // initialized.
            String platformId = platform.getPlatformType().toLowerCase();
            String appId = platform.getThirdAppId();
            String platformInitClass = sdkInitClass.get(platformId);

            initPlatform(context, platformId, platformInitClass, appId);
        }
    }

    public final void initPlatform(Context context, String platformId, String platformInitClass, String appId) {
        // Any Throwable from reflection or from the SDK's init is swallowed here, so one failing
        // platform does not stop the loop in initThirdSdk.
        try {
            if (platformInitClass != null && !platformInitClass.isEmpty()) {
                Object initClass = ClassUtil.createInstanceByClass(platformInitClass);

                // A null instance is reported and then fails the instanceof test below, so init is
                // skipped for it.
                if (initClass == null) {
                    reportMissingSdk(platformId);
                }
                if (initClass instanceof ThirdSdkInit) {
                    ThirdSdkInit sdkInit = attachInitCallback((ThirdSdkInit) initClass);

                    PackageUtil.getPackageName(context);

                    sdkInit.init(context, appId);
                }
            }
        } catch (Throwable e) {
        }
    }

    public static String getTag() {
        return tag;
    }

    /**
     * Success is recorded under the platform type of the instance captured here, and failure under
     * the type of the instance the callback passes in; the platformId argument is only logged.
     */
    public static ThirdSdkInit attachInitCallback(final ThirdSdkInit sdkInit) {
        sdkInit.setThirdSdkInitCallback(new ThirdSdkInitCallback() {
            @Override
            public void onSucceed(String platformId) {
                ThirdSdkInitManager.peekInstance();
                ALog.i(getTag(), "onSucceed:" + platformId);
                FunctionConfig.instance().setInitResult(sdkInit.getPlatformType(), true);
            }

            @Override
            public void onFailed(ThirdSdkInit init, String msg) {
                ALog.i(getTag(), "onFailed:" + msg);
                FunctionConfig.instance().setInitResult(init.getPlatformType(), false);
            }
        });
        return sdkInit;
    }

    public static ThirdSdkInitManager peekInstance() {
        return instance;
    }

    public final void reportMissingSdk(String platform) {
        try {
            ApiManager.reportErrorAndMsg("10005", String.format("没有接入 %s aar", platform), "");
        } catch (Throwable ignored) {
        }

    }
}
