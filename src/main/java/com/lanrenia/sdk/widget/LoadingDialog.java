/*
 * Title-less loading dialog whose message can be changed any time after construction.
 */
package com.lanrenia.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lanrenia.sdk.R;

/**
 * 加载中
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acehand_dialog_loading);
    }

    /**
     * Looks the text view up on each call rather than caching it.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(R.id.acehand_tv_tips)).setText(message);
    }
}
