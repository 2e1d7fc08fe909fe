/*
 * Fast-in login screen that asks FastInPresenter to start 1200 ms after its view is created, then
 * reacts to the presenter's results through the View2 callbacks. When a login creates a tourist
 * account, it shows ScreenshotsDialog with the name and password from presenter.currentUser. Three
 * seconds later it captures that dialog into a saved image, asking for storage permission under
 * request code 5 when needed. Outcomes are sent through mListener: "AfterInFragment" for a
 * finished login, and "CateoptFragment" for the operate button or a failed login. The delayed task
 * and saveScreenshot both read mDialogFragment, so the dialog must still be showing when either
 * one captures it.
 */
package com.lanrenia.sdk.account2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrenia.android.app.ChildFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.dialog.ScreenshotsDialog;
import com.lanrenia.sdk.toast.ToastUtils;
import com.lanrenia.sdk.util2.FileUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.PermissionUtils;
import com.lanrenia.sdk.util2.ViewUtils;

public class FastInFragment extends ChildFragment implements FastInContract.View2 {

  /**
   * Set through setPresenter, which FastInPresenter's constructor calls on its view; it must be
   * set before the delayed start runs.
   */
  private FastInPresenter presenter;

  private TextView titleView;
  private ProgressBar progressBar;
  private TextView countdownView;
  private TextView accountView;
  private Button operateButton;

  @Override
  public void setPresenter(FastInPresenter presenter) {
    setFastInPresenter(presenter);
  }

  /**
   * The title is stored under TITLE so that onCreate can read it back into mTitle.
   */
  public static FastInFragment newInstance(String title) {
    FastInFragment fragment = new FastInFragment();
    Bundle args = new Bundle();
    args.putString(TITLE, title);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mTitle = getArguments().getString(TITLE);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.acehand_fragment_fastin;
  }

  @Override
  protected void init() {
    titleView = (TextView) findViewById(R.id.acehand_tv_title);
    progressBar = (ProgressBar) findViewById(R.id.acehand_pb);
    countdownView = (TextView) findViewById(R.id.acehand_tv_countdown);
    accountView = (TextView) findViewById(R.id.acehand_tv_account);
    operateButton = (Button) findViewById(R.id.acehand_btn_operate);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A missing or empty title falls back to the default fast-in title string.
    if (TextUtils.isEmpty(mTitle)) {
      mTitle = getString(R.string.acehand_title_login_fastin);
    }
    setActivityTitle(mTitle);

    operateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onOperateClick();
      }
    });

    // Starts the presenter after 1200 ms on this thread's looper; the task is not cancelled if the
    // fragment leaves, but every presenter callback checks isActive and drops late results.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        presenter.start();
      }
    }, 1200);
  }

  @Override
  public boolean onBackPressed() {
    // Reports the back press as not handled by this screen.
    return false;
  }

  @Override
  public View createOptionsMenu() {
    return null;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // Answer to the storage request made with code 5 by the screenshot task: a grant saves the
      // capture, and a denial still finishes the login so the flow goes on.
      case 5:
        //判断是否有权限
        if (PermissionUtils.isAllGranted(grantResults)) {
          saveScreenshot();
        } else {
          ToastUtils.showStringRes(mContext, R.string.acehand_save_picture_fail_tryagain);
          onFastInSuccess();
          LogUtils.warn("permissions denied: external storage");
        }
        break;
    }
  }

  @Override
  public void onTitleChanged(CharSequence title, int color) {
    titleView.setText(title);
  }

  @Override
  public boolean isActive() {
    // Active only while attached, which lets the presenter's callbacks ignore results that arrive
    // after the fragment is removed.
    return isAdded();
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
  public void showError(String error) {
    // A null or empty message shows nothing.
    if (StringUtils.isNotEmpty(error)) {
      showTipToast(error);
    }
  }

  @Override
  public void showScreenshotDialog() {
    ScreenshotsDialog dialog = new ScreenshotsDialog(mContext);
    // presenter.currentUser was set by the login that led to this dialog, so it holds the new
    // tourist's credentials.
    dialog.setAccount(presenter.currentUser.getUserName());
    dialog.setPassword(presenter.currentUser.getPassword());
    showDialogFragment(dialog, "ScreenshotsDialog");

    // After 3000 ms there are four outcomes: a detached fragment does nothing, a dismissed dialog
    // finishes the login without a capture, and a granted permission saves the capture now;
    // otherwise the answer arrives in onRequestPermissionsResult.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!isAdded()) {
          return; // 三秒内离开了页面
        }
        if (mDialogFragment == null || mDialogFragment.getDialog() == null) {
          onFastInSuccess(); // 对话框已被关掉，不再截图
          return;
        }
        if (checkStoragePermissions(5)) {
          // 权限已有，保存截图
          saveScreenshot();
        }
      }
    }, 3000L);
  }

  /**
   * Captures the dialog window's decor view as a bitmap; only a successful save closes the dialog
   * and finishes the login, while a failed save leaves the dialog up and shows a retry toast.
   */
  private void saveScreenshot() {
    View decorView = mDialogFragment.getDialog().getWindow().getDecorView();
    Bitmap bitmap = ViewUtils.captureView(decorView);
    if (FileUtils.saveImage(mContext, bitmap)) {
      removeDialogFragment();
      ToastUtils.showStringRes(mContext, R.string.acehand_save_picture_success);
      onFastInSuccess();
    } else {
      ToastUtils.showStringRes(mContext, R.string.acehand_save_picture_fail_tryagain);
    }
  }

  @Override
  public void onFastInSuccess() {
    // A finished login is reported as the "AfterInFragment" message with two "0" arguments.
    mListener.onMessage("AfterInFragment", "0", "0");
  }

  public void onOperateClick() {
    // Sends the same "CateoptFragment" message as navigateToCateopt.
    mListener.onMessage("CateoptFragment", "0");
  }

  @Override
  public void navigateToCateopt() {
    mListener.onMessage("CateoptFragment", "0");
  }

  public void setFastInPresenter(FastInPresenter presenter) {
    // Null is rejected with a NullPointerException, so presenter is never null after this
    // assignment.
    this.presenter = Preconditions.checkNotNull(presenter);
  }
}
