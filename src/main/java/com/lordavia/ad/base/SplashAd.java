/*
 * Base for splash ads bound to a unit ID: the constructor sets the type to splash, the activity
 * and container are passed only at show time, and subclasses report progress through the
 * SplashListener and the ready flag.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class SplashAd extends RetryingAd {
    protected String unitId;
    protected SplashListener listener;
    /**
     * Stays false until a subclass sets it; isReady reports it.
     */
    protected boolean ready = false;
    /**
     * Given in milliseconds, so 15000 is 15 seconds.
     */
    protected long timeoutMillis = 15000L;
    private String placementId;
    
    public SplashAd(String unitId) {
        super();
        this.unitId = unitId;
        setType("splash");
    }
    
    /**
     * 在指定的 Activity 和容器中展示开屏广告.
     * @param activity  当前 Activity
     * @param container 展示容器
     */
    public abstract void show(Activity activity, ViewGroup container);
    
    /**
     * 设置开屏广告回调监听.
     */
    public void setListener(SplashListener listener) {
        this.listener = listener;
    }
    
    /**
     * 设置广告位 ID.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
    
    /**
     * 检查广告是否已就绪.
     */
    public boolean isReady() {
        return ready;
    }
    
    protected SplashListener getListener() {
        return listener;
    }
    
    /**
     * 开屏广告回调接口.
     */
    public interface SplashListener {
        /** 广告已展示 */
        void onAdShown();
        /** 广告展示失败 */
        void onAdFailed(String reason);
        /** 广告被点击 */
        void onAdTapped();
        /** 广告已关闭 */
        void onAdClosed();
    }
}
