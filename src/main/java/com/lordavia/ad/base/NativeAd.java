/*
 * Base for a single native ad shown in a caller's container: it holds the context, unit ID,
 * callback and view callback, turns caching on by default and keeps the container only weakly.
 * Subclasses start their work from setContainer, which checks and stores the container, and report
 * results through the Callback set with setListener.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class NativeAd extends CachedAd implements NativeAdCallbacks {

    protected Context context;
    protected String unitId;
    protected ViewCallback viewCallback;
    protected int cachedCount;
    protected Callback listener;
    /** When set, onReady loads the ad again into its container once the cache window is over. */
    protected boolean autoShow = false;
    private String placementId;
    private WeakReference<ViewGroup> containerRef;

    public NativeAd(Activity activity,String unitId) {
        super();
        this.context = activity;
        this.unitId = unitId;
        setType("native_small");
        // With caching on, isStale is false for 30 seconds after recordLoadTime, so once requested
        // is set canLoad refuses repeat loads within that window.
        setCacheEnabled(true);
        // A null activity is allowed; connectivityManager then stays null, and canLoad returns
        // false.
        if (activity != null) {
            connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    public Callback getListener() {
        return listener;
    }
    
    @Override
    public void setAdCount(int adCount) {
        // Example: setAdCount(3) then setPreloadCount(5) leaves getAdCount() at 3 while
        // RetryingAd.adCount holds 5.
        this.cachedCount = adCount;
    }

    /** How many ads to load ahead; kept in RetryingAd.adCount, apart from the layout in cachedCount. */
    public void setPreloadCount(int preloadCount) {
        super.setAdCount(preloadCount);
    }
    
    /**
     * 设置原生广告的容器ViewGroup.
     * 广告SDK将在该容器内渲染广告内容.
     * @param container 广告容器
     * @throws Exception 容器为null时抛出异常
     */
    public void setContainer(ViewGroup container) throws Exception {
        if (container == null) {
            throw new Exception("mNativeAdContainer is null, you need setNativeAdContainer");
        }
        // Held weakly so the ad does not keep a closed screen's views alive; getContainer returns
        // null once the container is collected.
        containerRef = new WeakReference<>(container);
    }
    
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    /**
     * 设置视图回调.
     * @param callback 回调接口
     */
    public void setViewCallback(ViewCallback callback) {
        this.viewCallback = callback;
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
    public int getAdCount() {
        return cachedCount;
    }

    /**
     * Overrides AdBase.release with an empty body, so listeners held in AdBase are not cleared
     * here.
     */
    @Override
    public void release() {
    }
    
    /**
     * 获取广告容器.
     */
    protected ViewGroup getContainer() {
        return containerRef != null && containerRef.get() != null ? containerRef.get() : null;
    }

    /**
     * 原生广告视图回调.
     */
    public interface ViewCallback {
        void onEvent();
    }
    
    /**
     * 默认为空实现，子类可覆写.
     */
    public void onReady() {
        // 默认空实现
    }
    
    /**
     * 默认为空实现，子类可覆写.
     */
    public void onClose() {
        // 默认空实现
    }
}
