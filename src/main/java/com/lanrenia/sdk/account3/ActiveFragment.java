/*
 * Shows the screen that turns a tourist account into a formal one, either with a username and
 * password or with an email, verification code and password. User input is checked here and handed
 * to ActivePresenter, which calls the repositories and drives this fragment back through the
 * ActiveContract.View2 methods. The presenter must be bound before onCreate runs, because onCreate
 * writes the scene tag into it; binding happens by constructing ActivePresenter with this
 * fragment. A single VerifyCodeTimer is shared across email-code requests and is cancelled when
 * the fragment is destroyed.
 */
package com.lanrenia.sdk.account3;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.bootstrap.SdkInitializer;
import com.lanrenia.sdk.bootstrap.Urls;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.util2.EmailValidator;
import com.lanrenia.sdk.verifycode.VerifyCodeTimer;

/**
 * 绑定账号容器：游客状态变正式账号的时候
 */

public class ActiveFragment extends ChildFragment implements ActiveContract.View2{


    /**
     * Two tabs decide which of accountLayout or emailLayout is visible, and the submit handler
     * reads that visibility to pick the binding path.
     */
    private RadioGroup tabGroup;
    private RadioButton accountTab;
    private RadioButton emailTab;

    private TextView tipsView;

    private View accountLayout;
    private EditText usernameInput;
    private EditText passwordInput;
    private ImageButton clearUsernameButton;
    private ImageButton clearPasswordButton;
    private CheckBox showPasswordCheck;

    /**
     * Email tab fields. The shared layout also holds rows that init() hides, leaving email, code
     * and one new-password field.
     */
    private View emailLayout;
    private EditText emailInput;
    private EditText codeInput;
    private EditText newPasswordInput;
    private ImageButton clearEmailButton;
    private ImageButton clearCodeButton;
    private Button getCodeButton;
    private CheckBox showNewPasswordCheck;

    private View agreementLayout;
    private CheckBox agreementCheck;

    private Button submitButton;

    /**
     * Null until the first successful code request creates it in startCountDown; after that the
     * same instance is reused.
     */
    private VerifyCodeTimer countDownTimer;

    /**
     * Set through setPresenter and bindPresenter. It is non-null once bound, because bindPresenter
     * rejects null.
     */
    private ActivePresenter presenter;

    /**
     * One click handler is shared by the clear buttons, the get-code button, the agreement row and
     * the submit button, and it dispatches on view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == clearUsernameButton){
                usernameInput.setText("");
            }else if(v == clearPasswordButton){
                passwordInput.setText("");
            }else if(v == clearEmailButton){
                emailInput.setText("");
            }else if(v == clearCodeButton){
                codeInput.setText("");
            }else if(v == getCodeButton){
                // The address is trimmed, then checked first for emptiness and then for format.
                // Only then is a code requested with send type "active", and each failed check
                // shows a toast and sends nothing.
                String email = emailInput.getText().toString().trim();
                if(TextUtils.isEmpty(email)) {
                    showTipToast(R.string.acehand_please_enter_your_email);
                    return;
                }

                if(!EmailValidator.isValid(email)){
                    showTipToast(R.string.acehand_please_enter_correct_email);
                    return;
                }

                presenter.sendVerifyCode(true,email,"active");
            }else if(v == agreementLayout){
                // Returns early when isFastDoubleClick() reports a repeat tap, so the agreement
                // page is not requested twice.
                if (isFastDoubleClick()) {
                    return;
                }
                if ("SCENE_NORMAL".equals(presenter.sceneTag)) {
                    mListener.onMessage("BrowserFragment", getString(R.string.acehand_title_user_protocol),
                            Urls.agreementUrl, "1", "0");
                } else {
                    mListener.onMessage("BrowserFragment", getString(R.string.acehand_title_user_protocol),
                            Urls.agreementUrl, "1", "0");
                }
            }else if(v == submitButton){
                //不为空
                if(accountLayout.getVisibility()==View.VISIBLE) {
                    // Account path: the username and password are used as typed, without trimming.
                    // An empty value stops with a toast, and the username is checked first.
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    if(TextUtils.isEmpty(username)) {
                        showTipToast(getString(R.string.acehand_please_enter_your_username));
                        return;
                    }
                    //验证密码
                    if(TextUtils.isEmpty(password)){
                        showTipToast(getString(R.string.acehand_please_enter_your_password));
                        return;
                    }

                    // The password is replaced by its SdkInitializer.encrypt form before being
                    // passed on. The account path then calls bindAccount with an empty bindType
                    // and code, which the presenter logs as an account activation rather than a
                    // mail one.
                    password = SdkInitializer.encrypt(password);

                    //业务接口
                    presenter.bindAccount(true,username, password, "", "");
                }else if(emailLayout.getVisibility()==View.VISIBLE) {
                    // Email path: the email and code are trimmed but the password is not. All
                    // three must be non-empty and are checked in that order, so an empty email is
                    // reported even when the code is also empty.
                    String email = emailInput.getText().toString().trim();;
                    String code = codeInput.getText().toString().trim();
                    String password = newPasswordInput.getText().toString();
                    if(TextUtils.isEmpty(email)){
                        showTipToast(getString(R.string.acehand_please_enter_your_email));
                        return ;
                    }

                    if(TextUtils.isEmpty(code)){
                        showTipToast(getString(R.string.acehand_please_enter_verify_code));
                        return ;
                    }

                    //验证密码
                    if(TextUtils.isEmpty(password)){
                        showTipToast(getString(R.string.acehand_please_enter_your_password));
                        return;
                    }

                    password = SdkInitializer.encrypt(password);

                    // bindType "email" together with the typed code makes the presenter log a mail
                    // activation. The password is sent encrypted, as on the account path.
                    presenter.bindAccount(true,email, password, "email", code);
                }

            }
        }
    };

    /**
     * Shows a field's clear button only while that field has focus and holds text. For example,
     * focusing a username field holding "abc" shows the button, while losing focus or an empty
     * field sets it to GONE.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(v == usernameInput){
                clearUsernameButton.setVisibility((hasFocus && StringUtils.isNotEmpty(usernameInput.getText().toString()))? View.VISIBLE : View.GONE);
            }else if(v == passwordInput){
                clearPasswordButton.setVisibility((hasFocus && StringUtils.isNotEmpty(passwordInput.getText().toString()))? View.VISIBLE : View.GONE);
            }else if(v == emailInput){
                clearEmailButton.setVisibility((hasFocus && StringUtils.isNotEmpty(emailInput.getText().toString()))? View.VISIBLE : View.GONE);
            }else if(v == codeInput){
                clearCodeButton.setVisibility((hasFocus && StringUtils.isNotEmpty(codeInput.getText().toString()))? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Checked means the password is shown in plain text, and unchecked restores the masked form.
     * The agreement box instead enables or disables the submit button.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TransformationMethod method;
            if(isChecked){
                method = HideReturnsTransformationMethod.getInstance();
            }else{
                method = PasswordTransformationMethod.getInstance();
            }
            if(buttonView == showPasswordCheck){
                passwordInput.setTransformationMethod(method);
                // Swapping the transformation method can move the cursor, so the selection is put
                // back at the end of the text.
                passwordInput.setSelection(passwordInput.length());
            }else if(buttonView == showNewPasswordCheck){
                newPasswordInput.setTransformationMethod(method);
                newPasswordInput.setSelection(newPasswordInput.length());
            }else if(buttonView == agreementCheck){
                //切换按钮的是否可以点击
                submitButton.setEnabled(isChecked);
            }
        }
    };
    /**
     * ActivePresenter's constructor calls this, which is how the fragment and the presenter get
     * linked.
     */
    @Override
    public void setPresenter(ActivePresenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * The scene tag travels in the arguments bundle under "ARG_SCENETAG", so it survives fragment
     * recreation. onCreate copies it into the presenter.
     */
    public static ActiveFragment newInstance(String sceneTag) {
        ActiveFragment fragment = new ActiveFragment();
        Bundle args = new Bundle();
        args.putString("ARG_SCENETAG", sceneTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Requires the presenter to be bound already. With no arguments the presenter's scene
            // tag stays as it was, and createOptionsMenu and the activation result both compare
            // against it.
            presenter.sceneTag =  getArguments().getString("ARG_SCENETAG");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_active;
    }

    /**
     * Looks up every view that the listeners and the View2 methods use, and onViewCreated relies
     * on these fields being set.
     */
    @Override
    protected void init() {
        tabGroup = (RadioGroup) findViewById(R.id.acehand_rg_container);
        accountTab = (RadioButton) findViewById(R.id.acehand_rg_rb_tab1);
        emailTab = (RadioButton) findViewById(R.id.acehand_rg_rb_tab2);
        tipsView = (TextView) findViewById(R.id.acehand_tv_tips);

        //tab 1
        accountLayout = findViewById(R.id.acehand_ll_tab01);

        usernameInput = (EditText) findViewById(R.id.acehand_et_acn);
        passwordInput = (EditText) findViewById(R.id.acehand_et_pwd);
        clearUsernameButton = (ImageButton) findViewById(R.id.acehand_ib_deleteacn);
        clearPasswordButton = (ImageButton) findViewById(R.id.acehand_ib_deletepwd);
        showPasswordCheck = (CheckBox) findViewById(R.id.acehand_cbox_eye);

        //tab 2
        emailLayout = findViewById(R.id.acehand_ll_tab02);
        emailInput = (EditText) findViewById(R.id.acehand_et_email);
        codeInput = (EditText) findViewById(R.id.acehand_et_code);
        // Hides rows of the shared layout that this screen does not use, so the email tab shows
        // only email, code and one password field.
        findViewById(R.id.acehand_ll_account).setVisibility(View.GONE);
        newPasswordInput = (EditText) findViewById(R.id.acehand_et_pwd2);
        findViewById(R.id.acehand_ll_pwd3).setVisibility(View.GONE);
        findViewById(R.id.acehand_ll_pwd4).setVisibility(View.GONE);

        clearEmailButton = (ImageButton) findViewById(R.id.acehand_ib_deleteemail);
        clearCodeButton = (ImageButton) findViewById(R.id.acehand_ib_deletecode);
        getCodeButton = (Button) findViewById(R.id.acehand_btn_getcode);
        showNewPasswordCheck = (CheckBox) findViewById(R.id.acehand_cbox_eye2);

        agreementLayout = findViewById(R.id.acehand_ll_useragreement);
        agreementCheck = (CheckBox) findViewById(R.id.acehand_cbox_pact);

        submitButton = (Button) findViewById(R.id.acehand_btn_operate);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActivityTitle(R.string.acehand_title_active);

        accountTab.setText(R.string.acehand_title_active_uname);
        emailTab.setText(R.string.acehand_title_active_email);
        // The tab listener is attached before check() below, so the initial check runs it and sets
        // the starting visibility and colors.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if(checkedId == accountTab.getId()){
                    accountLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                    accountTab.setTextColor(getColor(R.color.acehand_textColorPrimary));
                    emailTab.setTextColor(getColor(R.color.acehand_textColorPrimaryDark));
                }else if(checkedId == emailTab.getId()) {
                    emailLayout.setVisibility(View.VISIBLE);
                    accountLayout.setVisibility(View.GONE);
                    emailTab.setTextColor(getColor(R.color.acehand_textColorPrimary));
                    accountTab.setTextColor(getColor(R.color.acehand_textColorPrimaryDark));
                }
            }
        });
        // Starts on the account tab, with the account layout visible and the email layout gone.
        tabGroup.check(accountTab.getId());

        usernameInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnFocusChangeListener(focusListener);

        clearUsernameButton.setOnClickListener(clickListener);
        clearPasswordButton.setOnClickListener(clickListener);
        showPasswordCheck.setOnCheckedChangeListener(checkedListener);

        emailInput.setOnFocusChangeListener(focusListener);
        codeInput.setOnFocusChangeListener(focusListener);
        newPasswordInput.setOnFocusChangeListener(focusListener);
        newPasswordInput.setHint(R.string.acehand_enter_your_password);;

        clearEmailButton.setOnClickListener(clickListener);
        clearCodeButton.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        showNewPasswordCheck.setOnCheckedChangeListener(checkedListener);

        agreementCheck.setOnCheckedChangeListener(checkedListener);
        agreementLayout.setOnClickListener(clickListener);

        submitButton.setText(R.string.acehand_done);
        submitButton.setOnClickListener(clickListener);
        // Loads the current user so the tourist account can be shown and bindAccount has userInfo
        // to work with. Until that load succeeds, bindAccount only reports that the user is not
        // logged in.
        presenter.refreshUserInfo();
    }

    /**
     * Cancels the shared countdown, if one was ever created, so it does not keep ticking after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //倒计时器的销毁
        if(countDownTimer!=null)
            countDownTimer.cancel();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {

    }

    /**
     * Only the payment and guide scenes get a close button, which finishes the host activity with
     * RESULT_CANCELED. Every other scene gets null and therefore no menu view.
     */
    @Override
    public View createOptionsMenu() {
        if("SCENE_PAYMENT".equals(presenter.sceneTag) || "SCENE_GUIDE".equals(presenter.sceneTag)) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.acehand_menu_close, null);
            view.findViewById(R.id.acehand_ib_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭当前页面
                    finishActivity(Activity.RESULT_CANCELED);
                }
            });
            return view;
        }
        return null;
    }
    /**
     * Every presenter callback checks this before touching any view, since results can arrive
     * after the fragment has been removed.
     */
    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setLoading(boolean isLoading) {
        if(isLoading){
            showLoading(getString(R.string.acehand_please_waiting));
        }else
            removeLoading();
    }

    /**
     * An empty message shows no toast, but any countdown already created is still reset.
     */
    @Override
    public void showError(String errorMsg) {
        if(StringUtils.isNotEmpty(errorMsg))
            showTipToast(errorMsg);
        //取消倒计时
        if(countDownTimer!=null)
            countDownTimer.reset();
    }

    /**
     * The timer is built only once, with 120000L and 1000L, and bound to the email input, the code
     * input and the get-code button. Later successful sends restart that same instance.
     */
    @Override
    public void startCountDown() {
        if(countDownTimer==null){
            //第一次运行
            countDownTimer = new VerifyCodeTimer(120000L, 1000L);
            countDownTimer.bind(mContext,emailInput,codeInput, getCodeButton);
        }
        countDownTimer.startCountdown();
    }

    /**
     * The text is the current-account label followed directly by the account name, with no
     * separator added.
     */
    @Override
    public void showCurrentAccount(String account) {
        String tips = getString(R.string.acehand_current_account)+account;
        tipsView.setText(tips);
    }

    /**
     * closeView removes only this fragment, while finishScreen ends the whole host activity; the
     * presenter chooses between them by scene.
     */
    @Override
    public void closeView() {
        popSelf();
    }

    @Override
    public void finishScreen() {
        finishActivity();
    }

    /**
     * Throws NullPointerException through Preconditions.checkNotNull when given null.
     */
    public void bindPresenter(ActivePresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }
}
