/*
 * Runs filter jobs in two stages through static lists. Callers queue BitmapHolders with
 * addPending. takeProcessed filters every queued bitmap, moves each holder to the processed list
 * and returns that list. clearAll starts both lists over.
 */
package com.lordavia.longfigurecollage.util;

import android.graphics.Bitmap;

import com.lordavia.longfigurecollage.model.BitmapHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片缓存
 */
public final class ImageCache {

    /** 待处理的bitmap列表 */
    private static List<BitmapHolder> pending;

    /** 已经处理完的bitmap列表 */
    private static List<BitmapHolder> processed;

    static {
        pending = new ArrayList<>();
        processed = new ArrayList<>();
    }

    /**
     * 获取已经处理完的位图 列表
     */
    public static List<BitmapHolder> takeProcessed() {
        // Pending holders are processed once: pending is emptied after they are appended.
        for (BitmapHolder holder : pending) {
            Bitmap srcBitmap = holder.bitmap;
            // The filter works on a mutable RGB_565 copy, not on the holder's original bitmap; a
            // holder whose bitmap is null throws here.
            srcBitmap = srcBitmap.copy(Bitmap.Config.RGB_565, true);
            Bitmap content = holder.processor.processFilter(srcBitmap);
            holder.bitmap = content;
            processed.add(holder);
        }
        pending = new ArrayList<>();
        // Returns the live list itself, so it grows across calls until clearAll and reflects later
        // additions.
        return processed;
    }

    /**
     * 添加一张 未处理位图
     */
    public static void addPending(BitmapHolder holder) {
        pending.add(holder);
    }

    /**
     * 清空所有的位图缓存列表
     */
    public static void clearAll() {
        // Replaces the lists instead of clearing them, so a list that takeProcessed already
        // returned keeps its contents.
        pending = new ArrayList<>();
        processed = new ArrayList<>();
    }
}
