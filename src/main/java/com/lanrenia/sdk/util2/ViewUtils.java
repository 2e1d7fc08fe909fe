/*
 * Renders a view into a new ARGB_8888 bitmap.
 */
package com.lanrenia.sdk.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewUtils {

    /**
     * 截取View的画面
     */
    public static Bitmap captureView(View view) {
        // Sizes are raised to at least 1 because createBitmap rejects zero, as for a view not yet
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
