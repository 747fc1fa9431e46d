/*
 * Holds the screen size in pixels as mutable static fields with defaults, and the list of sticker
 * folder paths.
 */
package com.lordavia.longfigurecollage.config;

public class Constants {
    /**
     * 屏幕宽度，单位像素
     */
    public static int screenWidth = 720;
    /**
     * 屏幕高度，单位像素
     */
    public static int screenHeight = 1280;

    public static final String[] stickerFolders = {
            "stickers/tieba",
            "stickers/effet",
            "stickers/other",
    };
}
