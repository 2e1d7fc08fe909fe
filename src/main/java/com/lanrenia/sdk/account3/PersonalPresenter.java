/*
 * Loads the personal center data in two steps. The cached user supplies the user name, and a
 * second loadUser request with that name fetches the account details the page shows.
 */
package com.lanrenia.sdk.account3;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.UserSource;

/**
 * 个人中心：从服务器读取账号信息
 */
public class PersonalPresenter implements BasePresenter {

    private final CachedUserSource userRepository;
    private final PersonalFragment view;

    public PersonalPresenter(@NonNull CachedUserSource userRepository, @NonNull PersonalFragment view) {
        this.userRepository = userRepository;
        this.view = view;
        view.setPresenter(this);
    }

    public void loadUser() {
        // The loading dialog goes on before either request. Each callback path hides it again, but
        // only while the view is still attached.
        view.setLoading(true);
        userRepository.getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo user) {
                // This second request starts without checking whether the view is attached; only
                // its own callbacks check.
                userRepository.loadUser(user.getUserName(), new UserSource.UserCallback() {
                    @Override
                    public void onDataLoaded(String source, UserInfo data) {
                        if (!view.isActive()) {
                            return;
                        }
                        view.setLoading(false);
                        view.showUser(data);
                    }

                    @Override
                    public void onDataNotAvailable(int code, String message) {
                        if (!view.isActive()) {
                            return;
                        }
                        view.setLoading(false);
                        view.showError(message);
                    }
                });
            }

            // When the first step fails, its message is shown and the second request is never
            // made.
            @Override
            public void onDataNotAvailable(int code, String message) {
                if (view.isActive()) {
                    view.setLoading(false);
                    view.showError(message);
                }
            }
        });
    }
}
