/*
 * Load, pause and resume calls that BannerAd subclasses implement.
 */
package com.lordavia.ad.base;

public interface AdLifecycle {
    void load(String unitId);
    void pause();
    void resume();
}
