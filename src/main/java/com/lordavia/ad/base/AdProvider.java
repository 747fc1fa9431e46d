package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;

/**
 * 广告提供者抽象基类.
 * 定义创建各类广告实例的工厂方法。
 */
public abstract class AdProvider {

    /**
     * 初始化广告提供者。
     * @param context 上下文
     * @param appId   应用ID
     */
    public abstract void initialize(Context context, String appId);

    /**
     * 创建横幅广告。
     * @param context 上下文
     * @return 横幅广告实例
     */
    public abstract BannerAd createBanner(Context context);

    /**
     * 创建原生广告。
     * @param activity 上下文
     * @param unitId   广告单元ID
     * @return 原生广告实例
     */
    public abstract NativeAd createNativeAd(Activity activity, String unitId);

    /**
     * 创建原生图文信息流广告。
     * @param activity 上下文
     * @param unitId   广告单元ID
     * @return 原生图文信息流广告实例
     */
    public abstract NativeFeedAd createNativeFeed(Activity activity, String unitId);

    /**
     * 创建插屏广告。
     * @param activity 上下文
     * @param unitId   广告单元ID
     * @return 插屏广告实例
     */
    public abstract InterstitialAd createInterstitial(Activity activity, String unitId);

    /**
     * 创建开屏广告。
     * @param unitId 广告单元ID
     * @return 开屏广告实例
     */
    public abstract SplashAd createSplash(String unitId);
    
    /**
     * 创建原生广告（别名方法）.
     */
    public NativeAd newNativeAd(Activity activity, String unitId) {
        // Delegates to createNativeAd, so a provider only has to override the abstract method for
        // both names to work.
        return createNativeAd(activity, unitId);
    }
    
    /**
     * 创建原生图文信息流广告（别名方法）.
     */
    public NativeFeedAd newNativeFeed(Activity activity, String unitId) {
        // Delegates to createNativeFeed; overriding only the abstract method changes both entry
        // points.
        return createNativeFeed(activity, unitId);
    }

}
