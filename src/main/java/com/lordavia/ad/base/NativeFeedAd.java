/*
 * Base for ads rendered into list containers by position: it holds the context, unit ID and
 * callback, leaves caching off, and lets subclasses place ads through renderInto.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

public abstract class NativeFeedAd extends CachedAd implements NativeFeedEvents {

    protected Context context;
    protected String unitId;
    protected Callback listener;
    private int maxAds = 10;
    private String placementId;
    public NativeFeedAd(Activity activity, String unitId) {
        super();
        this.context = activity;
        this.unitId = unitId;
        // Caching stays off, so isStale is always true and canLoad allows a new load whenever the
        // network is connected.
        setType("native_small");
        if (activity != null) {
            connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    public Callback getListener() {
        return listener;
    }
    
    /**
     * 标记广告已加载.
     */
    public void markLoaded(ViewGroup container, int position) {
        // Ignores both arguments and only sets the shared loaded flag; subclasses may report
        // differently.
        loaded = true;
    }
    
    /**
     * 设置广告事件监听器.
     */
    public void setListener(Callback listener) {
        this.listener = listener;
    }
    
    /**
     * 设置广告位ID.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
    
    @Override
    public void release() {

    }
}
