/*
 * Three-step password recovery screen whose current step is presenter.step, a field that both the
 * operate button and the back key read and change. Step 1 takes the account. Step 2 shows the code
 * view, sends a "find_pwd" code at once and takes the code. Step 3 checks the two new passwords
 * and submits the encrypted one. The fragment itself moves only from 1 to 2, from 2 back to 1 and
 * from 3 back to 2; it never sets step 3. The account field carries the chosen account into every
 * code send and into the reset, and the VerifyCodeTimer is built on the first countdown, reset on
 * errors and cancelled in onDestroy.
 */
package com.lanrenia.sdk.account2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanrenia.android.app.ChildFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.bootstrap.SdkInitializer;
import com.lanrenia.sdk.toast.ToastUtils;
import com.lanrenia.sdk.verifycode.VerifyCodeTimer;

/**
 * 忘记密码界面，共有3步（1.输入账号、邮箱；2.填写邮箱验证码；3.重置密码）
 */
public class ForgotPwdFragment extends ChildFragment implements ForgotPwdContract.View2 {

  /**
   * Also holds the shared step counter and the scene tag, so it must be set before onCreate runs.
   */
  private AccountLoginPresenter presenter;

  private TextView titleView;
  private Button operateButton;

  private View accountStepView;
  private EditText accountInput;
  private ImageButton clearAccountButton;

  private View codeStepView;
  private TextView tipsView;
  private EditText codeInput;
  private Button getCodeButton;
  private ImageButton clearCodeButton;

  private View resetStepView;
  private EditText newPasswordInput;
  private EditText confirmPasswordInput;
  private CheckBox showPasswordBox;
  private CheckBox showConfirmBox;

  private VerifyCodeTimer countDown;
  /**
   * Starts as the account from the arguments, is replaced by the text entered in step 1, and is
   * then used for code sends and the reset.
   */
  public String account;

  @Override
  public void setPresenter(AccountLoginPresenter presenter) {
    setForgotPwdPresenter(presenter);
  }

  /**
   * The scene tag and account go into the arguments and are read back in onCreate, where the
   * account pre-fills step 1.
   */
  public static ForgotPwdFragment newInstance(String sceneTag, String account) {
    ForgotPwdFragment fragment = new ForgotPwdFragment();
    Bundle args = new Bundle();
    args.putString("ARG_SCENETAG", sceneTag);
    args.putString("ARG_ACCOUNT", account);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // This writes into the presenter, so setPresenter must already have been called when the
      // fragment is created.
      presenter.sceneTag = getArguments().getString("ARG_SCENETAG");
      account = getArguments().getString("ARG_ACCOUNT");
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.acehand_fragment_forgot_pwd;
  }

  @Override
  protected void init() {
    // title
    titleView = (TextView) findViewById(R.id.acehand_tv_title);
    operateButton = (Button) findViewById(R.id.acehand_btn_operate);
    // tab1
    accountStepView = findViewById(R.id.acehand_ll_tab01);
    accountInput = (EditText) findViewById(R.id.acehand_et_acn);
    clearAccountButton = (ImageButton) findViewById(R.id.acehand_ib_deleteacn);
    // tab2
    codeStepView = findViewById(R.id.acehand_ll_tab02);
    tipsView = (TextView) findViewById(R.id.acehand_tv_tips);
    codeInput = (EditText) findViewById(R.id.acehand_et_code);
    getCodeButton = (Button) findViewById(R.id.acehand_btn_getcode);
    clearCodeButton = (ImageButton) findViewById(R.id.acehand_ib_deletecode);
    // tab3
    resetStepView = findViewById(R.id.acehand_ll_tab03);
    newPasswordInput = (EditText) findViewById(R.id.acehand_et_pwd2);
    confirmPasswordInput = (EditText) findViewById(R.id.acehand_et_pwd3);
    showPasswordBox = (CheckBox) findViewById(R.id.acehand_cbox_eye2);
    showConfirmBox = (CheckBox) findViewById(R.id.acehand_cbox_eye3);
  }

  @Override
  public boolean onBackPressed() {
    // Back moves the flow one step back and consumes the key: 3 returns to 2 and 2 returns to 1,
    // while step 1 or an unknown step leaves the key unhandled. Returning to step 2 runs
    // showCodeStep, which sends a new code.
    if (1 == presenter.step) {
      return false;
    } else if (2 == presenter.step) {
      presenter.step = 1;
      showAccountStep();
      return true;
    } else if (3 == presenter.step) {
      presenter.step = 2;
      showCodeStep();
      return true;
    }
    return false;
  }

  @Override
  public View createOptionsMenu() {
    return null;
  }

  @Override
  public void onTitleChanged(CharSequence title, int color) {
    titleView.setText(title);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titleView.setText(getString(R.string.acehand_title_forgotpwd));

    accountInput.setOnFocusChangeListener(focusListener);
    codeInput.setOnFocusChangeListener(focusListener);
    clearAccountButton.setOnClickListener(clickListener);
    clearCodeButton.setOnClickListener(clickListener);
    getCodeButton.setOnClickListener(clickListener);
    operateButton.setOnClickListener(clickListener);

    // 监听密码可见/不可见状态
    showPasswordBox.setOnCheckedChangeListener(passwordToggleListener);
    showConfirmBox.setOnCheckedChangeListener(passwordToggleListener);

    presenter.start();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (countDown != null) {
      // Stops any running countdown, which is bound to this fragment's views.
      countDown.cancel();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the request and result codes reach the presenter; the Intent is not passed on.
    presenter.onIgnored(requestCode, resultCode);
  }

  @Override
  public boolean isActive() {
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
  public void showError(String errorMessage) {
    if (StringUtils.isNotEmpty(errorMessage)) {
      showTipToast(errorMessage);
    }
    // An error also calls reset on the countdown, if one has been built.
    if (countDown != null) {
      countDown.reset();
    }
  }

  @Override
  public void showAccountStep() {
    accountStepView.setVisibility(View.VISIBLE);
    codeStepView.setVisibility(View.GONE);
    resetStepView.setVisibility(View.GONE);

    // Refills the input from account, so returning from step 2 shows the account entered earlier.
    accountInput.setText(account);
    operateButton.setText(R.string.acehand_next_step);
  }

  public void showCodeStep() {
    codeStepView.setVisibility(View.VISIBLE);
    accountStepView.setVisibility(View.GONE);
    resetStepView.setVisibility(View.GONE);

    operateButton.setText(R.string.acehand_next_step);
    // The tip names the account, and a code is then sent at once, so every entry to step 2,
    // including back from step 3, sends a code.
    tipsView.setText(String.format(getString(R.string.acehand_forgotpwd_sendcode), account));

    presenter.sendCode(true, account, "find_pwd");
  }

  @Override
  public void showResetStep() {
    resetStepView.setVisibility(View.VISIBLE);
    accountStepView.setVisibility(View.GONE);
    codeStepView.setVisibility(View.GONE);

    // The reset step also changes the title and turns the operate button into the finish action.
    titleView.setText(R.string.acehand_title_resetpwd);
    newPasswordInput.setHint(R.string.acehand_enter_a_new_password);
    operateButton.setText(R.string.acehand_done);
  }

  /**
   * Checked shows the password as plain text and unchecked masks it; the cursor is then placed at
   * the end of the text so typing continues there.
   */
  private CompoundButton.OnCheckedChangeListener passwordToggleListener
      = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
      TransformationMethod method;
      if (checked) {
        method = HideReturnsTransformationMethod.getInstance();
      } else {
        method = PasswordTransformationMethod.getInstance();
      }
      if (button == showPasswordBox) {
        newPasswordInput.setTransformationMethod(method);
        newPasswordInput.setSelection(newPasswordInput.length());
      } else if (button == showConfirmBox) {
        confirmPasswordInput.setTransformationMethod(method);
        confirmPasswordInput.setSelection(confirmPasswordInput.length());
      }
    }
  };

  @Override
  public void startCountDown() {
    // The timer is built once, bound to the account and code inputs and the get-code button, and
    // reused for every later send.
    if (countDown == null) {
      countDown = new VerifyCodeTimer(120000L, 1000);
      countDown.bind(mContext, accountInput, codeInput, getCodeButton);
    }
    countDown.startCountdown();
  }

  @Override
  public void onResetSuccess() {
    // On success a toast is shown and popSelf removes this fragment.
    showSuccessToast("", R.string.acehand_resetpwd_success);
    popSelf();
  }

  // 获得焦点时，显示删除按钮
  private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      if (view == accountInput) {
        int visibility = (hasFocus && StringUtils.isNotEmpty(accountInput.getText().toString())) ?
            View.VISIBLE : View.GONE;
        clearAccountButton.setVisibility(visibility);
      } else if (view == codeInput) {
        int visibility = (hasFocus && StringUtils.isNotEmpty(codeInput.getText().toString())) ?
            View.VISIBLE : View.GONE;
        clearCodeButton.setVisibility(visibility);
      }
    }
  };

  // 点击事件
  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      if (view == clearAccountButton) { // 删除账号
        accountInput.setText("");
      } else if (view == clearCodeButton) { // 删除验证码
        codeInput.setText("");
      } else if (view == getCodeButton) { // 获取验证码
        // A resend uses the stored account, not the input field, and refuses an empty one.
        if (TextUtils.isEmpty(account)) {
          showTipToast(R.string.acehand_enter_your_username_or_email);
          return;
        }
        presenter.sendCode(true, account,"find_pwd");
      } else if (view == operateButton) { // 下一步 or 完成
        // Step 1 stores the trimmed account and enters step 2, whose showCodeStep sends the first
        // code.
        if (1 == presenter.step) { // 第1步：输入账号：用户名 or 邮箱
          account = getTrimText(accountInput);
          if (TextUtils.isEmpty(account)) {
            ToastUtils.showStringRes(mContext, R.string.acehand_please_enter_your_email);
            return;
          }
          presenter.step = 2;
          showCodeStep();
        } else if (2 == presenter.step) { // 第2步：输入验证码
          String code = getTrimText(codeInput);
          if (TextUtils.isEmpty(code)) {
            ToastUtils.showStringRes(mContext, R.string.acehand_please_enter_verify_code);
            return;
          }
          // Step 2 only submits the code; the move to step 3 is left to the presenter.
          presenter.complete(true, account,"find_pwd", code);
        } else if (3 == presenter.step) { // 第3步：重置密码
          // Step 3 sends the code from step 2 again along with the reset request.
          String code = codeInput.getText().toString().trim();
          String newPwd = newPasswordInput.getText().toString().trim();
          String conPwd = confirmPasswordInput.getText().toString().trim();
          if (TextUtils.isEmpty(newPwd)) {
            showTipToast(getString(R.string.acehand_please_enter_your_password));
            return;
          }
          if (TextUtils.isEmpty(conPwd)) {
            showTipToast(getString(R.string.acehand_please_enter_the_confirmation_password));
            return;
          }
          // Both passwords are trimmed before this comparison, so "abc " and "abc" count as equal;
          // empty fields were already rejected above.
          if (!newPwd.equals(conPwd)) {
            showTipToast(getString(R.string.acehand_the_password_inconsistent_twice));
            return;
          }
          // password2加密后提交
          String password2 = SdkInitializer.encrypt(newPwd);
          presenter.resetPassword(true, account, password2, code);
        }
      }
    }
  };

  public void setForgotPwdPresenter(AccountLoginPresenter presenter) {
    // Null is rejected with a NullPointerException.
    this.presenter = Preconditions.checkNotNull(presenter);
  }
}
