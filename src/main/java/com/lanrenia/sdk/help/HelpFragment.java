/*
 * Shows the customer-service help screen and lets the user act on it. After init has looked up the
 * widgets, onViewCreated wires the listeners and asks the presenter to load the help data. The
 * presenter then calls back showServiceInfo, which fills the QR image and the label-plus-value
 * texts. Clicking a row copies or dials the part of its text after the colon. Long-pressing the QR
 * image saves it to storage. Dialing and saving each sit behind a confirmation dialog and a
 * permission check, whose result returns through onRequestPermissionsResult.
 */
package com.lanrenia.sdk.help;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanrenia.android.app.ChildFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.dialog.TipsDialog;
import com.lanrenia.sdk.image.ImageFadeListener;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.toast.ToastUtils;
import com.lanrenia.sdk.util2.ClipboardUtils;
import com.lanrenia.sdk.util2.FileUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.PermissionUtils;
import com.lanrenia.sdk.util2.ViewUtils;

/**
 * Main UI for the help screen.
 */
public class HelpFragment extends ChildFragment
        implements HelpContract.View2 {

    private ImageView qrcodeView;
    /**
     * Each text holds a label followed by its value, written by showServiceInfo; the click
     * handlers read the value back out of this text rather than keeping it separately.
     */
    private TextView callText, qqText, qqGroupText, wechatText, timeText;
    private TextView versionText;

    private View callLayout, qqLayout, qqGroupLayout, wechatLayout,
            timeLayout;

    /**
     * Set through setPresenter, normally from the HelpPresenter constructor; onViewCreated and
     * onActivityResult dereference it, so it must be bound before the view is created.
     */
    private HelpPresenter presenter;

    @Override
    public void setPresenter(HelpPresenter presenter) {
        bindPresenter(presenter);
    }

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_help;
    }

    /**
     * onViewCreated dereferences every widget field looked up here, so they must be set before it
     * runs.
     */
    @Override
    protected void init() {
        qrcodeView = (ImageView) findViewById(R.id.acehand_img_qrcode);
        versionText = (TextView) findViewById(R.id.acehand_tv_version);

        callLayout = findViewById(R.id.acehand_ll_call);
        qqLayout = findViewById(R.id.acehand_ll_qq);
        qqGroupLayout = findViewById(R.id.acehand_ll_qqgroup);
        wechatLayout = findViewById(R.id.acehand_ll_wechat);
        timeLayout = findViewById(R.id.acehand_ll_time);

        callText = (TextView) findViewById(R.id.acehand_tv_call);
        qqText = (TextView) findViewById(R.id.acehand_tv_qq);
        qqGroupText = (TextView) findViewById(R.id.acehand_tv_qqgroup);
        wechatText = (TextView) findViewById(R.id.acehand_tv_wechat);
        timeText = (TextView) findViewById(R.id.acehand_tv_time);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActivityTitle(R.string.acehand_title_help);

        // The localized prefix is joined directly to the SDK version name, with no separator added
        // in code.
        versionText.setText(getString(R.string.acehand_current_versionname)
                + AcehandSDK.VERSION_NAME);

        // A long press asks for confirmation first. On confirm, the picture is saved at once if
        // checkStoragePermissions(5) reports true; otherwise only the case 5 branch of
        // onRequestPermissionsResult can save it.
        qrcodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TipsDialog tipsDialog = new TipsDialog(mContext);
                tipsDialog.setTitle(R.string.acehand_tips);
                tipsDialog.setMessage(getString(R.string.acehand_save_picture_to_album));
                tipsDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (checkStoragePermissions(5)) {
                            savePicture();
                        }
                    }
                });
                tipsDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                tipsDialog.setCancelable(true);
                showDialogFragment(tipsDialog, "TipsDialog");
                // Returning true consumes the long press, so a plain click is not also delivered
                // to the image.
                return true;
            }
        });

        // One shared listener serves all five rows and tells them apart by identity inside
        // clickListener.
        callLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        qqGroupLayout.setOnClickListener(clickListener);
        wechatLayout.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
        // hide the service time
        timeLayout.setVisibility(View.GONE);

        // Loading starts only after the listeners are in place; the result arrives later through
        // showServiceInfo or showToast.
        presenter.loadHelpInfo();
    }

    /**
     * Dials the number shown in callText. The text is split on colons and the second piece is
     * trimmed, so "Tel: 4001234" dials "tel:4001234". The text must contain at least one colon.
     * ACTION_CALL places the call directly, which is why this runs only after the phone permission
     * check.
     */
    private void callServicePhone() {
        String phoneStr = callText.getText().toString();
        String[] items = phoneStr.split(":");
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + items[1].trim()));
        startActivity(intent);
    }

    /**
     * Captures what the image view currently draws, which is the default drawable if the QR load
     * failed, and saves it through FileUtils; the toast reports either outcome.
     */
    private void savePicture() {
        if (FileUtils.saveImage(mContext, ViewUtils.captureView(qrcodeView))) {
            ToastUtils.showStringRes(mContext, R.string.acehand_save_picture_success);
        } else {
            ToastUtils.showStringRes(mContext, R.string.acehand_save_picture_fail_tryagain);
        }
    }

    /**
     * The phone row opens a confirmation dialog and then calls. The QQ, QQ group and WeChat rows
     * copy the value after the first colon to the clipboard. The time row does nothing and is
     * hidden anyway.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == callLayout) {
                TipsDialog tipsDialog = new TipsDialog(mContext);
                tipsDialog.setTitle(R.string.acehand_tips);
                tipsDialog.setMessage(getString(R.string.acehand_call_phone));
                tipsDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Calls immediately only when the permission is already held; otherwise
                        // only the case 3 branch of onRequestPermissionsResult can start the call.
                        if (checkPhoneCallsPermissions()) {
                            callServicePhone();
                        }
                    }
                });
                tipsDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                tipsDialog.setCancelable(true);
                showDialogFragment(tipsDialog, "TipsDialog");
            } else if (v == qqLayout) {
                // Same parsing as callServicePhone: "QQ: 12345" splits into "QQ" and " 12345", and
                // the trimmed second piece is copied. Any text after a second colon is dropped.
                String qq = qqText.getText().toString();
                String[] items = qq.split(":");
                ClipboardUtils.copyText(mContext, items[1].trim());
                ToastUtils.showStringRes(mContext, R.string.acehand_copy_to_clipboard);
            } else if (v == qqGroupLayout) {
                String qqgroup = qqGroupText.getText().toString();
                String[] items = qqgroup.split(":");
                ClipboardUtils.copyText(mContext, items[1].trim());
                ToastUtils.showStringRes(mContext, R.string.acehand_copy_to_clipboard);
            } else if (v == wechatLayout) {
                String wechat = wechatText.getText().toString();
                String[] items = wechat.split(":");
                ClipboardUtils.copyText(mContext, items[1].trim());
                ToastUtils.showStringRes(mContext, R.string.acehand_copy_to_clipboard);
            } else if (v == timeLayout) {
            } else {
                LogUtils.debug("unknown click listener");
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 5 matches the storage check in the long-press dialog, and code 3 is the phone-call
        // case. Each retries its action only if every permission in the result was granted;
        // otherwise it just logs.
        switch (requestCode) {
            case 5:
                if (PermissionUtils.isAllGranted(grantResults)) {
                    savePicture();
                } else {
                    LogUtils.warn("permissions denied: external_storage");
                }
                break;
            case 3:
                if (PermissionUtils.isAllGranted(grantResults)) {
                    callServicePhone();
                } else {
                    LogUtils.warn("permissions denied: call_phone");
                }
                break;
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the presenter, whose handleActivityResult takes no action.
        presenter.handleActivityResult(requestCode, resultCode);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
    }

    @Override
    public View createOptionsMenu() {
        return null;
    }

    @Override
    public boolean isActive() {
        // Reports whether the fragment is still added, so presenter callbacks that arrive after it
        // is detached are dropped.
        return isAdded();
    }

    @Override
    public void setLoadingIndicator(boolean show) {
        if (show) {
            showLoading(getString(R.string.acehand_please_waiting));
        } else {
            removeLoading();
        }
    }

    @Override
    public void showToast(String msg) {
        // Empty messages are skipped, so an error callback without text shows nothing.
        if (StringUtils.isNotEmpty(msg)) {
            showTipToast(msg);
        }
    }

    /**
     * Called by the presenter once the help data loads. The image loader caches in memory and on
     * disk and honours EXIF orientation. It falls back to the default drawable for an empty URL or
     * a failed load. Each text is its label resource with the value appended.
     */
    @Override
    public void showServiceInfo(String qrcode_url, String callphone, String qq,
                                String qqgroup, String wechat, String service_hours) {
        // display qrcode picture
        ImageLoader.getInstance().displayImage(qrcode_url, qrcodeView,
                new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.acehand_ic_default)
                        .showImageOnFail(R.drawable.acehand_ic_default)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build(), new ImageFadeListener());

        // display service info
        callText.setText(getString(R.string.acehand_cusmser_service_phone_) + callphone);
        qqText.setText(getString(R.string.acehand_cusmser_service_qq_) + qq);
        qqGroupText.setText(getString(R.string.acehand_cusmser_service_qqgroup_) + qqgroup);
        wechatText.setText(getString(R.string.acehand_cusmser_service_wechat_) + wechat);
        // The time text is still filled, although its row was hidden in onViewCreated.
        timeText.setText(getString(R.string.acehand_cusmser_service_time) + service_hours);
    }

    public void bindPresenter(HelpPresenter presenter) {
        // Guava's checkNotNull throws a NullPointerException here on a null presenter, instead of
        // later at first use.
        this.presenter = Preconditions.checkNotNull(presenter);
    }
}
