/*
 * Change-password page. It collects the old password and the new one twice, checks them locally,
 * and only then hands both to ChangePwdPresenter.changePassword. The presenter reports back
 * through setLoading, showError and showSuccess, and showSuccess leaves the page with popSelf.
 */
package com.lanrenia.sdk.account3;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.mvp.BaseView;

/**
 * 修改密码：旧密码、新密码两次
 */
public class ChangePwdFragment extends ChildFragment implements BaseView<ChangePwdPresenter> {

    /**
     * Must be set through setPresenter before the submit button is pressed, because the click
     * handler calls it directly.
     */
    private ChangePwdPresenter presenter;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button submitButton;

    public static ChangePwdFragment newInstance() {
        return new ChangePwdFragment();
    }

    @Override
    public void setPresenter(ChangePwdPresenter presenter) {
        // checkNotNull throws NullPointerException right away for a null presenter, instead of
        // failing later on a click.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_change_pwd;
    }

    @Override
    protected void init() {
        oldPasswordInput = (EditText) findViewById(R.id.acehand_et_pwd);
        newPasswordInput = (EditText) findViewById(R.id.acehand_et_pwd2);
        confirmPasswordInput = (EditText) findViewById(R.id.acehand_et_pwd3);
        submitButton = (Button) findViewById(R.id.acehand_btn_operate);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActivityTitle(R.string.acehand_title_change_pwd);
        oldPasswordInput.setHint(R.string.acehand_enter_your_password);
        newPasswordInput.setHint(R.string.acehand_enter_a_new_password);
        confirmPasswordInput.setHint(R.string.acehand_please_enter_the_confirmation_password);
        submitButton.setText(R.string.acehand_done);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and stop at the first failure: the old password
                // must be non-empty, the new one must pass validatePassword, and the confirmation
                // must match. For example, old "secret" with new "abc12" stops at the length rule,
                // because five characters are fewer than six. The old password gets no check
                // beyond being non-empty.
                String oldPassword = oldPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                if (oldPassword.isEmpty()) {
                    showTipToast(R.string.acehand_please_enter_your_password);
                    return;
                }
                String error = StringUtils.validatePassword(newPassword);
                if (StringUtils.isNotEmpty(error)) {
                    showTipToast(error);
                    return;
                }
                // The comparison is exact and case-sensitive, and spaces are not trimmed.
                if (!newPassword.equals(confirmPasswordInput.getText().toString())) {
                    showTipToast(R.string.acehand_the_password_inconsistent_twice);
                    return;
                }
                presenter.changePassword(oldPassword, newPassword);
            }
        });
    }

    /**
     * Presenter callbacks check this before touching views, since isAdded turns false once the
     * fragment is detached.
     */
    public boolean isActive() {
        return isAdded();
    }

    public void setLoading(boolean loading) {
        if (loading) {
            showLoading(getString(R.string.acehand_please_waiting));
        } else {
            removeLoading();
        }
    }

    public void showError(String message) {
        // Empty or null messages are dropped, so no blank toast appears.
        if (StringUtils.isNotEmpty(message)) {
            showTipToast(message);
        }
    }

    public void showSuccess() {
        // The toast is shown first, then popSelf removes this page.
        showSuccessToast("", R.string.acehand_resetpwd_success);
        popSelf();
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
}
