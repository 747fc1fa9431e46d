/*
 * Holds one ad provider's identifiers: an app ID, unit IDs per ad format and free-form string
 * extras, plus a listener that logs load results. The setters and getters are plain field access.
 * isEmpty() lets callers tell a config that was never filled from one that holds any value.
 */
package com.lordavia.ad;

import android.text.TextUtils;
import android.util.Log;

import com.lordavia.ad.base.AdEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告配置
 */

public class AdConfig {
    /**
     * Putting the same key twice keeps the last value.
     */
    private Map<String, String> extras = new HashMap<>();
    private String appId;
    private String interstitialId;
    private String splashId;
    private String bannerId;
    private String nativeId;
    /**
     * Handed to the ads made from this config; it logs each load and failure with the ad's type
     * and position.
     */
    private AdEventListener listener = new AdEventListener() {
        @Override
        public void onAdLoaded(AdParams params) {
            Log.d("AdConfig", "loaded " + params.getType() + " at " + params.getPosition());
        }

        @Override
        public void onAdFailed(AdParams params) {
            Log.d("AdConfig", "failed " + params.getType() + " at " + params.getPosition());
        }
    };

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }


    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public void setInterstitialId(String interstitialId) {
        this.interstitialId = interstitialId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public void setSplashId(String splashId) {
        this.splashId = splashId;
    }

    public AdEventListener getListener() {
        return listener;
    }

    public String getExtra(String key) {

        // Returns null for an absent key; a key explicitly mapped to null also yields null.
        return extras.containsKey(key) ? extras.get(key) : null;
    }

    public boolean isEmpty() {
        // True only when every ID is null or empty and no extra was ever stored; a single extra,
        // even one with an empty value, makes the config non-empty.
        return TextUtils.isEmpty(appId)
                && TextUtils.isEmpty(interstitialId)
                && TextUtils.isEmpty(nativeId)
                && TextUtils.isEmpty(bannerId)
                && TextUtils.isEmpty(splashId)
                && extras.size() == 0;
    }

}
