package com.lordavia.ad.base;

import com.lordavia.ad.AdParams;
import com.lordavia.ad.analysis.AnalysisLogger;

import java.util.List;

/**
 * Common state for non-view ads. listeners is never created here, so notify calls do nothing until
 * a subclass assigns the list.
 */
public abstract class AdBase {
    protected AdParams params;
    protected List<AdEventListener> listeners;
    private AnalysisLogger analysisLogger;
    /**
     * Text colours of the rendered ad: 1 light text for dark backgrounds, 2 dark text, anything
     * else keeps the layout's colours.
     */
    protected int style;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setAnalysisLogger(AnalysisLogger analysisLogger) {
        this.analysisLogger = analysisLogger;
    }

    /**
     * set the current position of ad
     * @param position the ad position
     */
    public void setPosition(String position) {
        // params is created lazily; setPosition and setType can be called in any order without
        // losing earlier values.
        if (params == null) {
            params = new AdParams();
        }
        params.setPosition(position);
    }

    /**
     * Only clears listeners. Subclasses that override this without calling super skip even that.
     */
    public void release(){
        clearListeners();
    }

    public void setType(String type) {
        if (params == null) {
            params = new AdParams();
        }
        params.setType(type);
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
}
