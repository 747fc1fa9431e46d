package com.lordavia.ad.base;

/**
 * 可展示广告的接口.
 */
public interface Showable {
    /**
     * 展示广告.
     */
    void show();
}
