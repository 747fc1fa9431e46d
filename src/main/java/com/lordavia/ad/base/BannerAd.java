/*
 * Base view for banner ads: a RelativeLayout that subclasses fill with a provider's view, holding
 * the listener list, the params passed to listeners, and the app ID and analysis logger set by
 * callers. The constructor sets the type to banner, which creates params. Subclasses call
 * notifyAdLoaded or notifyAdFailed when the provider reports a result, and release clears the
 * listeners.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordavia.ad.AdParams;
import com.lordavia.ad.analysis.AnalysisLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerAd extends RelativeLayout implements AdLifecycle {
    protected List<AdEventListener> listeners;
    protected AdParams params;
    private AnalysisLogger analysisLogger;
    /**
     * Defaults to WRAP_CONTENT; nothing in this class changes it.
     */
    protected int initialHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private String appId;
    protected ConnectivityManager connectivityManager;

    public BannerAd(Context context) {
        super(context);
        setAdType("banner");
        // The context must be non-null, since the connectivity service is looked up from it here.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void addListener(AdEventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Null listeners are dropped and duplicates are kept, so adding one listener twice makes
        // it hear each event twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Only clears listeners; subclasses free their provider views in their own override.
     */
    public void release() {
        clearListeners();
    }

    /**
     * Called when ad failed to load.
     */
    protected void notifyAdFailed() {
        if(listeners!=null) {
            for (AdEventListener listener : listeners) {
                if (listener != null) {
                    listener.onAdFailed(params);
                }
            }
        }
    }

    /**
     * Called when ad loaded.
     */
    protected void notifyAdLoaded() {
        if(listeners!=null) {
            for (AdEventListener listener : listeners) {
                if (listener != null) {
                    listener.onAdLoaded(params);
                }
            }
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    protected Activity getActivity() {
        Context context = getContext();
        // Unwraps the context chain until an Activity appears; a chain ending in a context that is
        // not a wrapper, such as the application context, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public String getAdAppId() {
        return appId;
    }

    /**
     * 获取广告所在的位置，请参考 {@link #setAdPosition(String)}
     */
    public String getAdPosition() {
        return params == null ? null : params.getPosition();
    }

    /**
     * 获取广告类型，请参考 {@link #setAdType(String)}
     */
    public String getAdType() {
        return params == null ? null : params.getType();
    }

    public AnalysisLogger getAnalysisLogger() {
        return analysisLogger;
    }

    public int getInitialHeight() {
        return initialHeight;
    }

    public void setAdAnalysisLogger(AnalysisLogger analysisLogger) {
        this.analysisLogger = analysisLogger;
    }

    public void setAdAppId(String appId) {
        this.appId = appId;
    }

    protected void setAdName(String name) {
        // Like the other setters, creates params on first use, so the setters can be called in any
        // order.
        if (params == null) {
            params = new AdParams();
        }
        params.setName(name);
    }

    /**
     * 设置广告出现的位置
     *
     * @param position 广告位置
     */
    public void setAdPosition(String position) {
        if (params == null) {
            params = new AdParams();
        }
        params.setPosition(position);
    }

    /**
     * 设置广告类型，如 "banner"、"interstitial"、"native_small"、"splash"
     */
    public void setAdType(String type) {
        if (params == null) {
            params = new AdParams();
        }
        params.setType(type);
    }

    /**
     * @deprecated Use {@link #addListener(AdEventListener)} instead
     */
    @Deprecated
    public void setBaseAdListener(AdEventListener listener) {
        // Appends rather than replaces, so repeated calls keep every earlier listener.
        addListener(listener);
    }
}
