/*
 * Pairs a bitmap with the photo filter for it; ImageCache replaces the bitmap with the filtered
 * result.
 */
package com.lordavia.longfigurecollage.model;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class BitmapHolder {
    public Bitmap bitmap=null;
    public Filter processor=new Filter();
}
