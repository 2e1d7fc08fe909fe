/*
 * Logs in through the SDK's screens and checks that each route ends on the game page for the right
 * user, or falls back as expected. Tests start a fresh AppRun, click and type on the chooser and
 * account fragments, and wait until the web view's URL begins with GAME_PAGE. The helpers call
 * MemberRepository directly to register, log in from elsewhere or change a password, and they read
 * the stored account from LocalUserDao. guestLogin and role are shared with AnalyticsJobsTest.
 */
package com.dx.swzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.account2.FastInFragment;
import com.lanrenia.sdk.account2.LoginFragment;
import com.lanrenia.sdk.account2.LoginFragment2;
import com.lanrenia.sdk.dialog.ScreenshotsDialog;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.account.MemberRepository;
import com.lanrenia.sdk.bootstrap.SdkInitializer;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.local.LocalUserDao;
import com.lanrenia.sdk.repository.EmptyInfoSource;
import com.lanrenia.sdk.repository.UserSource;
import com.lanrenia.sdk.util2.PrefsUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Login from the app's start against the stand-in backend: each way ends with the game page loaded
 * for the stand-in's user.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Prefix of the game page URL; gameUrl appends the user's id, token and name and a fixed
     * appId.
     */
    static final String GAME_PAGE = "https://localhost/index.html?channel=g7477&td_channelid=g7477&userId=";

    @Test
    public void guestLoginShowsTheNewAccountThenLoadsTheGameForIt() {
        try (AppRun app = AppRun.start()) {
            app.waitFor(LoginFragment.class);
            app.click(R.id.acehand_btn_trial);
            waitForGame(app);

            // The account is read back from the SDK's local store, not from the login notifier.
            UserInfo user = storedUser();
            assertTrue(user.isTourist());
            assertEquals(gameUrl(user), app.loadedUrl());
            Dialog shown = null;
            // Keeps the last ScreenshotsDialog among all the dialogs shown during the run.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                shown = d instanceof ScreenshotsDialog ? d : shown;
            }
            assertEquals(user.getUserName(), ((TextView) shown.findViewById(R.id.acehand_tv_account)).getText().toString());
            // the splash goes 3 s after the page is loaded
            app.waitUntil(() -> app.main().getFragmentManager().findFragmentByTag("df") == null, "splash hidden");
        }
    }

    @Test
    public void accountLoginShowsTheServersMessageForAWrongPasswordThenLogsIn() throws Exception {
        try (AppRun app = AppRun.start()) {
            app.waitFor(LoginFragment.class);
            // Registered directly through the SDK call, so the account exists before the screen
            // logs in with it.
            register("tom01", "right123", "", "");
            app.click(R.id.acehand_btn_uname);
            app.waitFor(LoginFragment2.class);

            app.type(R.id.acehand_et_acn, "tom01");
            app.type(R.id.acehand_et_pwd, "wrong123");
            app.click(R.id.acehand_btn_operate);
            // The wrong password brings the backend's message as a toast, and the account screen
            // stays resumed instead of moving on.
            app.waitUntil(() -> "密码错误".equals(AppRun.toast()), "wrong password toast");
            assertTrue(app.fragment(LoginFragment2.class).isResumed());

            app.type(R.id.acehand_et_pwd, "right123");
            app.click(R.id.acehand_btn_operate);
            waitForGame(app);
            UserInfo user = storedUser();
            assertEquals("tom01", user.getUserName());
            assertEquals(gameUrl(user), app.loadedUrl());
            // An account login also saves its access token in preferences under this key.
            assertEquals(user.getAccessToken(), PrefsUtils.getString(app.main(), "MY_CARD_TK"));
        }
    }

    @Test
    public void emptyAccountOrShortPasswordIsRefusedOnTheScreen() {
        try (AppRun app = AppRun.start()) {
            app.waitFor(LoginFragment.class);
            app.click(R.id.acehand_btn_uname);
            app.waitFor(LoginFragment2.class);
            // With both fields empty the screen refuses with a toast; then a five-character
            // password gets the length toast.
            app.click(R.id.acehand_btn_operate);
            app.waitUntil(() -> "请输入账号或邮箱".equals(AppRun.toast()), "toast 请输入账号或邮箱");
            app.type(R.id.acehand_et_acn, "tom01");
            app.type(R.id.acehand_et_pwd, "12345");
            app.click(R.id.acehand_btn_operate);
            app.waitUntil(() -> "密码至少6位".equals(AppRun.toast()), "toast 密码至少6位");
        }
    }

    @Test
    public void afterLogoutAStoredAccountLogsInFastWithItsToken() throws Exception {
        try (AppRun app = AppRun.start()) {
            guestLogin(app);
            // Logout brings the login back with the stored account, which FastInFragment logs in
            // without any typing.
            logout(app);
            app.waitFor(FastInFragment.class);
            app.waitUntil(() -> app.logins.size() == 2, "second login");
            // The same token both times shows the fast login reused the stored token.
            assertEquals(app.logins.get(0).getAccessToken(), app.logins.get(1).getAccessToken());
        }
    }

    @Test
    public void fastLoginFallsBackToTheStoredPasswordWhenTheTokenIsStale() throws Exception {
        try (AppRun app = AppRun.start()) {
            UserInfo guest = guestLogin(app);
            // the same account logs in on another device: the stored token is no longer valid
            memberLogin(guest.getUserName(), guest.getPrinfo());
            logout(app);
            app.waitUntil(() -> app.logins.size() == 2, "second login");
            // A new token shows the fast login fell back to the stored password and got a fresh
            // session.
            assertNotEquals(guest.getAccessToken(), app.logins.get(1).getAccessToken());
            assertEquals(gameUrl(storedUser()), app.loadedUrl());
        }
    }

    @Test
    public void fastLoginWithNeitherTokenNorPasswordGoesBackToTheChooser() throws Exception {
        try (AppRun app = AppRun.start()) {
            UserInfo guest = guestLogin(app);
            memberLogin(guest.getUserName(), guest.getPrinfo());
            // With the token invalidated and the password changed, neither stored credential works
            // any more.
            changePassword(guest.getUserName(), guest.getPrinfo(), SdkInitializer.encrypt("changed1"));
            logout(app);
            app.waitFor(FastInFragment.class);
            // FastInFragment appears first and gives way to the chooser once its attempts fail.
            app.waitFor(LoginFragment.class);
            app.waitUntil(() -> "密码错误".equals(AppRun.toast()), "toast 密码错误");
            // Only the first guest login ever reached onSuccess.
            assertEquals(1, app.logins.size());
        }
    }

    /** The page's commitRoleInfo arguments: one JSON string, as the game sends it. */
    public static String role(String eventType) {
        try {
            JSONObject role = new JSONObject().put("roleName", "Hero").put("roleId", "r1").put("roleLevel", "3")
                    .put("serverId", "s1").put("serverName", "S1").put("roleVip", "0").put("roleBalence", "0")
                    .put("eventType", eventType).put("roleCreateTime", "1700000000");
            // The role is turned into a string and wrapped in an array, so the plugin receives a
            // one-element array holding a JSON string, not an object.
            return new JSONArray().put(role.toString()).toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts from the chooser, so it needs a fresh start or a completed logout; it returns the
     * account stored on the device.
     */
    public static UserInfo guestLogin(AppRun app) {
        app.waitFor(LoginFragment.class);
        app.click(R.id.acehand_btn_trial);
        waitForGame(app);
        return storedUser();
    }

    /** An account registered through the SDK's own call, then logged in on the account login screen. */
    public static void accountLogin(AppRun app, String name, String password) {
        app.waitFor(LoginFragment.class);
        register(name, password, "", "");
        app.click(R.id.acehand_btn_uname);
        app.waitFor(LoginFragment2.class);
        app.type(R.id.acehand_et_acn, name);
        app.type(R.id.acehand_et_pwd, password);
        app.click(R.id.acehand_btn_operate);
        waitForGame(app);
    }

    /** The game's role is committed, then the game logs out: the login screen comes back. */
    static void logout(AppRun app) {
        // Checked right after exec's single pump, so the logout notifier has to answer within that
        // pump.
        app.exec("commitRoleInfo", role("0"));
        app.exec("logout", "[]");
        assertEquals("success", app.logouts.get(app.logouts.size() - 1));
    }

    static void waitForGame(final AppRun app) {
        // loadedUrl stays null until MainActivity's web view exists, hence the null check before
        // the prefix test.
        app.waitUntil(() -> app.loadedUrl() != null && app.loadedUrl().startsWith(GAME_PAGE), "game page");
    }

    static String gameUrl(UserInfo user) {
        // For user id 5, token t and name g this gives GAME_PAGE followed by
        // 5&token=t&userName=g&appId=63.
        return GAME_PAGE + user.getUserID() + "&token=" + user.getAccessToken() + "&userName=" + user.getUserName() + "&appId=63";
    }

    /** The SDK's register call, as the register screen makes it. */
    static UserInfo register(String name, String password, String type, String code) {
        final AtomicReference<UserInfo> user = new AtomicReference<>();
        // The password is passed through SdkInitializer.encrypt before it is sent, as the register
        // screen does.
        MemberRepository.getInstance(RuntimeEnvironment.getApplication()).register(name, SdkInitializer.encrypt(password), type, code, callback(user));
        // Blocks until the callback sets the user; an error answer throws an AssertionError from
        // the callback instead.
        AppRun.await(user);
        return user.get();
    }

    /** The SDK's login call, made from another device. */
    static UserInfo memberLogin(String name, String prinfo) {
        final AtomicReference<UserInfo> user = new AtomicReference<>();
        // A separate login for the same name, made through the SDK call outside the running app's
        // screens.
        MemberRepository.getInstance(RuntimeEnvironment.getApplication()).loginWithPrinfo(name, prinfo, "1", "", "", callback(user));
        AppRun.await(user);
        return user.get();
    }

    static void changePassword(String name, String oldPrinfo, String newPrinfo) {
        final AtomicReference<String> done = new AtomicReference<>();
        MemberRepository.getInstance(RuntimeEnvironment.getApplication()).changePassword(name, oldPrinfo, newPrinfo,
                new EmptyInfoSource.EmptyInfoCallback() {
                    @Override
                    public void onSuccess(String msg, EmptyInfo emptyInfo) {
                        done.set("ok");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // An error stores the backend's message, so the assertion below shows it
                        // when it fails.
                        done.set(msg);
                    }
                });
        AppRun.await(done);
        assertEquals("ok", done.get());
    }

    /**
     * Any error answer fails the test from inside the callback.
     */
    private static UserSource.UserCallback callback(final AtomicReference<UserInfo> user) {
        return new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                user.set(data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        };
    }

    /** The newest account the SDK keeps on the device. */
    public static UserInfo storedUser() {
        return userOf(LocalUserDao.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The user a source of the SDK gives. */
    static UserInfo userOf(UserSource source) {
        final AtomicReference<UserInfo> user = new AtomicReference<>();
        // Only a user delivered before getUser returns is seen; a source that answers later or not
        // at all gives null, since nothing waits.
        source.getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String src, UserInfo data) {
                user.set(data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
            }
        });
        return user.get();
    }
}
