/*
 * Changes the logged-in user's password in two asynchronous steps: it first loads the current user
 * from the cached user source, then sends that user's name together with both passwords encrypted
 * by SdkInitializer.encrypt. The loading indicator is switched on before anything else and
 * switched off on every end path (success, a failed change, or no stored user), but only while the
 * view is still active.
 */
package com.lanrenia.sdk.account3;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.bootstrap.SdkInitializer;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.EmptyInfoSource;
import com.lanrenia.sdk.repository.UserSource;

/**
 * 修改密码：/member/pwdUpd
 */
public class ChangePwdPresenter implements BasePresenter {

    private final CachedUserSource userRepository;
    private final ChangePwdFragment view;

    public ChangePwdPresenter(@NonNull CachedUserSource userRepository, @NonNull ChangePwdFragment view) {
        this.userRepository = userRepository;
        this.view = view;
        // Registers itself with the view inside the constructor, so the view has its presenter as
        // soon as this object exists.
        view.setPresenter(this);
    }

    public void changePassword(final String oldPassword, final String newPassword) {
        view.setLoading(true);
        userRepository.getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo user) {
                // Both passwords are encrypted here, so the view must pass plain text; the user
                // name comes from the loaded user, never from input.
                userRepository.changePassword(user.getUserName(), SdkInitializer.encrypt(oldPassword),
                        SdkInitializer.encrypt(newPassword), new EmptyInfoSource.EmptyInfoCallback() {
                            @Override
                            public void onSuccess(String message, EmptyInfo data) {
                                // A result that arrives after the fragment has left changes
                                // nothing on screen, including the loading indicator.
                                if (view.isActive()) {
                                    view.setLoading(false);
                                    view.showSuccess();
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (view.isActive()) {
                                    view.setLoading(false);
                                    view.showError(message);
                                }
                            }
                        });
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                // Without a stored user no change request is sent, and the source's message goes
                // to the view unchanged.
                if (view.isActive()) {
                    view.setLoading(false);
                    view.showError(message);
                }
            }
        });
    }
}
