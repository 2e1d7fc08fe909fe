/*
 * Runs after each image load and fades the image in over 500 ms only the first time that URI is
 * shown; later loads of the same URI, and loads with a null bitmap, get no fade.
 */
package com.lanrenia.sdk.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades an image in the first time its URI is displayed.
 */
public class ImageFadeListener extends SimpleImageLoadingListener {

    /**
     * Static, so every listener instance shares one record of URIs; entries are never removed.
     */
    static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // view must be an ImageView, or the cast throws ClassCastException.
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !loadedUrls.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUrls.add(imageUri);
            }
        }
    }
}
