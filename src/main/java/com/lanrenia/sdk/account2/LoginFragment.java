/*
 * Shows the first account screen, where the player either logs in as a guest or moves on to the
 * username login page, and renders what the shared SplashPresenter reports through the View2
 * callbacks. The presenter has to be injected through setPresenter before the view is created,
 * because onViewCreated wires both buttons to it and then calls presenter.start(). Page changes go
 * through mListener.onMessage with a target tag, so the hosting fragment decides which page opens
 * next. When the presenter calls showScreenshotDialog, the fragment shows the current credentials,
 * saves a screenshot of them after three seconds if storage permission is held, and then always
 * moves to the after-login page.
 */
package com.lanrenia.sdk.account2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.android.widget.MarqueeTextView;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.data.model.UserFilterType;
import com.lanrenia.sdk.dialog.ScreenshotsDialog;
import com.lanrenia.sdk.toast.ToastUtils;
import com.lanrenia.sdk.util2.FileUtils;
import com.lanrenia.sdk.util2.ViewUtils;

/**
 * 登录方式选择：游客登录、账号登录
 */
public class LoginFragment extends ChildFragment implements LoginContract.View2 {

    private SplashPresenter presenter;

    private MarqueeTextView marqueeView;
    private Button trialButton;
    private Button unameButton;
    private TextView hintOne;
    private TextView hintTwo;
    private TextView hintThree;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void setPresenter(SplashPresenter presenter) {
        // Fails at once with a NullPointerException on a null presenter, because the click
        // handlers, presenter.start() and showScreenshotDialog all dereference it later.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_cateopt;
    }

    @Override
    protected void init() {
        marqueeView = (MarqueeTextView) findViewById(R.id.acehand_tv_marquee);
        trialButton = (Button) findViewById(R.id.acehand_btn_trial);
        unameButton = (Button) findViewById(R.id.acehand_btn_uname);
        hintOne = (TextView) findViewById(R.id.acehand_tv_hint1);
        hintTwo = (TextView) findViewById(R.id.acehand_tv_hint2);
        hintThree = (TextView) findViewById(R.id.acehand_tv_hint3);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActivityTitle(R.string.acehand_title_account);
        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 游客登录
                presenter.loginUser(true, true, "", "", UserFilterType.TOURIST, "", "");
            }
        });
        unameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button does not log in; it asks the host, under the "LoginFragment" tag
                // with "1" as its argument, to switch pages.
                mListener.onMessage("LoginFragment", "1");
            }
        });
        // Called last, after both listeners are set, so the presenter can update this view and the
        // user can click as soon as start runs.
        presenter.start();
    }

    @Override
    public void setLoading(boolean active) {
        if (active) {
            showLoading(getString(R.string.acehand_please_waiting));
        } else {
            removeLoading();
        }
    }

    @Override
    public boolean isActive() {
        // Presenter callbacks that arrive after the fragment is detached check this and skip their
        // view updates.
        return isAdded();
    }

    @Override
    public void showTip(String message) {
        // An empty message shows no toast at all rather than a blank one.
        if (StringUtils.isNotEmpty(message)) {
            showTipToast(message);
        }
    }

    @Override
    public void setButtonVisibility(int trial, int uname, int oauth, int fb, int gg) {
        trialButton.setVisibility(trial == 1 ? View.VISIBLE : View.GONE);
        unameButton.setVisibility(uname == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideHintsOne() {
        hintOne.setVisibility(View.GONE);
    }

    @Override
    public void hideHintsTwo() {
        hintTwo.setVisibility(View.GONE);
    }

    @Override
    public void hideHintsThree() {
        hintThree.setVisibility(View.GONE);
    }

    @Override
    public void showMarquee(String content) {
        marqueeView.setText(content);
        marqueeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showScreenshotDialog() {
        ScreenshotsDialog dialog = new ScreenshotsDialog(mContext);
        // presenter.currentUser must already be set before this is called, because both of its
        // fields are read straight away.
        dialog.setAccount(presenter.currentUser.getUserName());
        dialog.setPassword(presenter.currentUser.getPassword());
        showDialogFragment(dialog, "ScreenshotsDialog");

        // After 3000 ms the dialog may be captured and the page always moves on. new Handler()
        // binds to the calling thread's looper, so this method has to run on a thread that has
        // one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return; // 三秒内离开了页面
                }
                // 对话框已被关掉时不再截图
                if (mDialogFragment != null && mDialogFragment.getDialog() != null && checkStoragePermissions(5)) {
                    // 权限已有，保存截图
                    Bitmap bitmap = ViewUtils.captureView(mDialogFragment.getDialog().getWindow().getDecorView());
                    // Captures the dialog window's decor view, so the saved picture matches what
                    // is on screen, and picks the success or retry toast from the boolean that
                    // saveImage returns.
                    ToastUtils.showStringRes(mContext, FileUtils.saveImage(mContext, bitmap)
                            ? R.string.acehand_save_picture_success : R.string.acehand_save_picture_fail_tryagain);
                }
                // Runs whether or not a screenshot was saved, so a dismissed dialog or missing
                // permission still removes the dialog and navigates on.
                removeDialogFragment();
                navigateToAfterIn();
            }
        }, 3000L);
    }

    @Override
    public void navigateToAfterIn() {
        // Asks the host to open the after-login page, passing the two "0" arguments along
        // unchanged.
        mListener.onMessage("AfterInFragment", "0", "0");
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the activity handle the back press itself.
        return false;
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
    }

    @Override
    public View createOptionsMenu() {
        return null;
    }
}
