/*
 * Adds load-count and retry settings to AdBase: an ad count, a retry limit defaulting to 2 and an
 * auto-retry switch defaulting to off, which subclasses read through protected getters.
 */
package com.lordavia.ad.base;

public abstract class RetryingAd extends AdBase{
    /**
     * Starts at 0 until setAdCount is called.
     */
    protected int adCount;
    protected int maxRetries = 2;
    private boolean autoRetry = false;

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }
    
    /**
     * 设置广告加载失败时是否自动重试.
     */
    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }
    
    public int getAdCount() {
        return adCount;
    }
    
    /**
     * 设置最大重试次数. 默认为2次.
     */
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }
    
    protected int getMaxRetries() {
        return maxRetries;
    }
    
    protected boolean isAutoRetry() {
        return autoRetry;
    }
}
