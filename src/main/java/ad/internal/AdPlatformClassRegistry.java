/*
 * Maps ad platform names to the fully qualified class names that handle them, with one map per
 * concern: SDK initialization, plus loaders for banner, native, interstitial, unified, splash,
 * reward and float ads. Keys are AdPlatforms constant names from name(), and values are plain
 * strings, so nothing here loads or checks the classes. The maps are mutable HashMaps filled in
 * static initializers on first use of the class. Looking up a platform absent from a map returns
 * null.
 */
package ad.internal;

import com.bravalia.ad.ad.bean.AdPlatforms;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告平台类-注册
 */
public abstract class AdPlatformClassRegistry {

    /**
     * sdk初始化
     */
    public static final Map sdkInitClasses = new HashMap();

    static {
        // Nine platforms are listed, and this is the only map besides banner that has bh.
        sdkInitClasses.put(AdPlatforms.gdt.name(), "com.bravalia.ad.gdt.GdtThirdSdkInit");
        sdkInitClasses.put(AdPlatforms.bh.name(), "com.bravalia.ad.bh.BHThirdSdkInit");
        sdkInitClasses.put(AdPlatforms.channel.name(), "com.bravalia.ad.channel.ChannelThirdSdkInit");
        sdkInitClasses.put(AdPlatforms.zhike.name(), "com.bravalia.ad.zhike.ZhiKeThirdSdkInit");
        sdkInitClasses.put(AdPlatforms.csj.name(), "com.bravalia.ad.csj.CsjThirdSdkInit");
        sdkInitClasses.put(AdPlatforms.google.name(), "com.bravalia.ad.google.GoogleThirdSdkInit");
        // The lingu entries here and in the other maps point to classes outside the
        // com.bravalia.ad package.
        sdkInitClasses.put(AdPlatforms.lingu.name(), "com.lingu.adapter.mht.ad.LinguSdkInit");
        sdkInitClasses.put(AdPlatforms.baidu.name(), "com.bravalia.ad.baidu.BaiduThirdSdkInit");
        sdkInitClasses.put(AdPlatforms.duomeng.name(), "com.bravalia.ad.domob.DomobThirdSdkInit");
    }

    /**
     * banner
     */
    public static final Map bannerLoaderClasses = new HashMap();

    static {
        // Eight platforms, with bh but no baidu.
        bannerLoaderClasses.put(AdPlatforms.gdt.name(), "com.bravalia.ad.gdt.GdtBannerAdLoader");
        bannerLoaderClasses.put(AdPlatforms.bh.name(), "com.bravalia.ad.bh.BHBannerAdLoader");
        bannerLoaderClasses.put(AdPlatforms.channel.name(), "com.bravalia.ad.channel.ChannelBannerAdLoader");
        bannerLoaderClasses.put(AdPlatforms.zhike.name(), "com.bravalia.ad.zhike.ZhiKeBannerAdLoader");
        bannerLoaderClasses.put(AdPlatforms.csj.name(), "com.bravalia.ad.csj.CsjBannerAdLoader");
        bannerLoaderClasses.put(AdPlatforms.google.name(), "com.bravalia.ad.google.GoogleBannerAdLoader");
        bannerLoaderClasses.put(AdPlatforms.lingu.name(), "com.lingu.adapter.mht.ad.LinguBannerAdLoader");
        bannerLoaderClasses.put(AdPlatforms.duomeng.name(), "com.bravalia.ad.domob.DomobBannerAdLoader");
    }

    /**
     * 信息流
     */
    public static final Map nativeLoaderClasses = new HashMap();

    static {
        // Eight platforms, the same set as interstitial: no bh.
        nativeLoaderClasses.put(AdPlatforms.gdt.name(), "com.bravalia.ad.gdt.GdtNativeAdLoader");
        nativeLoaderClasses.put(AdPlatforms.channel.name(), "com.bravalia.ad.channel.ChannelNativeAdLoader");
        nativeLoaderClasses.put(AdPlatforms.zhike.name(), "com.bravalia.ad.zhike.ZhiKeNativeAdLoader");
        nativeLoaderClasses.put(AdPlatforms.csj.name(), "com.bravalia.ad.csj.CsjNativeAdLoader");
        nativeLoaderClasses.put(AdPlatforms.google.name(), "com.bravalia.ad.google.GoogleNativeAdLoader");
        nativeLoaderClasses.put(AdPlatforms.lingu.name(), "com.lingu.adapter.mht.ad.LinguNativeAdLoader");
        nativeLoaderClasses.put(AdPlatforms.baidu.name(), "com.bravalia.ad.baidu.BaiduNativeAdLoader");
        nativeLoaderClasses.put(AdPlatforms.duomeng.name(), "com.bravalia.ad.domob.DomobNativeAdLoader");
    }

    /**
     * 插屏
     */
    public static final Map interstitialLoaderClasses = new HashMap();

    static {
        // Eight platforms, matching the native map key for key.
        interstitialLoaderClasses.put(AdPlatforms.gdt.name(), "com.bravalia.ad.gdt.GdtInterstitialAdLoader");
        interstitialLoaderClasses.put(AdPlatforms.channel.name(), "com.bravalia.ad.channel.ChannelInterstitialAdLoader");
        interstitialLoaderClasses.put(AdPlatforms.zhike.name(), "com.bravalia.ad.zhike.ZhiKeInterstitialAdLoader");
        interstitialLoaderClasses.put(AdPlatforms.csj.name(), "com.bravalia.ad.csj.CsjInterstitialAdLoader");
        interstitialLoaderClasses.put(AdPlatforms.google.name(), "com.bravalia.ad.google.GoogleInterstitialAdLoader");
        interstitialLoaderClasses.put(AdPlatforms.lingu.name(), "com.lingu.adapter.mht.ad.LinguInterstitialAdLoader");
        interstitialLoaderClasses.put(AdPlatforms.baidu.name(), "com.bravalia.ad.baidu.BaiduInterstitialAdLoader");
        interstitialLoaderClasses.put(AdPlatforms.duomeng.name(), "com.bravalia.ad.domob.DomobInterstitialAdLoader");
    }


    /**
     * unified广告
     */
    public static final Map unifiedLoaderClasses = new HashMap();

    static {
        // Five platforms. Here baidu and duomeng map to their self-render native loader classes
        // rather than a class named UnifiedAdLoader.
        unifiedLoaderClasses.put(AdPlatforms.gdt.name(), "com.bravalia.ad.gdt.GdtUnifiedAdLoader");
        unifiedLoaderClasses.put(AdPlatforms.channel.name(), "com.bravalia.ad.channel.ChannelUnifiedAdLoader");
        unifiedLoaderClasses.put(AdPlatforms.zhike.name(), "com.bravalia.ad.zhike.ZhiKeUnifiedAdLoader");
        // Same self-render naming for duomeng on the next line.
        unifiedLoaderClasses.put(AdPlatforms.baidu.name(), "com.bravalia.ad.baidu.BaiduSelfRenderNativeAdLoader");
        unifiedLoaderClasses.put(AdPlatforms.duomeng.name(), "com.bravalia.ad.domob.DomobSelfRenderNativeAdLoader");
    }

    /**
     * splash
     */
    public static final Map splashLoaderClasses = new HashMap();

    static {
        // Seven platforms, without bh or lingu.
        splashLoaderClasses.put(AdPlatforms.zhike.name(), "com.bravalia.ad.zhike.ZhiKeSplashAdLoader");
        splashLoaderClasses.put(AdPlatforms.channel.name(), "com.bravalia.ad.channel.ChannelSplashAdLoader");
        splashLoaderClasses.put(AdPlatforms.gdt.name(), "com.bravalia.ad.gdt.GdtSplashAdLoader");
        splashLoaderClasses.put(AdPlatforms.csj.name(), "com.bravalia.ad.csj.CsjSplashAdLoader");
        splashLoaderClasses.put(AdPlatforms.google.name(), "com.bravalia.ad.google.GoogleSplashAdLoader");
        splashLoaderClasses.put(AdPlatforms.baidu.name(), "com.bravalia.ad.baidu.BaiduSplashAdLoader");
        splashLoaderClasses.put(AdPlatforms.duomeng.name(), "com.bravalia.ad.domob.DomobSplashAdLoader");
    }

    /**
     * reward
     */
    public static final Map rewardLoaderClasses = new HashMap();

    static {
        // Four platforms. For baidu and duomeng the names are RewardVideoAdLoader classes.
        rewardLoaderClasses.put(AdPlatforms.zhike.name(), "com.bravalia.ad.zhike.ZhiKeRewardAdLoader");
        rewardLoaderClasses.put(AdPlatforms.channel.name(), "com.bravalia.ad.channel.ChannelRewardAdLoader");
        rewardLoaderClasses.put(AdPlatforms.baidu.name(), "com.bravalia.ad.baidu.BaiduRewardVideoAdLoader");
        rewardLoaderClasses.put(AdPlatforms.duomeng.name(), "com.bravalia.ad.domob.DomobRewardVideoAdLoader");
    }

    /**
     * float
     */
    public static final Map floatLoaderClasses = new HashMap();

    static {
        // Only zhike and channel have a float loader, so any other platform gets null.
        floatLoaderClasses.put(AdPlatforms.zhike.name(), "com.bravalia.ad.zhike.ZhiKeFloatAdLoader");
        floatLoaderClasses.put(AdPlatforms.channel.name(), "com.bravalia.ad.channel.ChannelFloatAdLoader");
    }


}
