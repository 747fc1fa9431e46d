package com.lordavia.ad.base;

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
}
