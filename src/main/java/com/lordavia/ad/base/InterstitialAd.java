/*
 * Base for full-screen interstitial ads made for one activity and unit ID: the constructor records
 * both, sets the type to interstitial and looks up the connectivity service, and subclasses
 * implement show and track readiness through the loaded flag.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RelativeLayout;

public abstract class InterstitialAd extends AdBase implements Showable{
    protected Activity activity;
    protected String unitId;
    protected ConnectivityManager connectivityManager;
    private boolean loaded = false;
    private String placement;

    public InterstitialAd(Activity activity, String unitId) {
        super();
        this.activity = activity;
        this.unitId = unitId;
        setType("interstitial");
        // The activity must be non-null here, since the service lookup is called on it.
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    /**
     * 在指定的 RelativeLayout 容器中展示插屏广告.
     * 默认实现调用 show()，可由各提供商针对性扩展.
     * @param container 广告展示容器
     */
    public void showIn(RelativeLayout container) {
        // This default ignores the container.
        show();
    }
    
    /**
     * 设置广告展示位置标识.
     * @param placement 位置标识
     */
    public void setPlacement(String placement) {
        this.placement = placement;
    }
    
    /**
     * 标记广告是否已加载.
     */
    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
    
    /**
     * 检查广告是否已加载.
     */
    protected boolean isLoaded() {
        return loaded;
    }

    @Override
    public void release() {

    }
}
