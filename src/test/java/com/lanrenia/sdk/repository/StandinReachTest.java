/*
 * Calls the SDK's repositories directly, without screens, and checks their callbacks against the
 * backend's answers. The calls are a guest login, a refused account login, the SDK status and two
 * overlapping ad loads. Callbacks fill AtomicReferences that AppRun.await waits on. In the login
 * and status tests, the callback for the outcome a test does not expect throws AssertionError.
 */
package com.lanrenia.sdk.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dx.swzg.AppRun;
import com.lanrenia.sdk.bootstrap.ComponentProvider;
import com.lanrenia.sdk.bootstrap.SdkInitializer;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.http.HttpClient;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's repositories reach the stand-in backend through their real URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class StandinReachTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The SDK and its HTTP client are set up before each test, ahead of any repository call.
        SdkInitializer.init(app);
        HttpClient.initInstance(app);
    }

    @Test
    public void guestLoginGivesATouristWhosePasswordDecryptsAndIsStored() throws Exception {
        final AtomicReference<UserInfo> user = new AtomicReference<>();
        // Login type 2 with an empty name and password is a guest login. The backend's login
        // creates a new guest account whose pr_info is encrypt(randomText(8)) and returns that
        // pr_info.
        ComponentProvider.getUserRepo(app).loginWithPrinfo("", "", "2", "", "", new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                user.set(data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        AppRun.await(user);
        assertTrue(user.get().isTourist());
        // The password is that 8-character random text. Encrypting it again must give the pr_info
        // the server sent, so the SDK decrypted what it received.
        assertEquals(8, user.get().getPassword().length());
        assertEquals(SdkInitializer.encrypt(user.get().getPassword()), user.get().getPrinfo());

        final AtomicReference<UserInfo> stored = new AtomicReference<>();
        // The stored user is read without await, so the callback is expected before getUser
        // returns. If no user is found, stored stays null and the last line throws
        // NullPointerException.
        com.lanrenia.sdk.local.LocalUserDao.getInstance(app).getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                stored.set(data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
            }
        });
        assertEquals(user.get().getUserName(), stored.get().getUserName());
    }

    @Test
    public void wrongPasswordReachesOnDataNotAvailableWithTheServersMessage() throws Exception {
        final AtomicReference<String> error = new AtomicReference<>();
        // No account is named nobody, so the backend's find returns null and login answers ret 2.
        // That code and message reach onDataNotAvailable and are joined as 2:message.
        ComponentProvider.getUserRepo(app).loginWithPrinfo("nobody", SdkInitializer.encrypt("secret1"), "1", "", "",
                new UserSource.UserCallback() {
                    @Override
                    public void onDataLoaded(String source, UserInfo data) {
                        throw new AssertionError("logged in");
                    }

                    @Override
                    public void onDataNotAvailable(int code, String message) {
                        error.set(code + ":" + message);
                    }
                });
        AppRun.await(error);
        assertEquals("2:账号不存在", error.get());
    }

    @Test
    public void statusFromTheServerCarriesThePayMethod() throws Exception {
        CachedStatusSource status = ComponentProvider.getStatusRepo(app);
        // The status is marked for refresh before the read, so the checked status is the one
        // /game/getSdkstatus returns.
        status.markRefreshNeeded();
        final AtomicReference<StatusInfo> info = new AtomicReference<>();
        status.getStatus(new StatusSource.StatusCallback() {
            @Override
            public void onStatusLoaded(String source, StatusInfo data) {
                info.set(data);
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        AppRun.await(info);
        assertEquals("mycard", info.get().getPayMethod());
        assertFalse(info.get().getAppname().isEmpty());
    }

    @Test
    public void twoAdLoadsAtOnceAreEachAnswered() throws Exception {
        AtomicReference<String> first = new AtomicReference<>();
        AtomicReference<String> second = new AtomicReference<>();
        // Both loads start before either is answered. An error answer also fills its reference, so
        // the test only fails when a load gets no answer.
        com.lanrenia.sdk.account.AdFetcher.getInstance(app).loadAds(0, 0, answer(first));
        com.lanrenia.sdk.account.AdFetcher.getInstance(app).loadAds(0, 1, answer(second));
        AppRun.await(first);
        AppRun.await(second);
    }

    /**
     * Either outcome sets the reference, a success as "ad " plus the ad's content and a failure as
     * code:msg, so await ends on both.
     */
    private static AdSource.AdCallback answer(final AtomicReference<String> answer) {
        return new AdSource.AdCallback() {
            @Override
            public void onSuccess(String msg, com.lanrenia.sdk.data.model.AdInfo ad) {
                answer.set("ad " + ad.getContent());
            }

            @Override
            public void onError(int code, String msg) {
                answer.set(code + ":" + msg);
            }
        };
    }
}
