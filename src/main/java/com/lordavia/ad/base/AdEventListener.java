package com.lordavia.ad.base;

import com.lordavia.ad.AdParams;

/**
 * 广告事件回调接口.
 */
public interface AdEventListener {
    /**
     * 广告加载成功回调.
     * @param params 广告参数
     */
    void onAdLoaded(AdParams params);
    
    /**
     * 广告加载失败回调.
     * @param params 广告参数
     */
    void onAdFailed(AdParams params);
}
