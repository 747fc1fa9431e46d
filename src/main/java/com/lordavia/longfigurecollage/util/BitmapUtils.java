package com.lordavia.longfigurecollage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmap scaling and sampled decoding helpers.
 */
public class BitmapUtils {
    /**
     * 将某一位图缩放到指定宽度高度，注意该函数将改变长宽比例
     * @param w 目标宽度
     * @param h 目标高度
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Returns a new bitmap; the input is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 使用压缩率， 获取适合控件显示的图片的大小
     * @param pathName 图片地址
     * @param width 缩放后宽度
     * @param height 缩放后高度
     */
    public static Bitmap decodeSampledBitmap(String pathName,int width,int height){
        Bitmap bitmap = null;
        FileInputStream stream = null;
        try {
            // 获取 Bitmap 资源可以通过 资源， 文件， 流来获取
            stream = new FileInputStream(pathName);

            // 将 BitmapFactory.Options 的 inJustDecodeBounds 参数设置为true 并读取图片到 BitmapFactory 中
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The same descriptor is decoded twice; the stream is closed at the end.
            BitmapFactory.decodeFileDescriptor(stream.getFD(), null, options);
            int inSampleSize = 1;
            // Sample size is derived from the shorter side's ratio, e.g. 4000x3000 into 1000x1000
            // gives heightRatio 3.
            if (options.outHeight > height || options.outWidth > width) {
                int widthRatio = Math.round((float) options.outWidth / width);
                int heightRatio = Math.round((float) options.outHeight / height);
                if (options.outWidth > options.outHeight) {
                    inSampleSize = heightRatio;
                } else {
                    inSampleSize = widthRatio;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // 将 BitmapFactory.Options 的 inJustDecodeBounds 参数设置为false 获取图片
            bitmap = BitmapFactory.decodeFileDescriptor(stream.getFD(), null, options);
        }catch (Exception e){
            Log.e("BitmapUtils", "decode failed: " + pathName, e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when decoding fails or any exception is caught.
        return  bitmap;
    }
}
