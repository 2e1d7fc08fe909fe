/*
 * Login screen that shows the view side of LoginPresenter. init caches the widgets, and
 * onViewCreated wires three shared listeners and asks the presenter for saved accounts, which only
 * decides whether the dropdown toggle is shown. Checking the dropdown fetches the accounts again
 * and opens a popup of at most three. Picking one fills and locks both inputs and stores its saved
 * prinfo on the presenter. On login, the field text is validated, and the encrypted typed password
 * replaces presenter.prinfo unless a saved value is locked in. Navigation to other screens goes
 * through mListener messages.
 */
package com.lanrenia.sdk.account2;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrenia.android.app.ChildFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.bootstrap.SdkInitializer;
import com.lanrenia.sdk.data.model.UserFilterType;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.util2.LogUtils;

import java.util.List;

/**
 * 作用：账号登录/注册
 */
public class LoginFragment2 extends ChildFragment implements LoginContract2.LoginViewContract {

    private TextView titleView;
    private View accountLayout;
    private EditText accountInput;
    private EditText passwordInput;
    private ImageButton clearAccountButton;
    private ImageButton clearPasswordButton;
    private CheckBox dropdownBox;
    private CheckBox passwordToggle;
    private Button loginButton;
    private TextView forgotPasswordView;
    private TextView registerView;
    /**
     * Built lazily in showAccounts and set back to null on dismiss, so each opening after a
     * dismissal builds a fresh popup from the latest list.
     */
    private PopupWindow accountPopup;

    /**
     * Set through setPresenter, which the presenter's constructor calls; it must be set before
     * onViewCreated, which calls loadAccounts on it.
     */
    private LoginPresenter presenter;

    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.bindPresenter(presenter);
    }

    public static LoginFragment2 newInstance() {
        return new LoginFragment2();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_login;
    }

    /**
     * Caches each widget from the layout given by getLayoutId; the listeners wired in
     * onViewCreated and all click handling read these fields.
     */
    @Override
    protected void init() {
        this.titleView = (TextView) this.findViewById(R.id.acehand_tv_title);
        this.accountLayout = this.findViewById(R.id.acehand_ll_acn);
        this.accountInput = (EditText) this.findViewById(R.id.acehand_et_acn);
        this.passwordInput = (EditText) this.findViewById(R.id.acehand_et_pwd);
        this.clearAccountButton = (ImageButton) this.findViewById(R.id.acehand_ib_deleteacn);
        this.clearPasswordButton = (ImageButton) this.findViewById(R.id.acehand_ib_deletepwd);
        this.dropdownBox = (CheckBox) this.findViewById(R.id.acehand_cbox_drop);
        this.passwordToggle = (CheckBox) this.findViewById(R.id.acehand_cbox_eye);
        this.loginButton = (Button) this.findViewById(R.id.acehand_btn_operate);
        this.forgotPasswordView = (TextView) this.findViewById(R.id.acehand_tv_forgotpwd);
        this.registerView = (TextView) this.findViewById(R.id.acehand_tv_gotoway);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.setActivityTitle(this.getString(R.string.acehand_title_login_account));

        this.accountInput.setOnFocusChangeListener(this.focusListener);
        this.passwordInput.setOnFocusChangeListener(this.focusListener);

        this.clearAccountButton.setOnClickListener(this.clickListener);
        this.clearPasswordButton.setOnClickListener(this.clickListener);
        this.dropdownBox.setOnCheckedChangeListener(this.checkedListener);
        this.passwordToggle.setOnCheckedChangeListener(this.checkedListener);
        // The visibility toggle is hidden, though its checked listener is still wired.
        this.passwordToggle.setVisibility(View.GONE);
        this.loginButton.setOnClickListener(this.clickListener);
        this.forgotPasswordView.setOnClickListener(this.clickListener);
        this.registerView.setText(R.string.acehand_title_register);
        this.registerView.setOnClickListener(this.clickListener);

        // Mode 1 without a loading indicator: the result only shows or hides the dropdown
        // checkbox, and no popup opens.
        this.presenter.loadAccounts();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        this.titleView.setText(title);
    }

    @Override
    public boolean isActive() {
        // Presenters check this before touching the view, so callbacks that arrive after the
        // fragment is detached are dropped.
        return this.isAdded();
    }

    @Override
    public void setLoading(boolean show) {
        if (show) {
            this.showLoading(this.getString(R.string.acehand_please_waiting));
        } else {
            this.removeLoading();
        }
    }

    @Override
    public void showTip(String tip) {
        // Empty or missing messages are dropped instead of showing a blank toast.
        if (StringUtils.isNotEmpty(tip)) {
            this.showTipToast(tip);
        }
    }

    @Override
    public void showAfterLogin() {
        // Tells the host, through a string message, that login finished.
        this.mListener.onMessage("AfterInFragment", "0", "0");
    }

    @Override
    public void setDropdownVisibility(int visibility) {
        this.dropdownBox.setVisibility(visibility);
    }

    @Override
    public void showAccounts(List<UserInfo> accounts) {
        // A popup is built only when none exists; while one exists it is simply shown again with
        // its old list.
        if (this.accountPopup == null) {
            LogUtils.debug("account count:" + accounts.size());
            // Caps the list at three entries: five accounts show the first three, and two show
            // both. subList is a view backed by the presenter's list.
            List<UserInfo> userList = accounts.size() > 3 ? accounts.subList(0, 3) : accounts;
            View content = LayoutInflater.from(this.mContext.getApplicationContext()).inflate(R.layout.acehand_popup_userinfo, null);
            ListView dropdownList = (ListView) content.findViewById(R.id.acehand_lv_container);
            UserInfoAdapter adapter = new UserInfoAdapter(this.mContext, userList, dropdownList);
            adapter.setOnDeleteClickListener(this.clickListener);
            dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserInfo user = adapter.getUser(position);
                    // The saved prinfo goes onto the presenter and into the password field, and
                    // both inputs are locked. The login click then sees a non-empty prinfo and a
                    // disabled field, and sends the saved value without encrypting it again.
                    presenter.prinfo = user.getPrinfo();
                    accountInput.setText(user.getUserName());
                    passwordInput.setText(presenter.prinfo);
                    accountInput.setEnabled(false);
                    passwordInput.setEnabled(false);
                    // should show clear button to reset.
                    clearAccountButton.setVisibility(View.VISIBLE);
                    clearPasswordButton.setVisibility(View.VISIBLE);
                    // close the dropdown
                    accountPopup.dismiss();
                }
            });
            dropdownList.setAdapter(adapter);
            // The popup is as wide as the account row it drops below.
            int width = this.accountLayout.getWidth();
            this.accountPopup = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.accountPopup.setAnimationStyle(R.style.AcehandAnim_Drop); // add dropdown animation
            this.accountPopup.setFocusable(true); // auto hide when click outside material
            this.accountPopup.setBackgroundDrawable(new ColorDrawable()); // touch outside material
            this.accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Unchecking the box runs checkedListener while accountPopup is still set. The
                    // field is cleared only afterwards, so the next check builds a new popup.
                    dropdownBox.setChecked(false);
                    accountPopup = null;
                }
            });
        }
        this.accountPopup.showAsDropDown(this.accountLayout);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every clickable widget and tells them apart by identity, with
            // the delete button from the popup rows matched by id.
            if (v == loginButton) {
                // click on login button
                String account = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                // An empty account stops the login before any password check or network call.
                if (TextUtils.isEmpty(account)) {
                    showTipToast(getString(R.string.acehand_please_enter_your_username_or_email));
                    return;
                }
                // validatePassword returns an error message, and any non-empty message rejects the
                // input.
                String passwordError = StringUtils.validatePassword(password);
                if (StringUtils.isNotEmpty(passwordError)) {
                    showTipToast(passwordError);
                    return;
                }
                // The typed password is encrypted when no saved prinfo is set or the field is
                // still editable. After a saved account is picked, the field is locked and prinfo
                // is set, so the saved value is kept. After either clear button, prinfo is empty,
                // so the typed text is encrypted.
                if (TextUtils.isEmpty(presenter.prinfo) || passwordInput.isEnabled()) {
                    LogUtils.debug("prinfo:" + presenter.prinfo);
                    presenter.prinfo = SdkInitializer.encrypt(password);
                }
                // Forces a refresh of the cached source, shows loading and logs in as a normal
                // user with the prepared prinfo.
                presenter.login(true, true, account, presenter.prinfo, UserFilterType.NORMAL);
            } else if (v == forgotPasswordView) {
                // click on forgot password
                String account = accountInput.getText().toString().trim();
                // Opens the forgot-password screen with the trimmed account, so it can be filled
                // in there.
                mListener.onMessage("ForgotPwdFragment", "1", "", account);
            } else if (v == registerView) {
                // click on register button
                mListener.onMessage("RegisterFragment", "1", "2");
            } else if (v == clearAccountButton) {
                // clear account and password
                accountInput.setText("");
                passwordInput.setText("");
                // unlock both inputs
                accountInput.setEnabled(true);
                passwordInput.setEnabled(true);
                // Emptying prinfo makes the next login encrypt whatever is typed, instead of
                // reusing a saved account's value.
                presenter.prinfo = "";
            } else if (v == clearPasswordButton) {
                // clear the password
                passwordInput.setText("");
                // unlock both inputs
                accountInput.setEnabled(true);
                passwordInput.setEnabled(true);
                // Clearing only the password still unlocks the account field and drops the saved
                // prinfo, so the two inputs cannot mix a saved value with typed text.
                presenter.prinfo = "";
            } else if (v.getId() == R.id.acehand_ib_delete){

            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A clear button shows only while its field has focus and is non-empty; it is updated
            // on focus changes, not while typing.
            if ((v == accountInput)) {
                boolean show = hasFocus && StringUtils.isNotEmpty(accountInput.getText().toString());
                clearAccountButton.setVisibility(show ? View.VISIBLE : View.GONE);
            } else if ((v == passwordInput)) {
                boolean show = hasFocus && StringUtils.isNotEmpty(passwordInput.getText().toString());
                clearPasswordButton.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the password as plain text; unchecked masks it.
            TransformationMethod method = isChecked ? HideReturnsTransformationMethod.getInstance() :
                    PasswordTransformationMethod.getInstance();
            if (buttonView == passwordToggle) {
                passwordInput.setTransformationMethod(method);
                // Changing the transformation resets the cursor, so it is moved back to the end of
                // the text.
                passwordInput.setSelection(passwordInput.length());
            } else if (buttonView == dropdownBox) {
                if (isChecked) {
                    // Mode 2 with loading shown: on success the presenter calls showAccounts,
                    // which opens the popup.
                    presenter.fetchAccounts(false, true, 2);
                } else if (accountPopup != null) {
                    accountPopup.dismiss();
                }
            }
        }
    };

    public void bindPresenter(LoginPresenter p) {
        // checkNotNull throws NullPointerException on a null presenter, so the field is never left
        // null through this path.
        this.presenter = Preconditions.checkNotNull(p);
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
