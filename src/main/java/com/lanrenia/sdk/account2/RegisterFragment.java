/*
 * Drives a two-tab registration screen: one tab takes a user name and password, the other an
 * email, an emailed verification code and a password. A RadioGroup switches which layout is
 * visible, and the submit click validates whichever layout is visible, passes the password through
 * SdkInitializer.encrypt and hands the request to a RegisterPresenterImpl. The presenter is bound
 * through setPresenter, which the presenter's constructor calls, and it must be bound before
 * onCreate because onCreate writes the scene tag into it. The presenter calls back into
 * setLoading, showTip, startCountDown and showAfterRegister, and a VerifyCodeTimer created on the
 * first successful code request drives the get-code button.
 */
package com.lanrenia.sdk.account2;

import android.os.Bundle;
import android.support.annotation.IdRes;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrenia.android.app.ChildFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.bootstrap.SdkInitializer;
import com.lanrenia.sdk.bootstrap.Urls;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.util2.EmailValidator;
import com.lanrenia.sdk.verifycode.VerifyCodeTimer;

public class RegisterFragment extends ChildFragment implements PasswordContract.PasswordViewContract {

    private RadioGroup tabGroup;
    private RadioButton accountTab, emailTab;

    private View accountLayout;
    private EditText accountInput, passwordInput;
    private ImageButton clearAccountButton, clearPasswordButton;
    private CheckBox dropCheckBox, passwordEyeCheckBox;

    private View emailLayout;
    private EditText emailInput, codeInput, confirmPasswordInput;
    private ImageButton clearEmailButton, clearCodeButton;
    private CheckBox confirmEyeCheckBox;
    private Button getCodeButton;
    private VerifyCodeTimer countDownTimer;

    private CheckBox agreementCheckBox;
    private View agreementLayout;
    private Button submitButton;

    private RegisterPresenterImpl presenter;

    //clickListener
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == clearAccountButton) {
                accountInput.setText("");
            } else if (v == clearPasswordButton) {
                passwordInput.setText("");
            } else if (v == clearEmailButton) {
                emailInput.setText("");
            } else if (v == clearCodeButton) {
                codeInput.setText("");
            } else if (v == getCodeButton) {
                // The email is trimmed first; an empty value or one EmailValidator rejects shows a
                // toast and sends no request.
                String email = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showTipToast(R.string.acehand_please_enter_your_email);
                    return;
                }
                if (!EmailValidator.isValid(email)) {
                    showTipToast(R.string.acehand_please_enter_correct_email);
                    return;
                }
                // Shows loading and passes the "register" flag; on success the presenter calls
                // startCountDown, and on failure showTip.
                presenter.requestVerifyCode(true, email, "register");
            } else if (v == agreementLayout) {
                // Returns early when isFastDoubleClick reports a fast repeat, so a double tap does
                // not open the agreement page twice.
                if (isFastDoubleClick()) {
                    return;
                }
                mListener.onMessage("BrowserFragment", getString(R.string.acehand_title_user_protocol),
                        Urls.agreementUrl, "1", "0");
            } else if (v == submitButton) {
                // The path is chosen by which layout is visible, not by the checked tab; if
                // neither layout is visible the click does nothing.
                if (emailLayout.getVisibility() == View.VISIBLE) {
                    String email = emailInput.getText().toString().trim();
                    String code = codeInput.getText().toString().trim();
                    // The password is not trimmed, unlike the email and code, so leading or
                    // trailing spaces stay part of it.
                    String password = confirmPasswordInput.getText().toString();
                    if (TextUtils.isEmpty(email)) {
                        showTipToast(getString(R.string.acehand_please_enter_your_email));
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        showTipToast(getString(R.string.acehand_please_enter_verify_code));
                        return;
                    }
                    // validatePassword returns an empty value when the password passes and a
                    // message otherwise; the message is shown and submission stops.
                    String error = StringUtils.validatePassword(password);
                    if (StringUtils.isNotEmpty(error)) {
                        showTipToast(error);
                        return;
                    }
                    password = SdkInitializer.encrypt(password);
                    // The "email" type makes the presenter record the mail-register analytics
                    // event on success.
                    presenter.register(true, true, email, password, "email", code);
                } else if (accountLayout.getVisibility() == View.VISIBLE) {
                    // The user name is sent as typed, with no emptiness check here; only the
                    // password passes through prevalidatePassword and then validatePassword, and
                    // the first non-empty message stops submission.
                    String username = accountInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    String error = StringUtils.prevalidatePassword(password);
                    if (StringUtils.isNotEmpty(error)) {
                        showTipToast(error);
                        return;
                    }
                    error = StringUtils.validatePassword(password);
                    if (StringUtils.isNotEmpty(error)) {
                        showTipToast(error);
                        return;
                    }
                    password = SdkInitializer.encrypt(password);
                    // Empty type and code mark an account registration; any type other than
                    // "email" records the account-register analytics event.
                    presenter.register(true, true, username, password, "", "");
                }
            }
        }
    };

    // shows a clear button only while a non-empty field has focus
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Visibility is recomputed only on focus changes, so losing focus always hides the
            // matching clear button.
            if (v == accountInput) {
                int visibility = View.GONE;
                if (hasFocus && StringUtils.isNotEmpty(accountInput.getText().toString())) {
                    visibility = View.VISIBLE;
                }
                clearAccountButton.setVisibility(visibility);
            } else if (v == passwordInput) {
                int visibility = View.GONE;
                if (hasFocus && StringUtils.isNotEmpty(passwordInput.getText().toString())) {
                    visibility = View.VISIBLE;
                }
                clearPasswordButton.setVisibility(visibility);
            } else if (v == emailInput) {
                int visibility = View.GONE;
                if (hasFocus && StringUtils.isNotEmpty(emailInput.getText().toString())) {
                    visibility = View.VISIBLE;
                }
                clearEmailButton.setVisibility(visibility);
            } else if (v == codeInput) {
                int visibility = View.GONE;
                if (hasFocus && StringUtils.isNotEmpty(codeInput.getText().toString())) {
                    visibility = View.VISIBLE;
                }
                clearCodeButton.setVisibility(visibility);
            }
        }
    };

    /**
     * The two eye checkboxes switch their password field between plain and masked text, and the
     * agreement checkbox gates the submit button.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TransformationMethod method;
            if (isChecked) {
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                method = PasswordTransformationMethod.getInstance();
            }
            if (buttonView == passwordEyeCheckBox) {
                passwordInput.setTransformationMethod(method);
                // Moves the cursor back to the end of the text after the transformation method is
                // swapped.
                passwordInput.setSelection(passwordInput.length());
            } else if (buttonView == confirmEyeCheckBox) {
                confirmPasswordInput.setTransformationMethod(method);
                confirmPasswordInput.setSelection(confirmPasswordInput.length());
            } else if (buttonView == agreementCheckBox) {
                // Submit stays enabled only while the agreement box is checked; no other code in
                // this file enables it.
                submitButton.setEnabled(isChecked);
            }
        }
    };

    @Override
    public void setPresenter(RegisterPresenterImpl presenter) {
        bindPresenter(presenter);
    }

    /**
     * The scene string is stored under ARG_SCENETAG and copied into the presenter in onCreate.
     */
    public static RegisterFragment newInstance(String scene) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString("ARG_SCENETAG", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter is dereferenced here, so a presenter must already have been constructed with
        // this fragment as its view.
        if (getArguments() != null) {
            presenter.sceneTag = getArguments().getString("ARG_SCENETAG");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_register;
    }

    @Override
    protected void init() {
        tabGroup = (RadioGroup) findViewById(R.id.acehand_rg_container);
        accountTab = (RadioButton) findViewById(R.id.acehand_rg_rb_tab1);
        emailTab = (RadioButton) findViewById(R.id.acehand_rg_rb_tab2);
        accountLayout = findViewById(R.id.acehand_ll_tab01);
        accountInput = (EditText) findViewById(R.id.acehand_et_acn);
        passwordInput = (EditText) findViewById(R.id.acehand_et_pwd);
        clearAccountButton = (ImageButton) findViewById(R.id.acehand_ib_deleteacn);
        clearPasswordButton = (ImageButton) findViewById(R.id.acehand_ib_deletepwd);
        dropCheckBox = (CheckBox) findViewById(R.id.acehand_cbox_drop);
        passwordEyeCheckBox = (CheckBox) findViewById(R.id.acehand_cbox_eye);
        emailLayout = findViewById(R.id.acehand_ll_tab02);
        emailInput = (EditText) findViewById(R.id.acehand_et_email);
        codeInput = (EditText) findViewById(R.id.acehand_et_code);
        confirmPasswordInput = (EditText) findViewById(R.id.acehand_et_pwd2);
        // Hides the third password row, so the email tab shows only one password field.
        findViewById(R.id.acehand_ll_pwd3).setVisibility(View.GONE);
        clearEmailButton = (ImageButton) findViewById(R.id.acehand_ib_deleteemail);
        clearCodeButton = (ImageButton) findViewById(R.id.acehand_ib_deletecode);
        getCodeButton = (Button) findViewById(R.id.acehand_btn_getcode);
        confirmEyeCheckBox = (CheckBox) findViewById(R.id.acehand_cbox_eye2);
        agreementCheckBox = (CheckBox) findViewById(R.id.acehand_cbox_pact);
        agreementLayout = findViewById(R.id.acehand_ll_useragreement);
        submitButton = (Button) findViewById(R.id.acehand_btn_operate);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActivityTitle(R.string.acehand_title_register);
        accountTab.setText(R.string.acehand_title_register_account);
        emailTab.setText(R.string.acehand_title_register_email);
        // Each tab shows its own layout, hides the other and swaps the two text colours; the
        // listener is registered before the scene tag is applied so that the check below runs this
        // swap.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == accountTab.getId()) {
                    accountLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                    accountTab.setTextColor(getColor(R.color.acehand_textColorPrimary));
                    emailTab.setTextColor(getColor(R.color.acehand_textColorPrimaryDark));
                } else if (checkedId == emailTab.getId()) {
                    emailLayout.setVisibility(View.VISIBLE);
                    accountLayout.setVisibility(View.GONE);
                    emailTab.setTextColor(getColor(R.color.acehand_textColorPrimary));
                    accountTab.setTextColor(getColor(R.color.acehand_textColorPrimaryDark));
                }
            }
        });
        //scene tag
        if ("1".equals(presenter.sceneTag)) {
            // Scene "1" opens on the email tab and "2" on the account tab with the drop checkbox
            // hidden; any other value leaves the tab group's initial state untouched.
            tabGroup.check(emailTab.getId());
            submitButton.setText(R.string.acehand_sign_up_now);
        }else if("2".equals(presenter.sceneTag)){
            //账号注册
            tabGroup.check(accountTab.getId());
            dropCheckBox.setVisibility(View.GONE);
            submitButton.setText(R.string.acehand_sign_up_now);
        }
        accountInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnFocusChangeListener(focusListener);
        clearAccountButton.setOnClickListener(clickListener);
        clearPasswordButton.setOnClickListener(clickListener);
        passwordEyeCheckBox.setOnCheckedChangeListener(checkedListener);

        emailInput.setOnFocusChangeListener(focusListener);
        codeInput.setOnFocusChangeListener(focusListener);
        confirmPasswordInput.setOnFocusChangeListener(focusListener);
        clearEmailButton.setOnClickListener(clickListener);
        clearCodeButton.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        confirmEyeCheckBox.setOnCheckedChangeListener(checkedListener);

        agreementCheckBox.setOnCheckedChangeListener(checkedListener);
        agreementLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        //start
        presenter.start();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer exists only after a successful code request, hence the null check before
        // cancelling.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean isActive() {
        // The presenter checks this before every callback, so results arriving after the fragment
        // is detached are dropped.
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
    public void showTip(String tip) {
        // An empty tip skips the toast but the timer is still reset, and this runs for
        // registration errors as well as code-request errors.
        if (StringUtils.isNotEmpty(tip)) {
            showTipToast(tip);
        }
        if (countDownTimer != null) {
            countDownTimer.reset();
        }
    }

    @Override
    public void showAfterRegister() {
        // Asks the host listener to show AfterInFragment once the presenter reports a successful
        // registration.
        mListener.onMessage("AfterInFragment", "0", "0");
    }


    @Override
    public void startCountDown() {
        // The timer is created and bound to the email field, code field and get-code button only
        // once; later successful requests restart the same instance.
        if (countDownTimer == null) {
            countDownTimer = new VerifyCodeTimer(120000L, 1000L);
            countDownTimer.bind(mContext, emailInput, codeInput, getCodeButton);
        }
        countDownTimer.startCountdown();
    }

    public void bindPresenter(RegisterPresenterImpl presenter) {
        // Throws on null instead of storing it, so a missing presenter fails at binding rather
        // than at the first click.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public View createOptionsMenu() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
