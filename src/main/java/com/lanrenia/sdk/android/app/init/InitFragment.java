/*
 * Startup page whose presenter is started, once the view exists, with the scene string from the
 * arguments. From there the presenter drives the page. It may call startAnalytics, whose
 * completion comes back through onFinish to presenter.onInitFinished. For a new version it may
 * call showUpgrade, showProgress and install, and it leaves through close with an optional toast.
 * Permission results are also passed on to AnalyticsAgent.
 */
package com.lanrenia.sdk.android.app.init;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.analytics.AnalyticsAgent;
import com.lanrenia.sdk.analytics.FinishCallback;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.data.model.UpgradeInfo;
import com.lanrenia.sdk.dialog.TipsDialog;
import com.lanrenia.sdk.mvp.BaseView;
import com.lanrenia.sdk.util2.AppUtils;

import java.io.File;

/**
 * 初始化页面：SCENE_NORMAL 初始化SDK和统计，SCENE_CHECKUP 检查更新
 */
public class InitFragment extends ChildFragment implements BaseView<InitPresenter>, FinishCallback {

    private InitPresenter presenter;
    private TextView tipsView;
    /**
     * Null when no arguments were set; it is passed unchanged to presenter.start.
     */
    private String scene;

    public static InitFragment newInstance(String scene) {
        InitFragment fragment = new InitFragment();
        Bundle args = new Bundle();
        args.putString("ARG_SCENETAG", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(InitPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            scene = getArguments().getString("ARG_SCENETAG");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_init;
    }

    @Override
    protected void init() {
        tipsView = (TextView) findViewById(R.id.acehand_tv_tips);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipsView.setText(R.string.acehand_loading);
        presenter.start(scene);
    }

    public boolean isActive() {
        return isAdded();
    }

    /**
     * 统计：权限申请的结果交给 AnalyticsAgent，完成后回调 onFinish
     */
    public void startAnalytics() {
        AcehandSDK sdk = AcehandSDK.getInstance();
        AnalyticsAgent.initSdk(mContext);
        // This fragment is both the config's first argument and the finish callback. The platform
        // value must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException.
        AnalyticsAgent.init(new AnalyticsAgent.AnalyConfig(this, sdk.getAppKey(mContext), sdk.getAppId(mContext),
                sdk.getChannelID(mContext), Integer.parseInt(sdk.getPlatform(mContext)), 100, true), this);
    }

    @Override
    public void onFinish(int code, String message) {
        // The code and message are ignored, so every outcome continues through onInitFinished.
        presenter.onInitFinished();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result that reaches this fragment is also forwarded to AnalyticsAgent.
        AnalyticsAgent.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showUpgrade(final UpgradeInfo info) {
        TipsDialog dialog = new TipsDialog(mContext);
        dialog.setTitle(R.string.acehand_title_upgrade);
        dialog.setMessage(info.getUpgradeContent());
        // Confirming dismisses the dialog and starts the download of this version through the
        // presenter.
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.download(info);
            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only a non-forced upgrade can be declined. A forceUpgrade value other than 1
                // closes the page, while a forced one just dismisses the dialog and leaves the
                // page open.
                if (info.getForceUpgrade() != 1) {
                    close("");
                }
            }
        });
        showDialogFragment(dialog, "UpgradeDialog", false);
    }

    public void showProgress(int percent) {
        // The percent fills the placeholder in the downloading string resource, so 42 is shown as
        // 42.
        tipsView.setText(getString(R.string.acehand_upgrade_downloading, percent));
    }

    public void install(File apk, boolean forced) {
        AppUtils.installApk(mActivity, apk);
        // A forced install keeps the activity open. Otherwise the page closes right after the
        // installer is started.
        if (!forced) {
            finishActivity();
        }
    }

    public void close(String message) {
        // An empty message closes the page without a toast, as the declined upgrade does with "".
        if (StringUtils.isNotEmpty(message)) {
            showTipToast(message);
        }
        finishActivity();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
    }

    @Override
    public View createOptionsMenu() {
        return null;
    }
}
