/*
 * Two-button prompt dialog: both buttons route through click, which hands the press to the
 * caller's listener with the matching DialogInterface button constant or, when none is set, just
 * dismisses. Title and message go into the layout's own text views, since the window title bar is
 * removed.
 */
package com.lanrenia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanrenia.sdk.R;

/**
 * 提示框：标题、内容、确定和取消
 */
public class TipsDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public TipsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acehand_dialog_tips);
        titleView = (TextView) findViewById(R.id.acehand_tv_title);
        messageView = (TextView) findViewById(R.id.acehand_tv_tips);
        ((Button) findViewById(R.id.acehand_btn_positive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(positiveListener, BUTTON_POSITIVE);
            }
        });
        ((Button) findViewById(R.id.acehand_btn_negative)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(negativeListener, BUTTON_NEGATIVE);
            }
        });
    }

    /**
     * With a listener set, the dialog stays open unless that listener dismisses it; passing null
     * to a setter brings back plain dismissal.
     */
    private void click(DialogInterface.OnClickListener listener, int which) {
        if (listener != null) {
            listener.onClick(this, which);
        } else {
            dismiss();
        }
    }

    /**
     * Only the int overload is overridden; setTitle(CharSequence) still goes to Dialog's own
     * window title, which is hidden here.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }
}
