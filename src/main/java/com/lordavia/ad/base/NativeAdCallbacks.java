package com.lordavia.ad.base;

public interface NativeAdCallbacks {
    /**
     * 原生广告回调接口.
     */
    interface Callback {
        /**
         * 广告加载成功
         */
        void onAdLoaded();

        /**
         * Called when the ad failed
         * @param errorCode The error code.
         * @param reason why the load failed
         */
        void onAdFailed(int errorCode, String reason);

        /**
         * Called when the ad is closed
         * @param reason the reason for closing
         */
        void onAdClosed(String reason);
    }
}
