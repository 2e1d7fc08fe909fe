package com.lanrenia.sdk.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * {@link TextView} that always reports itself as focused, so marquee text
 * keeps scrolling.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Always reporting focus keeps marquee scrolling running even when another view holds the real
     * focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

}
