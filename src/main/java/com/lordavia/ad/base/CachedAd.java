package com.lordavia.ad.base;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Adds load state and a 30 000 ms cache window to retrying ads.
 */
public abstract class CachedAd extends RetryingAd {
    protected boolean loaded = false;
    private boolean cacheEnabled = false;
    private long cacheTtlMillis = 30 * 1000L; // 30 seconds
    private long lastLoadMillis = 0L;
    protected int failureLimit = 2;
    private int failureCount = 0;
    protected ConnectivityManager connectivityManager;
    /** Set once a load has been asked for. */
    protected boolean requested = false;
    /** Picks the built-in layout: 1 large, 6 full, 4 middle-expand, anything else middle. */
    protected int layoutStyle;
    private boolean minimal = false;

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
    
    protected boolean isLoaded() {
        return loaded;
    }
    
    protected void markUnloaded() {
        this.loaded = false;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }
    
    protected void recordLoadTime() {
        this.lastLoadMillis = System.currentTimeMillis();
    }
    
    /**
     * 检查缓存是否已过期.
     */
    protected boolean isStale() {
        // Always stale while caching is disabled. Before any recordLoadTime call, lastLoadMillis
        // is 0, so the elapsed time is huge and the cache counts as expired.
        return !cacheEnabled || (System.currentTimeMillis() - lastLoadMillis > cacheTtlMillis);
    }

    /**
     * A load may start while the network is connected, unless one was already asked for and the
     * ad it brought is still within the cache window.
     */
    protected boolean canLoad() {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && (!requested || needsReload());
    }

    /**
     * True when the ad on show is older than the cache window, and always while caching is off.
     */
    protected boolean needsReload() {
        return isStale();
    }

    protected void clearAds() {
        markUnloaded();
    }

    /**
     * Starts a new cache window for the ad about to be shown.
     */
    protected void resetState() {
        recordLoadTime();
    }

    /**
     * With caching on, a container that already shows an ad keeps it.
     */
    protected boolean isReusable() {
        return isCacheEnabled();
    }

    /**
     * Minimal mode leaves only the button, icon and title clickable.
     */
    public void setMinimal(boolean minimal) {
        this.minimal = minimal;
    }

    public boolean isMinimal() {
        return minimal;
    }
}
