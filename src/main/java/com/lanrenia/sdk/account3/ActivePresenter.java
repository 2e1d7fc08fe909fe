/*
 * Runs the tourist-to-formal activation flow for ActiveFragment. It loads the current user from
 * CachedUserSource into userInfo, sends email verification codes through EmailService, and
 * activates the account through the user repository. Every repository callback first checks
 * view.isActive() and does nothing once the fragment is detached. Activation needs userInfo to be
 * loaded first, and its outcome is routed by sceneTag.
 */
package com.lanrenia.sdk.account3;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.core.SdkCore;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.o.AnalyticsManager;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.EmailService;
import com.lanrenia.sdk.repository.EmptyInfoSource;
import com.lanrenia.sdk.repository.UserSource;

public class ActivePresenter implements ActiveContract.Presenter{


    private final CachedUserSource userRepository;
    private final EmailService emailRepository;
    private final ActiveContract.View2 view;

    /**
     * Null until a user load succeeds, and bindAccount refuses to run while it is null.
     */
    public UserInfo userInfo;

    /**
     * The fragment writes this from its arguments, and activation results compare it against
     * SCENE_NORMAL and SCENE_GUIDE.
     */
    public String sceneTag;//bundle数据

    /**
     * Only the view is null-checked at run time. The constructor ends by registering itself with
     * the view, so constructing the presenter is what binds it to the fragment.
     */
    public ActivePresenter(@NonNull CachedUserSource userRepository, @NonNull EmailService emailRepository, @NonNull ActiveContract.View2 view) {
        this.userRepository = userRepository;
        this.emailRepository = emailRepository;
        this.view = Preconditions.checkNotNull(view, "ActiveContract.View cannot be null!");
        this.view.setPresenter(this);
    }



    public void refreshUserInfo() {
        loadUserInfo(false, false);
    }

    /**
     * forceUpdate marks the cache for refresh before the read, and showLoading wraps the call in
     * the loading indicator. refreshUserInfo passes false for both, so the user is read without a
     * forced refresh and without the indicator.
     */
    public void loadUserInfo(boolean forceUpdate, final boolean showLoading) {
        if(showLoading)
            view.setLoading(true);
        if (forceUpdate) {
            userRepository.markRefreshNeeded();
        }
        userRepository.getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo userInfo) {
                if(!view.isActive()){
                    //还未附在Activity上
                    return;
                }

                if(showLoading)
                    view.setLoading(false);

                // The user is stored whatever its type, but the current-account line is shown only
                // for tourists. A failed load leaves the previous value in place, which may be
                // null.
                ActivePresenter.this.userInfo = userInfo;

                if(ActivePresenter.this.userInfo.isTourist()) {
                    view.showCurrentAccount(ActivePresenter.this.userInfo.getUserName());
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isActive()) {
                    // The view is not active, thus it stops.
                    return;
                }

                if(showLoading)
                    view.setLoading(false);
            }
        });
    }

    /**
     * Passes an empty second argument to sendEmail. On success the code countdown starts; on
     * failure the error is shown, which also resets any existing countdown.
     */
    public void sendVerifyCode(final boolean showLoading, String email, String sendType) {
        if(showLoading)
            view.setLoading(true);
        emailRepository.sendEmail(email, "",sendType, new EmptyInfoSource.EmptyInfoCallback() {

            @Override
            public void onSuccess(String msg, EmptyInfo emptyInfo) {
                if(!view.isActive()){
                    //还未附在Activity上
                    return;
                }
                if(showLoading)
                    view.setLoading(false);

                view.startCountDown();
            }

            @Override
            public void onError(int code, String errorMsg) {
                //已经不再view上运行
                if(!view.isActive()){
                    //还未附在Activity上
                    return;
                }

                if(showLoading)
                    view.setLoading(false);
                view.showError(errorMsg);
            }
        });
    }

    /**
     * With no loaded user this shows the not-logged-in message and returns before any loading
     * indicator or request. Otherwise the loaded user's name is sent along with the new
     * credentials.
     */
    public void bindAccount(final boolean showLoading, String userName, String password, final String bindType, String code) {
        if (userInfo == null) {
            view.showError(SdkCore.getContext().getString(R.string.acehand_not_login));
            return;
        }
        if(showLoading)
            view.setLoading(true);
        userRepository.activateAccount(userName,password,userInfo.getUserName(),bindType,code, new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo info) {
                //已经不再view上运行
                if(!view.isActive()){
                    //还未附在Activity上
                    return;
                }
                if(showLoading)
                view.setLoading(false);

                // bindType "email" logs a mail activation. Any other value, including the empty
                // string from the account path, logs an account activation.
                if ("email".equals(bindType)) {
                    AnalyticsManager.getInstance().onMailActive(info.getUserID(), info.getUserName());
                } else {
                    AnalyticsManager.getInstance().onAccountActive(info.getUserID(), info.getUserName());
                }
                // SCENE_NORMAL pops only this fragment and SCENE_GUIDE finishes the activity. Any
                // other scene, such as payment, leaves the screen open.
                if("SCENE_NORMAL".equals(sceneTag)){
                    view.closeView();
                }else if("SCENE_GUIDE".equals(sceneTag)){
                    view.finishScreen();
                }
            }

            @Override
            public void onDataNotAvailable(int code, String errorMsg) {
                //已经不再view上运行
                if(!view.isActive()){
                    //还未附在Activity上
                    return;
                }
                if(showLoading)
                view.setLoading(false);
                view.showError(errorMsg);
            }
        });
    }


}
