/*
 * Dialog showing an account and password in two text views; each setter looks its view up again,
 * so both work any time after construction.
 */
package com.lanrenia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lanrenia.sdk.R;

/**
 * 游客账号和密码，截图保存到相册
 */
public class ScreenshotsDialog extends Dialog {

    public ScreenshotsDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acehand_dialog_screenshots);
    }

    public void setAccount(String account) {
        ((TextView) findViewById(R.id.acehand_tv_account)).setText(account);
    }

    public void setPassword(String password) {
        ((TextView) findViewById(R.id.acehand_tv_password)).setText(password);
    }
}
