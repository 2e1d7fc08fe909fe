/*
 * Runs the account screens end to end under Robolectric against a test backend. It drives them
 * through AppRun by typing into views and clicking by resource ID, then waits on toasts,
 * fragments, dialogs or recorded logins. Verification codes are read back from the backend's mail
 * record, not from the UI. Shared helpers open the register page, poll for a mailed code, register
 * an account by email through the SDK's email service, and read the cached user. Each test opens
 * its own AppRun in try-with-resources, so it is closed even when an assertion fails.
 */
package com.dx.swzg;

import static com.dx.swzg.LoginJobsTest.role;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.account2.ForgotPwdFragment;
import com.lanrenia.sdk.account2.LoginFragment;
import com.lanrenia.sdk.account2.LoginFragment2;
import com.lanrenia.sdk.account2.RegisterFragment;
import com.lanrenia.sdk.account3.ActiveFragment;
import com.lanrenia.sdk.account3.BindEmailFragment;
import com.lanrenia.sdk.account3.ChangePwdFragment;
import com.lanrenia.sdk.account3.PersonalFragment;
import com.lanrenia.sdk.android.app.web.BrowserFragment;
import com.lanrenia.sdk.bootstrap.ComponentProvider;
import com.lanrenia.sdk.bootstrap.Urls;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.dialog.TipsDialog;
import com.lanrenia.sdk.repository.EmptyInfoSource;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account screens from the app against the stand-in backend; codes come from its "mail".
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void registerAnAccountLogsItIn() {
        try (AppRun app = AppRun.start()) {
            openRegister(app);
            app.type(R.id.acehand_et_acn, "ann01");
            app.type(R.id.acehand_et_pwd, "pass1234");
            app.click(R.id.acehand_btn_operate);
            // Submitting the register screen logs the new account in at once; exactly one login is
            // expected, under the typed name.
            app.waitUntil(() -> app.logins.size() == 1, "login");
            assertEquals("ann01", app.logins.get(0).getUserName());
        }
    }

    @Test
    public void registerByEmailNeedsTheMailedCode() throws Exception {
        try (AppRun app = AppRun.start()) {
            openRegister(app);
            // The second tab switches registration to email plus a mailed code.
            app.click(R.id.acehand_rg_rb_tab2);
            app.type(R.id.acehand_et_email, "ann@example.com");
            app.click(R.id.acehand_btn_getcode);
            String code = mailedCode(app, "ann@example.com", "register");
            // Checked after the code has arrived, while the get-code button is still disabled by
            // its countdown.
            assertFalse(app.view(R.id.acehand_btn_getcode).isEnabled()); // counting down
            app.type(R.id.acehand_et_code, code);
            app.type(R.id.acehand_et_pwd2, "pass1234");
            app.click(R.id.acehand_btn_operate);
            app.waitUntil(() -> app.logins.size() == 1, "login");
            assertEquals("ann@example.com", app.logins.get(0).getUserName());
        }
    }

    @Test
    public void registerChecksItsInputAndShowsTheAgreement() {
        try (AppRun app = AppRun.start()) {
            openRegister(app);
            app.type(R.id.acehand_et_acn, "ann01");
            // A space in the password and a password that is too short each give their own toast:
            // the first rule is letters and digits only, the second is a minimum of 6.
            app.type(R.id.acehand_et_pwd, "pass 1234");
            app.click(R.id.acehand_btn_operate);
            app.waitUntil(() -> "密码只能包含字母和数字".equals(AppRun.toast()), "toast 密码只能包含字母和数字");
            app.type(R.id.acehand_et_pwd, "abc");
            app.click(R.id.acehand_btn_operate);
            app.waitUntil(() -> "密码至少6位".equals(AppRun.toast()), "toast 密码至少6位");

            app.click(R.id.acehand_rg_rb_tab2);
            // With the email field empty, the get-code click only shows a toast; a value without @
            // then fails the address check.
            app.click(R.id.acehand_btn_getcode);
            app.waitUntil(() -> "请输入邮箱".equals(AppRun.toast()), "toast 请输入邮箱");
            app.type(R.id.acehand_et_email, "ann.example.com");
            app.click(R.id.acehand_btn_getcode);
            app.waitUntil(() -> "请输入正确的邮箱".equals(AppRun.toast()), "toast 请输入正确的邮箱");

            // Unticking the agreement box disables submit, which openRegister asserted was
            // enabled.
            app.click(R.id.acehand_cbox_pact);
            assertFalse(app.view(R.id.acehand_btn_operate).isEnabled());
            app.click(R.id.acehand_ll_useragreement);
            // The agreement link must open a BrowserFragment whose WebView last loaded exactly
            // Urls.agreementUrl.
            BrowserFragment browser = app.waitFor(BrowserFragment.class);
            assertEquals(Urls.agreementUrl, org.robolectric.Shadows.shadowOf(
                    (android.webkit.WebView) browser.getView().findViewById(R.id.acehand_webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void forgotPasswordResetsItWithTheMailedCode() throws Exception {
        try (AppRun app = AppRun.start()) {
            app.waitFor(LoginFragment.class);
            // The account is created through the SDK calls rather than the register screen, so the
            // test starts from the username login page.
            registerByEmail("sue@example.com", "old12345");
            app.click(R.id.acehand_btn_uname);
            app.waitFor(LoginFragment2.class);
            app.type(R.id.acehand_et_acn, "sue@example.com");
            app.click(R.id.acehand_tv_forgotpwd);
            app.waitFor(ForgotPwdFragment.class);
            // The forgot-password flow reuses the one operate button for each step: account, then
            // code, then new password.
            app.click(R.id.acehand_btn_operate); // the account: next
            String code = mailedCode(app, "sue@example.com", "find_pwd");
            app.type(R.id.acehand_et_code, code);
            app.click(R.id.acehand_btn_operate); // the code: next
            app.type(R.id.acehand_et_pwd2, "new12345");
            app.type(R.id.acehand_et_pwd3, "new12346");
            app.click(R.id.acehand_btn_operate);
            // A mismatched confirmation is refused before any reset happens; the next attempt
            // retypes only the confirmation.
            app.waitUntil(() -> "两次输入的密码不一致".equals(AppRun.toast()), "toast 两次输入的密码不一致");
            app.type(R.id.acehand_et_pwd3, "new12345");
            app.click(R.id.acehand_btn_operate);
            app.waitUntil(() -> "密码重置成功".equals(AppRun.toast()), "reset toast");

            // After the reset the flow returns to the username login, and only the password is
            // typed there, not the account.
            app.waitFor(LoginFragment2.class);
            app.type(R.id.acehand_et_pwd, "new12345");
            app.click(R.id.acehand_btn_operate);
            app.waitUntil(() -> app.logins.size() == 1, "login with the new password");
        }
    }

    @Test
    public void aTouristsGameAsksToActivateAndTheAccountTakesTheNewName() {
        try (AppRun app = AppRun.start()) {
            UserInfo guest = LoginJobsTest.guestLogin(app);
            app.exec("commitRoleInfo", role("0"));
            // Committing role info as a guest raises the safety tip, and its positive button opens
            // the activation page.
            app.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog, "safety tip");
            ShadowDialog.getLatestDialog().findViewById(R.id.acehand_btn_positive).performClick();
            app.waitFor(ActiveFragment.class);
            assertEquals("当前账号：" + guest.getUserName(), ((TextView) app.view(R.id.acehand_tv_tips)).getText().toString());
            app.type(R.id.acehand_et_acn, "neo01");
            app.type(R.id.acehand_et_pwd, "pass1234");
            app.click(R.id.acehand_btn_operate);
            // Activation ends by returning to the game's main activity.
            app.waitUntil(() -> app.top() == app.main(), "back to the game");

            UserInfo active = LoginJobsTest.storedUser();
            // Activation keeps the guest's user ID and changes only the name and the account type;
            // the analytics report for that ID carries the new name.
            assertEquals(guest.getUserID(), active.getUserID());
            assertEquals("neo01", active.getUserName());
            assertTrue(active.isNormalUser());
            assertEquals("neo01", AnalyticsJobsTest.report(app, "/user/active", guest.getUserID()).optString("username"));
        }
    }

    @Test
    public void theSafetyTipShowsOnce() {
        try (AppRun app = AppRun.start()) {
            LoginJobsTest.guestLogin(app);
            app.exec("commitRoleInfo", role("0"));
            app.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog, "safety tip");
            TipsDialog tip = (TipsDialog) ShadowDialog.getLatestDialog();
            // The negative button dismisses the tip, and a second role commit must not raise
            // another dialog, so the latest dialog is still this one, now hidden.
            tip.findViewById(R.id.acehand_btn_negative).performClick();
            app.exec("commitRoleInfo", role("0"));
            app.pump();
            assertTrue(ShadowDialog.getLatestDialog() == tip && !tip.isShowing());
        }
    }

    @Test
    public void accountPageBindsAnEmailAndChangesThePassword() throws Exception {
        try (AppRun app = AppRun.start()) {
            LoginJobsTest.accountLogin(app, "tom01", "right123");
            app.openUserCentre("个人中心");
            app.waitFor(PersonalFragment.class);
            // Polled because the account text is filled in asynchronously after the page opens.
            app.waitUntil(() -> "当前账号：tom01".equals(((TextView) app.view(R.id.acehand_tv_account)).getText().toString()), "account");
            assertEquals("绑定邮箱，提高账号安全", ((TextView) app.view(R.id.acehand_tv_email)).getText().toString());

            app.click(R.id.acehand_btn_bindemail);
            app.waitFor(BindEmailFragment.class);
            app.type(R.id.acehand_et_email, "tom@example.com");
            app.click(R.id.acehand_btn_getcode);
            app.type(R.id.acehand_et_code, mailedCode(app, "tom@example.com", "bind_email"));
            app.click(R.id.acehand_btn_operate);
            app.waitUntil(() -> app.top() == app.main(), "back to the game");
            // Binding must update the cached user's flag, not just the screen.
            assertTrue(cachedUser().isBindEmail());

            app.openUserCentre("个人中心");
            app.waitFor(PersonalFragment.class);
            app.waitUntil(() -> "已绑定邮箱：tom@example.com".equals(((TextView) app.view(R.id.acehand_tv_email)).getText().toString()), "email");
            app.click(R.id.acehand_btn_changepwd);
            app.waitFor(ChangePwdFragment.class);
            // A wrong old password must toast and leave the page open; the retry retypes only the
            // old-password field.
            app.type(R.id.acehand_et_pwd, "wrong123");
            app.type(R.id.acehand_et_pwd2, "next1234");
            app.type(R.id.acehand_et_pwd3, "next1234");
            app.click(R.id.acehand_btn_operate);
            app.waitUntil(() -> "原密码错误".equals(AppRun.toast()), "wrong old password");
            app.type(R.id.acehand_et_pwd, "right123");
            app.click(R.id.acehand_btn_operate);
            app.waitUntil(() -> "密码重置成功".equals(AppRun.toast()), "password changed");
            app.waitFor(PersonalFragment.class);
            // The cached user holds the new password in the same encrypted form that
            // ChangePwdPresenter sends, which requires encrypt to give the same output for the
            // same input.
            assertEquals(com.lanrenia.sdk.bootstrap.SdkInitializer.encrypt("next1234"), cachedUser().getPrinfo());
        }
    }

    /**
     * Walks from the method picker through the username login to the register page, and asserts
     * that submit starts enabled, which the agreement check later depends on.
     */
    static void openRegister(AppRun app) {
        app.waitFor(LoginFragment.class);
        app.click(R.id.acehand_btn_uname);
        app.waitFor(LoginFragment2.class);
        app.click(R.id.acehand_tv_gotoway);
        app.waitFor(RegisterFragment.class);
        assertTrue(((Button) app.view(R.id.acehand_btn_operate)).isEnabled());
    }

    /** The code the stand-in "mailed". */
    static String mailedCode(AppRun app, final String to, final String purpose) throws Exception {
        // A one-slot array lets the lambda hand the code back out, because captured locals must be
        // effectively final.
        final String[] code = {null};
        app.waitUntil(() -> {
            try {
                // optString with a null default yields null while no code has been recorded, so
                // waitUntil keeps polling; a failed query ends the test at once as an
                // AssertionError.
                code[0] = AppRun.standin("mail?to=" + to + "&for=" + purpose).optString("code", null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return code[0] != null;
        }, "mail to " + to);
        return code[0];
    }

    /** An account registered by email through the SDK's own calls, as the register screen makes them. */
    static void registerByEmail(String email, String password) throws Exception {
        // Holds "ok" or the error message, so the asynchronous send can be awaited before the code
        // is read.
        final AtomicReference<String> sent = new AtomicReference<>();
        ComponentProvider.getEmailService(RuntimeEnvironment.getApplication()).sendEmail(email, "", "register",
                new EmptyInfoSource.EmptyInfoCallback() {
                    @Override
                    public void onSuccess(String msg, EmptyInfo emptyInfo) {
                        sent.set("ok");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        sent.set(msg);
                    }
                });
        AppRun.await(sent);
        // getString throws rather than waiting when the code is absent, because the send has
        // already completed at this point.
        String code = AppRun.standin("mail?to=" + email + "&for=register").getString("code");
        LoginJobsTest.register(email, password, "email", code);
    }

    static UserInfo cachedUser() {
        // Reads the user back from the same user repository the SDK uses, so the assertions check
        // what is cached rather than what a screen shows.
        return LoginJobsTest.userOf(ComponentProvider.getUserRepo(RuntimeEnvironment.getApplication()));
    }
}
