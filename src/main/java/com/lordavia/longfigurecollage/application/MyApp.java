/*
 * Sets up channel and ad settings when the process starts, and logs low-memory callbacks. onCreate
 * initializes ChannelManager with a channel name and a provider list, and calls
 * setAdEnabled(false) unless the channel is Google Play or Samsung. It then installs a provider
 * resolver on the shared AdManager before configureAds runs. configureAds picks the default
 * provider from the channel flags and sets frequency, interval and enablement.
 */
package com.lordavia.longfigurecollage.application;

import android.util.Log;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.DefaultProviderResolver;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.channel.ChannelManager;

public class MyApp extends AdBaseApplication {

    /**
     * Checks the channel flags in a fixed order, so the first match sets the default provider; if
     * none match, no default provider is set here.
     */
    private void configureAds() {
        if (ChannelManager.getInstance().useAdmobAds()) {
            AdManager.getInstance().setDefaultProvider("admob");
        } else if (ChannelManager.getInstance().useGdtAds()) {
            AdManager.getInstance().setDefaultProvider("gdt");
        } else if (ChannelManager.getInstance().useOppoAds()) {
            AdManager.getInstance().setDefaultProvider("oppo");
        } else if (ChannelManager.getInstance().useXiaomiAdsLegacy()) {
            AdManager.getInstance().setDefaultProvider("xiaomi");
        }

        AdManager adManager = AdManager.getInstance();
        adManager.setFrequency(7);
        // Ads are enabled on the AdManager only when the channel reports a free build.
        adManager.setEnabled(ChannelManager.getInstance().isFree());
        adManager.setInterval(15);
        adManager.initAdapters(this.getApplicationContext(), "admob,facebook");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initializes the channel before any getInstance query below and in configureAds reads it.
        ChannelManager.init("google_play_free", "admob,facebook");
        if (!ChannelManager.getInstance().isGooglePlay() && !ChannelManager.getInstance().isSamsung()) {
            setAdEnabled(false);
        }

        AdManager.getInstance().setProviderResolver(new DefaultProviderResolver());

        configureAds();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("MyApp", " onLowMemory ... ");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.e("MyApp", " onTrimMemory ... level:" + level);
    }
}
