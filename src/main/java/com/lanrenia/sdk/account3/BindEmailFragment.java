/*
 * Shows the screen for binding an email to the account and for replacing one that is already
 * bound. Two layouts share the screen: step one holds the email and code inputs, and step two
 * shows the currently bound email. The presenter's actionType string tracks the state: "2" is the
 * change form, "3" is verifying the old email and "4" is binding a new email. The submit handler
 * reads actionType to decide whether to move to another form or to send the email and code for
 * verification. The presenter must be bound before onCreate, which copies the scene and step from
 * the arguments into it.
 */
package com.lanrenia.sdk.account3;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.verifycode.VerifyCodeTimer;

/**
 * description: 绑定邮件的Fragment. 注意区别激活暨绑定账号
 */
public class BindEmailFragment extends ChildFragment implements BindEmailContract.View2 {

    private TextView titleView;

    //邮箱认证 第一个key-in
    private View stepOneLayout;
    private TextView tipsView;
    private EditText emailInput;
    private EditText codeInput;
    private ImageButton clearEmailButton;
    private ImageButton clearCodeButton;
    private Button getCodeButton;


    private View stepTwoLayout; //邮箱激活成功
    private TextView changeBindText;

    private Button submitButton;

    /**
     * Created on the first startCountDown and reused after that. It is reset when a new-email form
     * opens or when an error is shown.
     */
    private VerifyCodeTimer countDownTimer;

    private BindEmailPresenter presenter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == clearEmailButton){
                emailInput.setText("");
            }else if(v == clearCodeButton){
                codeInput.setText("");
            }else if(v == getCodeButton){
                //request service
                String email = emailInput.getText().toString().trim();
                // The trimmed address must be non-empty. The presenter is then asked to send a
                // code, with the loading indicator shown.
                if(TextUtils.isEmpty(email)) {
                    showTipToast(R.string.acehand_please_enter_your_email);
                    return;
                }
                presenter.sendEmailCode(true, email);
            }else if(v == submitButton){
                // In the change state "2", submit only moves on to verifying the old email and
                // checks no input. In any other state both email and code must be non-empty. For
                // example, after showChangeEmailForm the first tap sets actionType to "3", and a
                // second tap with a code entered calls submitVerification.
                boolean verifyOldEmail = "2".equals(presenter.actionType);
                //数据校验
                String email = emailInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();

                if(verifyOldEmail){
                    showVerifyOldEmailForm();
                    return ;
                }

                if(TextUtils.isEmpty(email)) {
                    showTipToast(R.string.acehand_please_enter_your_email);
                    return;
                }

                if(TextUtils.isEmpty(code)) {
                    showTipToast(R.string.acehand_please_enter_verify_code);
                    return;
                }

                presenter.submitVerification(email, code);
            }else{
                LogUtils.debug("unknown click listener");
            }
        }
    };

    /**
     * Shows each clear button only while its field has focus and holds text.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(v == emailInput){
                clearEmailButton.setVisibility((hasFocus && StringUtils.isNotEmpty(emailInput.getText().toString()))? View.VISIBLE : View.GONE);
            }else if(v == codeInput){
                clearCodeButton.setVisibility((hasFocus && StringUtils.isNotEmpty(codeInput.getText().toString()))? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public void setPresenter(BindEmailPresenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * The scene and the step travel in the arguments bundle, and onCreate requires both to be
     * present.
     */
    public static BindEmailFragment newInstance(String sceneTag, String step) {
        BindEmailFragment fragment = new BindEmailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_SCENETAG", sceneTag);
        args.putString("ARG_STEP", step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Throws NullPointerException when either value is absent from the bundle. With no
            // arguments bundle at all, the presenter keeps its current scene and actionType.
            presenter.scene = Preconditions.checkNotNull(getArguments().getString("ARG_SCENETAG"));
            presenter.actionType= Preconditions.checkNotNull(getArguments().getString("ARG_STEP"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_bind_email;
    }

    @Override
    protected void init() {
        titleView = (TextView) findViewById(R.id.acehand_tv_title);

        //tab 1
        stepOneLayout = findViewById(R.id.acehand_ll_tab01);
        tipsView = (TextView) findViewById(R.id.acehand_tv_tips);

        emailInput = (EditText) findViewById(R.id.acehand_et_email);
        codeInput = (EditText) findViewById(R.id.acehand_et_code);
        clearEmailButton = (ImageButton) findViewById(R.id.acehand_ib_deleteemail);
        clearCodeButton = (ImageButton) findViewById(R.id.acehand_ib_deletecode);

        getCodeButton = (Button) findViewById(R.id.acehand_btn_getcode);

        //tab 2
        stepTwoLayout = findViewById(R.id.acehand_ll_tab02);
        changeBindText = (TextView) findViewById(R.id.acehand_tv_change_bind);

        submitButton = (Button) findViewById(R.id.acehand_btn_operate);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActivityTitle(R.string.acehand_title_bind_email);
        emailInput.setOnFocusChangeListener(focusListener);
        codeInput.setOnFocusChangeListener(focusListener);
        clearEmailButton.setOnClickListener(clickListener);
        clearCodeButton.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);

        submitButton.setOnClickListener(clickListener);
        //开始刷新页面
        presenter.refresh();
    }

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

    /**
     * Title changes are shown in this screen's own title view.
     */
    @Override
    public void onTitleChanged(CharSequence title, int color) {
        titleView.setText(title);
    }

    /**
     * Only the guide scene gets a close button, and it finishes the activity with RESULT_CANCELED
     * through finishWithResult.
     */
    @Override
    public View createOptionsMenu() {
        if("SCENE_GUIDE".equals(presenter.scene)) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.acehand_menu_close, null);
            view.findViewById(R.id.acehand_ib_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭当前页面
                    finishWithResult();
                }
            });
            return view;
        }
        return null;
    }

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
     * Shows a toast only for a non-empty message, but resets any existing countdown either way.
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
     * showNewEmailForm reuses this form. Step two stays INVISIBLE, so it keeps its layout space.
     * Both inputs are cleared and the email becomes editable again after the verify-old-email form
     * locked it.
     */
    @Override
    public void showBindEmailForm() {
        stepOneLayout.setVisibility(View.VISIBLE);
        stepTwoLayout.setVisibility(View.INVISIBLE);
        tipsView.setText(R.string.acehand_bind_email_improve_safety);
        submitButton.setText(R.string.acehand_done);

        //编辑状态
        emailInput.setEnabled(true);

        emailInput.setText("");
        codeInput.setText("");
    }

    /**
     * Setting actionType to "2" makes the next submit switch to the verify-old-email form. This
     * reads presenter.userInfo, so the user must already be loaded, and only normal users get the
     * change-email button text.
     */
    @Override
    public void showChangeEmailForm() {
        presenter.actionType = "2";
        stepTwoLayout.setVisibility(View.VISIBLE);
        stepOneLayout.setVisibility(View.INVISIBLE);
        if(presenter.userInfo.isNormalUser()) {
            submitButton.setText(R.string.acehand_title_change_email);
        }
    }

    /**
     * The email input is disabled and its clear button hidden, so the code is requested for the
     * address already filled in by showCurrentEmail.
     */
    @Override
    public void showVerifyOldEmailForm() {
        presenter.actionType = "3";
        stepOneLayout.setVisibility(View.VISIBLE);
        stepTwoLayout.setVisibility(View.INVISIBLE);

        tipsView.setText(R.string.acehand_verify_your_old_email);
        emailInput.setEnabled(false);
        clearEmailButton.setVisibility(View.GONE);
        submitButton.setText(R.string.acehand_next_step);
    }

    /**
     * With actionType "4", the next submit sends the new email and code. Any countdown is reset
     * before the emptied bind form and the new title are shown.
     */
    @Override
    public void showNewEmailForm() {
        presenter.actionType = "4";
        if (countDownTimer != null) {
            countDownTimer.reset();
        }
        showBindEmailForm();
        setActivityTitle(R.string.acehand_title_bind_new_email);
    }

    /**
     * Also prefills the email input, which the verify-old-email form later locks and uses as the
     * address.
     */
    @Override
    public void showCurrentEmail(String email) {
        changeBindText.setText(String.format(getString(R.string.acehand_bind_email_success), email));
        emailInput.setText(email);
    }

    /**
     * The timer is built only once, with 120000L and 1000L, and bound to the email input, the code
     * input and the get-code button. Later calls restart that same timer.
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

    @Override
    public void finishScreen() {
        finishActivity();
    }

    public void finishWithResult() {
        finishActivity(Activity.RESULT_CANCELED);
    }

    /**
     * Rejects null with NullPointerException, and setPresenter reaches this method.
     */
    public void bindPresenter(BindEmailPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }
}
