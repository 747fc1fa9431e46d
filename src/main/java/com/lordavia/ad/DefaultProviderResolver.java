/*
 * Builds AdMob and Facebook adapters and their configs for AdManager.initAdapters; other names get
 * no adapter and an empty config.
 */
package com.lordavia.ad;

import com.lordavia.ad.base.AdProvider;
import com.lordavia.ad.admob.AdMobProvider;
import com.lordavia.ad.facebook.FacebookProvider;

/**
 * 默认广告提供者
 */

public class DefaultProviderResolver implements AdManager.ProviderResolver {

    /**
     * While these stay empty, the AdMob config built below is empty too, so initAdapters asks for
     * a fresh config on each run and initializes the adapter with an empty app ID.
     */
    private String admobAppId = "";        //admob中填写应用
    private String admobInterstitialId = "";
    private String admobSplashId = "";
    private String admobBannerId = "";

    /**
     * Facebook IDs are stored as named extras, not in the typed ID fields, so AdConfig's getters
     * for those fields return null for this provider.
     */
    private String facebookSplashId = "FACEBOOK_PLACEMENT_ID_SPLASH";
    private String facebookExitId = "FACEBOOK_PLACEMENT_ID_EXIT";
    private String facebookListId = "FACEBOOK_PLACEMENT_ID_LIST";
    private String facebookShowcaseId = "FACEBOOK_PLACEMENT_ID_SHOWCASE";


    @Override
    public AdProvider createAdapter(String type) {
        if ("admob".equals(type)) {
            return new AdMobProvider();
        } else if ("facebook".equals(type)) {
            return new FacebookProvider();
        }
        return null;
    }

    @Override
    public AdConfig createConfig(String type) {
        // Each call returns a new config, so stored configs are not shared between provider names.
        AdConfig config = new AdConfig();

        if ("admob".equals(type)) {
            config.setAppId(admobAppId);
            config.setInterstitialId(admobInterstitialId);
            config.setBannerId(admobBannerId);
            config.setSplashId(admobSplashId);
        } else if ("facebook".equals(type)) {
            config = new AdConfig();
            config.putExtra("native_splash", facebookSplashId);                    //启动页
            config.putExtra("native_exit", facebookExitId);                        //退出页
            config.putExtra("native_list", facebookListId);                        //游戏列表
            config.putExtra("native_showcase_get_more", facebookShowcaseId);       //游戏展示页
            // The main-page key reuses the list placement ID.
            config.putExtra("native_main", facebookListId);               //主页面
        }

        return config;
    }

}
