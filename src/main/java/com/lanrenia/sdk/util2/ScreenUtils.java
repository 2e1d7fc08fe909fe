/*
 * Scales pixel sizes by the ratio of the screen's shorter side to a 480-pixel base, using
 * dimensions cached from DisplayMetrics. init runs lazily on the first scale call if it hasn't
 * been called yet.
 */
package com.lanrenia.sdk.util2;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * @Title: ScreenUtils
 * @Package com.lanrenia.sdk.util2
 */

public class ScreenUtils {

    public static int screenWidth = -1;
    public static int screenHeight = -1;

    private static float density = -1;
    // 比例 宽度(零部件宽度/手机分辨率) 适配不同手机，成比例缩放
    private static float widthScale = -1;
    private static float heightScale = -1;

    /**
     * 初始化宽高
     */
    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The swap makes width the shorter side, so the scales are the same in either orientation.
        if (screenWidth > screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        density = dm.density;
        // 以 480 * 800 为基准的比例
        widthScale = ((float) screenWidth) / 480;
        // A 1080x1920 screen gives widthScale 2.25 and heightScale 2.4.
        heightScale = ((float) screenHeight) / 800;
    }

    // 按宽度比例缩放
    public static int scale(Context context, int src) {
        return scaleInt(context, src);
    }

    private static int scaleInt(Context context, int src) {
        // The cast truncates: with a widthScale of 2.25, src 15 gives 33.75, which becomes 33.
        return (int) (src * getWidthScale(context));
    }

    // 未初始化时先初始化
    public static float getWidthScale(Context context) {
        // -1 marks "not initialized"; once set, the value is never recomputed.
        if (widthScale > 0) {
            return widthScale;
        }
        init(context);
        return widthScale;
    }
}
