/*
 * Shows the logged-in account and an optional marquee line, then closes the host activity after a
 * delay taken from the fragment arguments. The presenter must be attached through setPresenter
 * before the view is created, because onViewCreated calls presenter.start(). The presenter then
 * calls back into showAccount, showMarquee and finishLater.
 */
package com.lanrenia.sdk.account2;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

/**
 * 登录完成：显示当前账号，通知游戏登录成功，然后关闭SDK页面
 */
public class AfterInFragment extends ChildFragment implements BaseView<AfterInPresenter> {

    private AfterInPresenter presenter;
    private TextView accountView;
    private TextView marqueeView;
    /**
     * Seconds to wait before closing. It stays 0 when no arguments were set, and finishLater then
     * posts with no delay.
     */
    private int delaySeconds;

    /**
     * @param delaySeconds 关闭页面前停留的秒数
     */
    public static AfterInFragment newInstance(int delaySeconds) {
        AfterInFragment fragment = new AfterInFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_DELAY", delaySeconds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(AfterInPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            delaySeconds = getArguments().getInt("ARG_DELAY");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_afterin;
    }

    @Override
    protected void init() {
        accountView = (TextView) findViewById(R.id.acehand_tv_account);
        marqueeView = (TextView) findViewById(R.id.acehand_tv_marquee);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.start();
    }

    public boolean isActive() {
        return isAdded();
    }

    public void showAccount(String account) {
        // The label string and the account name are joined directly, with no separator added here.
        accountView.setText(getString(R.string.acehand_current_account) + account);
    }

    public void showMarquee(String content) {
        marqueeView.setText(content);
    }

    public void finishLater() {
        // The Handler is created on the calling thread, so this must be called on a thread that
        // has a Looper. The delay is computed in long milliseconds, so 3 seconds becomes 3000 ms.
        // The posted runnable is not cancelled if the fragment goes away first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        }, delaySeconds * 1000L);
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
