package com.lordavia.ad.base;

import android.view.ViewGroup;

/**
 * Adds rendering into a container at a position index, used for list-style feeds.
 */
public interface NativeFeedEvents extends NativeAdCallbacks {
    /**
     * 将广告渲染到指定的 ViewGroup 中.
     * @param container 容器
     * @param position  渲染位置索引
     */
    void renderInto(ViewGroup container, int position);
}
