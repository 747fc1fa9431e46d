/*
 * Static helpers for image files and storage: decoding a sampled raw resource, finding or creating
 * folders on external storage, and cutting a bitmap into grid tiles. Further helpers save a bitmap
 * as JPEG, fit image bounds into a target size, and register files with the system gallery.
 * addImageToGallery chains checkFileExists, buildImageValues (which uses resolveTimestamp) and
 * getMimeType to build a MediaStore row. The methods share no state.
 */
package com.lordavia.longfigurecollage.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Decodes as RGB_565 at the given sample size, e.g. 4 keeps a quarter of each side; the stream
     * is closed after decoding, and an undecodable resource returns null.
     */
    public static Bitmap decodeRawResource(Context context, int resId, int inSampleSize) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inSampleSize = inSampleSize;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取SD卡网格应用目录  <BR/>
     *
     * @return 网格应用目录所对应的文件，获取失败返回null
     */
    public static File getExternalAppDir() {
        File dir = null;
        if (FileUtils.isExternalStorageMounted()) {
            dir = new File(Environment.getExternalStorageDirectory(), "NineCut");
            // The folder is returned only if it already exists or mkdirs succeeds; otherwise the
            // method returns null, as it also does when storage is not mounted.
            if (dir.exists() || dir.mkdirs()) {
                return dir;
            }
        }
        return null;
    }

    /**
     * 获取子文件夹，如果不存在自动创建
     * @param parentDir 父文件夹目录
     * @param dirName 子文件名
     * @return 子文件夹，获取失败返回null
     */
    public static File getOrCreateSubDir(File parentDir, String dirName) {
        File file = null;
        // Returns null when the parent folder is missing instead of creating the whole chain.
        if (parentDir.exists()) {
            file = new File(parentDir, dirName);
            if (file.exists() || file.mkdirs()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Cuts the source into row x column tiles with gap pixels between them; null when the source is
     * null.
     */
    public static List<Bitmap> splitBitmap(Bitmap srcBit, final int row, final int column, int gap) {
        List<Bitmap> data = null;
        if (srcBit != null) {
            data = new ArrayList<Bitmap>();
            // E.g. width 1000, column 3, gap 5 gives w = (1000-10)/3 = 330; any leftover pixels at
            // the edge are dropped.
            int w = (srcBit.getWidth() - (column - 1) * gap) / column;
            int h = (srcBit.getHeight() - (row - 1) * gap) / row;
            // Tiles are added row by row from left to right, so index i*column+j is row i, column
            // j; e.g. in a 3x3 grid, index 5 is row 1, column 2.
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < column; j++) {
                    // The x offset is j*(w+gap), e.g. j 2 with w 330 and gap 5 gives 670; a row or
                    // column count of 0 makes the division above throw ArithmeticException.
                    Bitmap newBitmap = Bitmap.createBitmap(srcBit, j * w + j * gap, i * h + i * gap, w, h);
                    data.add(newBitmap);
                }
            }
        }
        return data;
    }

    /**
     * 通知系统图库更新
     *
     * @param filename 要存储的文件的绝对路径
     */
    public static void notifyMediaScanner(Context context, String filename) {
        // Inserts the image into MediaStore, then broadcasts a scan request for the file URI; if
        // the file is missing, the error is logged and only the broadcast runs.
        File file = new File(filename);
        Uri uri = Uri.fromFile(file);
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            Log.e("FileUtils", "========FileNotFoundException");
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    /**
     * 保存bitmap到SDcard
     *
     * @param bitmap   要保存的bitmap
     * @param filePath 路径
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) {
        // Deletes any existing file first, then writes JPEG at quality 100 whatever the extension;
        // IO errors are printed and not thrown, so the caller cannot tell whether the save worked.
        File filePhoto = new File(filePath);
        if (filePhoto.exists()) {
            filePhoto.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(filePhoto);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                // Closed in finally so the stream is released even when compress or flush throws.
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查指定的文件路径是否存在
     *
     * @param path 文件路径
     * @return 文件路径所对应的文件是否存在
     */
    private static boolean checkFileExists(String path) {
        boolean status = new File(path).exists();
        if (!status) {
            Log.e("FileUtils", "文件不存在 path = " + path);
        }
        return status;
    }

    /**
     * Fits the image bounds into targetWidth x targetHeight, keeps the aspect ratio and never
     * enlarges; only the bounds are decoded. E.g. 4000x3000 into 1080x1920 takes the landscape
     * branch: width 1080 and height 3000*1080/4000 = 810, which already fits.
     */
    public static int[] computeScaledSize(Context context, String imagePath, int targetWidth, int targetHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        int outWidth = opts.outWidth;
        int outHeight = opts.outHeight;
        float ratio = outWidth * 1.0f / outHeight;
        // ratio compares the sides: above 1 is landscape, below 1 is portrait, and exactly 1 is
        // square.
        if (ratio > 1) {
            if (outWidth > targetWidth) {
                outWidth = targetWidth;
                outHeight = (int) (outHeight * (outWidth * 1.0f / opts.outWidth));
            }
        } else if (ratio < 1) {
            if (outHeight > targetHeight) {
                outHeight = targetHeight;
                outWidth = (int) (outWidth * (outHeight * 1.0f / opts.outHeight));
            }
        } else {
            if (outWidth > targetWidth) {
                // Square images use targetWidth for both sides; the height is fitted below.
                outHeight = outWidth = targetWidth;
            }
        }
        // The side the branch above left alone may still be too long; it is fitted too.
        if (outWidth > targetWidth) {
            outHeight = (int) (outHeight * (targetWidth * 1.0f / outWidth));
            outWidth = targetWidth;
        }
        // E.g. a 2000x2000 image into 1080x720 is first set to 1080x1080, then here to 720x720.
        if (outHeight > targetHeight) {
            outWidth = (int) (outWidth * (targetHeight * 1.0f / outHeight));
            outHeight = targetHeight;
        }
        return new int[]{outWidth, outHeight};
    }

    /**
     * Picks the type from the end of the lowercased path; anything that does not end in jpg, jpeg,
     * png or gif gets image/jpeg.
     */
    private static String getMimeType(String filePath) {
        String lowerPath = filePath.toLowerCase();
        String mimeType = "image/jpeg";
        if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg")) {
            mimeType = "image/jpeg";
        } else if (lowerPath.endsWith("png")) {
            mimeType = "image/png";
        } else if (lowerPath.endsWith("gif")) {
            mimeType = "image/gif";
        }
        return mimeType;
    }

    /**
     * Puts the current time in place of a zero or negative timestamp.
     */
    private static long resolveTimestamp(long timestamp) {
        long defaultTimeStamp = timestamp;
        if (defaultTimeStamp <= 0) {
            defaultTimeStamp = System.currentTimeMillis();
        }
        return defaultTimeStamp;
    }

    /**
     * Fills the name, date, absolute path and size columns; the size is read from the file when
     * this runs, so the file should be fully written before the call.
     */
    private static ContentValues buildImageValues(String filePath, long timestamp) {
        ContentValues values = new ContentValues();
        File file = new File(filePath);
        timestamp = resolveTimestamp(timestamp);
        values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, timestamp);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, timestamp);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        return values;
    }

    /**
     * Adds a MediaStore row that describes an existing file, without copying it; when the file is
     * missing, nothing is inserted and checkFileExists logs the path.
     */
    public static void addImageToGallery(Context context, String filePath, int width, int height) {
        if (checkFileExists(filePath)) {
            long timestamp = System.currentTimeMillis();
            ContentValues values = buildImageValues(filePath, timestamp);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timestamp);
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            // Width and height are written only above API 16 and only when positive, so 0 or a
            // negative value leaves them unset.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                if (width > 0) {
                    values.put(MediaStore.Images.ImageColumns.WIDTH, width);
                }
                if (height > 0) {
                    values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
                }
            }
            String mimeType = getMimeType(filePath);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
            context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * 判断外部存储是否可用
     *
     * @return SD卡是否可用
     */
    public static boolean isExternalStorageMounted() {
        // True only in the MEDIA_MOUNTED state, so storage mounted read-only counts as
        // unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
