/*
 * Personal center page. It shows the account name and email state of the user that
 * PersonalPresenter loads. Its three buttons ask the host, through mListener.onMessage, to open
 * the bind-email, change-password or activation page. Loading starts at the end of onViewCreated,
 * after the click handlers are attached, and the presenter answers through setLoading, showUser
 * and showError.
 */
package com.lanrenia.sdk.account3;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.mvp.BaseView;

/**
 * 个人中心：账号、邮箱，绑定邮箱、修改密码、升级游客账号
 */
public class PersonalFragment extends ChildFragment implements BaseView<PersonalPresenter> {

    private PersonalPresenter presenter;
    private TextView accountView;
    private TextView emailView;
    private Button bindEmailButton;
    private Button changePwdButton;
    private Button activeButton;

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    @Override
    public void setPresenter(PersonalPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_personal;
    }

    @Override
    protected void init() {
        accountView = (TextView) findViewById(R.id.acehand_tv_account);
        emailView = (TextView) findViewById(R.id.acehand_tv_email);
        bindEmailButton = (Button) findViewById(R.id.acehand_btn_bindemail);
        changePwdButton = (Button) findViewById(R.id.acehand_btn_changepwd);
        activeButton = (Button) findViewById(R.id.acehand_btn_active);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActivityTitle(R.string.acehand_title_personal);
        bindEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page name and the extra string arguments go to the host listener as given;
                // this page never reads them back.
                mListener.onMessage("BindEmailFragment", "1", "SCENE_NORMAL", "1");
            }
        });
        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMessage("ChangePwdFragment", "1");
            }
        });
        activeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMessage("ActiveFragment", "1", "SCENE_NORMAL");
            }
        });
        // The presenter must be set by now. loadUser switches the loading dialog on at once.
        presenter.loadUser();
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

    /**
     * When an email is bound, the email line uses the bind-success format with the address filled
     * in; otherwise it shows a safety prompt. A tourist account sees the activation button and no
     * change-password button, and every other account sees the reverse, so exactly one of the two
     * is visible.
     */
    public void showUser(UserInfo user) {
        accountView.setText(getString(R.string.acehand_current_account) + user.getUserName());
        emailView.setText(user.isBindEmail() ? String.format(getString(R.string.acehand_bind_email_success), user.getEmail())
                : getString(R.string.acehand_bind_email_improve_safety));
        activeButton.setVisibility(user.isTourist() ? View.VISIBLE : View.GONE);
        changePwdButton.setVisibility(user.isTourist() ? View.GONE : View.VISIBLE);
    }

    public void showError(String message) {
        // Empty or null messages are skipped.
        if (StringUtils.isNotEmpty(message)) {
            showTipToast(message);
        }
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
