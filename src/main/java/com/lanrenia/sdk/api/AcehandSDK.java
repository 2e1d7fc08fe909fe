/*
 * Acts as the single entry point a game calls into. A lazily created shared instance reads app
 * identifiers from manifest meta-data. Each user action (init, login, payment, update check, exit)
 * builds an Intent for SDKActivity whose extras pick a theme, a title and a fragment pair, then
 * starts it, mostly through the main-thread handler. Account-dependent calls first check the
 * stored login state, then fetch the current user through the user repository to report role and
 * logout events to analytics. The host calls init first and forwards resume, pause, destroy and
 * configuration changes so the floating icon follows the foreground activity.
 */
package com.lanrenia.sdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.analytics.AnalyticsAgent;
import com.lanrenia.sdk.android.app.SDKActivity;
import com.lanrenia.sdk.android.widget.FloatView;
import com.lanrenia.sdk.bootstrap.ComponentProvider;
import com.lanrenia.sdk.bootstrap.SdkInitializer;
import com.lanrenia.sdk.bootstrap.Urls;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.dialog.TipsDialog;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.repository.UserSource;
import com.lanrenia.sdk.o.AnalyticsManager;
import com.lanrenia.sdk.storage.PrefsStore;
import com.lanrenia.sdk.toast.ToastUtils;
import com.lanrenia.sdk.util2.ActivityStack;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.MetaDataUtils;
import com.lanrenia.sdk.util2.PrefsUtils;

public class AcehandSDK {

    public static final int VERSION_CODE = 125;
    public static final String VERSION_NAME = "1.2.5";

    /**
     * Shared instance. destroy() sets it back to null when the task's root activity goes away, so
     * a later getInstance() builds a fresh object with empty cached keys.
     */
    private static AcehandSDK INSTANCE;
    public static boolean isLoginSuccess;
    /**
     * The cached meta-data strings below start as null and are filled on first read by their
     * getters.
     */
    private String mAppId;
    private String mAppKey;
    private String mPlatform;
    private String mTGKey;
    private String mGooglePayKey;// 谷歌支付所需的公钥
    private String mGoogleLoginToken;// google 登录所需的token
    private String mAdjustAppToken;
    private String mAppsflyerAFDevKey;
    /**
     * Time in milliseconds of the last accepted call to login, payment, checkUpdate or exitApp.
     * All four share it, so any one of them within 500 ms of another accepted call is dropped.
     */
    private long lastClickTime;

    /**
     * 服务器ID
     */
    private String mDistrictServiceID = "1";
    private FloatView mFloatView;
    private Handler mMainHandler;
    /**
     * Decides whether resume() shows the floating icon and whether configuration changes reach it;
     * it starts as true.
     */
    private boolean mShowSDKIconAfterLogined = true;

    private AcehandSDK() {
    }

    /**
     * Creates the instance under a lock on the class the first time it is needed, and returns the
     * stored object after that.
     */
    public static AcehandSDK getInstance() {
        if (INSTANCE == null) {
            synchronized (AcehandSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AcehandSDK();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Sets up only the analytics manager with the Application object; init() does not call this.
     */
    public void onApplicationCreate(Application app) {
        AnalyticsManager.getInstance().init(app);
    }

    public static boolean getDebug() {

        return false;
    }

    public void init(final Context context) {
        // Needs a non-null context and an init notifier already registered with AcehandNotifier.
        // Either one missing makes Preconditions throw NullPointerException before any setup runs.
        Preconditions.checkNotNull(context, "context is null in AcehandSDK init method");
        Preconditions.checkNotNull(AcehandNotifier.getInstance().getInitNotifier(), "AcehandNotifier InitNotifier is null");
        SdkInitializer.init(context);
        HttpClient.initInstance(context);
        LogUtils.info(LogUtils.tag + " BEGIN-->log level:" + LogUtils.getLevelName());
        LogUtils.info("versionCode:" + VERSION_CODE + ",versionName:" + VERSION_NAME);

        // Must be created before openInitModule, which posts through this handler directly rather
        // than through runOnUiThread.
        mMainHandler = new Handler(Looper.getMainLooper());

        openInitModule(context);

        // 初始化时,获取IP并保存
        new Thread() {
            public void run() {
                super.run();

                String mIp = StringUtils.fetchIp();
                PrefsUtils.putString(context, "SDK_IP", mIp);
            }
        }.start();
    }

    @SuppressLint("InlinedApi")
    private void openInitModule(final Context context) {

        // Delay before the init screen opens. It is 1 ms normally and 3000 ms when isCocos2d()
        // finds the engine class, so a Cocos2d-x game sees the screen about three seconds after
        // init().
        long delayMillis = 1;
        if (isCocos2d()) {
            delayMillis = 3000;
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SDKActivity.class);
                intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Fullscreen);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_init));
                intent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
                intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "InitFragment");

                // A non-Activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK,
                // so that flag is added for such contexts on API 16 and above. The same check
                // appears in the other launchers.
                if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ActivityStack.startActivityWithAnim(context, intent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
            }
        }, delayMillis);

    }

    /**
     * Detects the engine by trying to load its activity class. Any failure, such as
     * ClassNotFoundException, is logged and counts as absent.
     */
    private boolean isCocos2d() {
        try {
            Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            return true;
        } catch (Exception e) {
            LogUtils.info(e.getMessage());
            return false;
        }
    }

    /**
     * Reads the manifest meta-data and caches it. A null or empty result is not kept, so every
     * later call reads the meta-data again until a non-empty value comes back. The getters below
     * follow the same pattern with their own keys.
     */
    public String getAppId(Context context) {

        if (TextUtils.isEmpty(mAppId)) {
            mAppId = MetaDataUtils.getMetaData(context, "com.lanrenia.sdk.AppId");
        }
        return mAppId;
    }

    public String getAppKey(Context context) {
        if (TextUtils.isEmpty(mAppKey)) {
            mAppKey = MetaDataUtils.getMetaData(context, "com.lanrenia.sdk.AppKey");
        }
        return mAppKey;
    }

    public String getPlatform(Context context) {
        if (TextUtils.isEmpty(mPlatform)) {
            mPlatform = MetaDataUtils.getMetaData(context, "com.lanrenia.sdk.Platform");
        }
        return mPlatform;
    }

    public String getTGKey(Context context) {
        if (TextUtils.isEmpty(mTGKey)) {
            mTGKey = MetaDataUtils.getMetaData(context, "com.lanrenia.sdk.TGKey");
        }
        return mTGKey;
    }

    public String getGooglePayKey(Context context) {
        if (TextUtils.isEmpty(mGooglePayKey)) {
            mGooglePayKey = MetaDataUtils.getMetaData(context, "com.google.sdk.GooglePayPublicKey");
        }
        return mGooglePayKey;
    }

    public String getGoogleLoginToken(Context context) {
        if (TextUtils.isEmpty(mGoogleLoginToken)) {
            mGoogleLoginToken = MetaDataUtils.getMetaData(context, "com.google.sdk.GoogleLoginToken");
        }
        return mGoogleLoginToken;
    }

    /**
     * Adjust 令牌
     */
    public String getAdjustAppToken(Context context) {
        if (TextUtils.isEmpty(mAdjustAppToken)) {
            mAdjustAppToken = MetaDataUtils.getMetaData(context, "com.adjust.sdk.AppToken");
        }
        return mAdjustAppToken;
    }

    public String getAppsflyerAFDevKey(Context context ){
        if ( TextUtils.isEmpty( mAppsflyerAFDevKey ) ){
            mAppsflyerAFDevKey = MetaDataUtils.getMetaData(context , "com.appsflyer.sdk.AFDevKey");
        }

        return mAppsflyerAFDevKey;
    }

    /**
     * CP无需调用
     */
    private void setGameServerID(String id) {
        mDistrictServiceID = id;
    }

    /**
     * 获取服务器ID
     *
     * @return the server id
     */
    public String getServerID() {
        // Returns "1" unless setGameServerID has changed the field.
        return mDistrictServiceID;
    }

    /**
     * @return the channel id
     */
    public String getChannelID(Context context) {

        return AnalyticsAgent.getChannel(context);
    }

    public void login(final Context context) {
        // Returns silently, telling no notifier, when called within 500 ms of the last accepted
        // guarded call.
        if (isFastDoubleInvoke()) {
            return;
        }
        Preconditions.checkNotNull(context, "context is null in AcehandSDK.login method");
        Preconditions.checkNotNull(AcehandNotifier.getInstance().getLoginNotifier(), "LoginNotifier is null");

        // Posting to the main handler lets the game call login from any thread. The activity opens
        // on a later turn of the main loop, after login() has already returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SDKActivity.class);
                intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Center);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_account));
                intent.putExtra("KEY_FRAGMENT_TAG", "CenterFragment");
                intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "DESTINATION_LOGIN");

                if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ActivityStack.startActivityWithAnim(context, intent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
            }
        });
    }

    /**
     * @param context      context
     * @param orderInfo    order info
     * @param gameRoleInfo game role info
     */
    public void payment(final Context context, final OrderInfo orderInfo, final GameRoleInfo gameRoleInfo) {
        if (isFastDoubleInvoke()) {
            return;
        }
        Preconditions.checkNotNull(context, "context is null in AcehandSDK.payment method");
        Preconditions.checkNotNull(AcehandNotifier.getInstance().getPayNotifier(), "PayNotifier is null");

        // 判断是否有登录
        if (!StringUtils.isLoggedIn(context)) {
            final String msg = context.getString(R.string.acehand_not_login);
            AcehandNotifier.getInstance().getPayNotifier().onFailed(orderInfo.getOrderIDFromCP(), msg, "");
            return;
        }

        try {

            // The pay method and the token come from different stores: PrefsStore under
            // SDK_PREFS_ACEHAND, and PrefsUtils.
            String payMethod = new PrefsStore(context, "SDK_PREFS_ACEHAND").getString("SDK_THIRD_PAY_METHOD", "");
            String myCardToken = PrefsUtils.getString(context, "MY_CARD_TK");
            String appId = getAppId(context);
            // A null gameRoleInfo throws here, and the catch below handles it by opening the
            // regular pay screen.
            String sid = gameRoleInfo.getSid();
            String roleId = gameRoleInfo.getGameRoleID();
            LogUtils.info("payMethod=" + payMethod);
            // Without a stored token, the regular pay screen opens whatever the pay method is.
            if (myCardToken != null) {

                // The browser page is chosen only when the pay method is "mycard" and all four
                // other values are non-empty. All five operands are evaluated, so a null appId,
                // sid or roleId throws into the outer catch, which opens the pay screen instead.
                // Example: method "mycard" with an empty sid takes the else branch.
                if ("mycard".equals(payMethod) & !appId.isEmpty() & !sid.isEmpty() & !roleId.isEmpty() & !myCardToken.isEmpty()) {
                    Intent intent = new Intent(context, SDKActivity.class);
                    intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Fullscreen);
                    intent.putExtra("KEY_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    intent.putExtra("KEY_TITLE", "MyCard支付");
                    intent.putExtra("KEY_CANCELABLE", false);
                    intent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
                    intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "BrowserFragment");
                    Bundle bundle = new Bundle();

                    // Adds token, app ID, server ID and role ID as query parameters. The leading &
                    // assumes cardPageUrl already carries a query string.
                    bundle.putString("ARG_HOME_URL", Urls.cardPageUrl + "&token=" + myCardToken + "&appid=" + appId + "&sid=" + sid + "&cp_role_id=" + roleId);
                    bundle.putString("ARG_ISSHOWTOPBAR", "1");
                    bundle.putString("ARG_ISSHOWBOMBAR", "0");
                    intent.putExtras(bundle);
                    if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    try {
                        // Unlike the posted branches, this one starts the activity on the calling
                        // thread. It asks for a result with request code 0, which the calling
                        // Activity receives in onActivityResult.
                        ActivityStack.startActivityForResultWithAnim((Activity) context, intent, 0,
                                R.anim.acehand_fade_in, R.anim.acehand_fade_out);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        context.startActivity(intent); // 非Activity的context：以新任务打开
                    }


                } else {
                    // The regular pay screen receives the order and role as Parcelable extras; the
                    // later copies of this launcher do the same.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, SDKActivity.class);
                            intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Center);
                            intent.putExtra("KEY_CANCELABLE", false);
                            intent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_payment));
                            intent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
                            intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "PayFragment");
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("ARG_ORDERINFO", orderInfo);
                            bundle.putParcelable("ARG_GAMEROLEINFO", gameRoleInfo);
                            intent.putExtras(bundle);
                            ActivityStack.startActivityWithAnim(context, intent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, SDKActivity.class);
                        intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Center);
                        intent.putExtra("KEY_CANCELABLE", false);
                        intent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_payment));
                        intent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
                        intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "PayFragment");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ARG_ORDERINFO", orderInfo);
                        bundle.putParcelable("ARG_GAMEROLEINFO", gameRoleInfo);
                        intent.putExtras(bundle);
                        ActivityStack.startActivityWithAnim(context, intent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, SDKActivity.class);
                    intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Center);
                    intent.putExtra("KEY_CANCELABLE", false);
                    intent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_payment));
                    intent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
                    intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "PayFragment");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("ARG_ORDERINFO", orderInfo);
                    bundle.putParcelable("ARG_GAMEROLEINFO", gameRoleInfo);
                    intent.putExtras(bundle);
                    ActivityStack.startActivityWithAnim(context, intent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
                }
            });
        }

        // Role info is reported after every payment call that passes the double-call and login
        // checks, whichever screen opened.
        setGameRoleInfo(context, gameRoleInfo);
    }

    /**
     * 设置游戏角色信息
     */
    public void setGameRoleInfo(final Context context, final GameRoleInfo gameRoleInfo) {
        // Unlike payment, a logged-out call here only shows a toast.
        if (!StringUtils.isLoggedIn(context)) {
            final String msg = context.getString(R.string.acehand_not_login);
            ToastUtils.show(context, msg);
            return;
        }
        // The user repository hands the current user to the callback. Analytics gets user and role
        // fields, then the account-safety prompt may follow; a failed lookup is only logged.
        ComponentProvider.getUserRepo(context).getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String key, final UserInfo data) {
                AnalyticsManager.getInstance().onGameRole(data.getUserID(), data.getUserName(), gameRoleInfo.getServerID(), gameRoleInfo.getServerName(),
                        gameRoleInfo.getGameRoleID(), gameRoleInfo.getGameRoleName(), gameRoleInfo.getGameRoleLevel(), gameRoleInfo.getGameRoleRelevel());
                checkSafety(context, data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                LogUtils.error(message);
            }
        });

    }

    /**
     * Reports the role coming online along with the current user, using the same login check and
     * lookup as setGameRoleInfo.
     */
    public void setGameRoleOn(final Context context, final GameRoleInfo info) {
        if (!StringUtils.isLoggedIn(context)) {
            final String msg = context.getString(R.string.acehand_not_login);
            ToastUtils.show(context, msg);
            return;
        }
        ComponentProvider.getUserRepo(context).getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String key, UserInfo data) {
                AnalyticsManager.getInstance().onRoleOn(data.getUserID(), data.getUserName(), info);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                LogUtils.error(message);
            }
        });
    }

    /**
     * Same as setGameRoleOn, but reports through onRoleOff.
     */
    public void setGameRoleOff(final Context context, final GameRoleInfo info) {
        if (!StringUtils.isLoggedIn(context)) {
            final String msg = context.getString(R.string.acehand_not_login);
            ToastUtils.show(context, msg);
            return;
        }
        ComponentProvider.getUserRepo(context).getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String key, UserInfo data) {
                AnalyticsManager.getInstance().onRoleOff(data.getUserID(), data.getUserName(), info);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                LogUtils.error(message);
            }
        });
    }

    private void checkSafety(final Context context, final UserInfo data) {
        // Only tourist accounts get the prompt, and only while StringUtils.hasShownSafetyTips says
        // it has not been shown.
        if (data.isTourist()) {
            String message = context.getString(R.string.acehand_tips_active_account);
            if (!StringUtils.hasShownSafetyTips(context)) {
                TipsDialog dialog = new TipsDialog(context);
                dialog.setTitle(R.string.acehand_tips);
                dialog.setMessage(message);
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (data.isTourist()) {
                            // Opens the account activation screen, tagged with the scene value
                            // SCENE_GUIDE.
                            Intent intent = new Intent(context, SDKActivity.class);
                            intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Center);
                            intent.putExtra("KEY_CANCELABLE", false);
                            intent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_active));
                            intent.putExtra("KEY_FRAGMENT_TAG", "CenterFragment");
                            intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "ActiveFragment");
                            Bundle bundle = new Bundle();
                            bundle.putString("ARG_SCENETAG", "SCENE_GUIDE");
                            intent.putExtras(bundle);
                            if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            ActivityStack.startActivityWithAnim(context, intent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
                        } else {
                            data.isBindEmail();
                        }
                    }
                });
                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
                // Stores the current time under yxkj_tsSafetyTips as soon as the dialog is shown,
                // whichever button the player presses later.
                PrefsUtils.putLong(context, "yxkj_tsSafetyTips", System.currentTimeMillis());
            }
        } else if (!data.isBindEmail()) {
            String message2 = context.getString(R.string.acehand_tips_bind_email);
        }
    }

    /**
     * check current version if need to be updated
     *
     * @param context context
     */
    public void checkUpdate(final Context context) {
        // Shares the 500 ms guard with login, payment and exitApp, but unlike them needs no
        // notifier.
        if (isFastDoubleInvoke()) {
            return;
        }
        Preconditions.checkNotNull(context, "context is null in AcehandSDK.checkUpdate method");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SDKActivity.class);
                intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Fullscreen);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
                intent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_upgrade));
                intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "DESTINATION_UPGRADE");
                if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ActivityStack.startActivityWithAnim(context, intent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
            }
        });
    }

    public void exitApp(final Context context) {
        if (isFastDoubleInvoke()) {
            return;
        }
        Preconditions.checkNotNull(context, "context is null in AcehandSDK.exitApp method");
        // An exit notifier must be registered before the call; this method itself never calls it.
        Preconditions.checkNotNull(AcehandNotifier.getInstance().getExitNotifier(), "AcehandNotifier.ExitNotifier is null");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SDKActivity.class);
                intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Center);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_FRAGMENT_TAG", "CenterFragment");
                intent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_exit));
                intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "ExitFragment");

                if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ActivityStack.startActivityWithAnim(context, intent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
            }
        });
    }

    /**
     * 切换账号，登出功能的响应接口
     *
     * @param context context
     */
    public void logout(final Context context) {
        // Uses StringUtils.isFastClick instead of the shared lastClickTime, so a recent login or
        // payment call does not block logout.
        if (StringUtils.isFastClick()) {
            return;
        }
        Preconditions.checkNotNull(context, "context is null in AcehandSDK.logout method");
        Preconditions.checkNotNull(AcehandNotifier.getInstance().getLogoutNotifier(), "LogoutNotifier is null");

        // A logged-out call fails through the logout notifier with an empty second argument.
        if (!StringUtils.isLoggedIn(context)) {
            // not login
            String msg = context.getString(R.string.acehand_not_login);
            AcehandNotifier.getInstance().getLogoutNotifier().onFailed(msg, "");
            return;
        }

        // The analytics logout report is requested before the login state is cleared below.
        ComponentProvider.getUserRepo(context).getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String key, UserInfo data) {
                AnalyticsManager.getInstance().onLogout(data.getUserID(), data.getUserName());
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                LogUtils.error(message);
            }
        });
        // Clears login state, removes the float view if it was built on this context, then reports
        // success.
        StringUtils.clearLoginState(context);
        destroyFloatball(context);
        AcehandNotifier.getInstance().getLogoutNotifier().onSuccess();
    }

    /**
     * 判断当前按钮是不是在快速双击
     *
     * @return true表示在快速双击
     */
    private boolean isFastDoubleInvoke() {
        // Example: last accepted call at 10,000 ms. A call at 10,300 gives 300 and is rejected
        // without moving the timestamp; a call at 10,600 gives 600, is accepted and stores 10,600.
        // A difference of 0 or less counts as accepted, and the very first call passes because
        // lastClickTime starts at 0.
        long time = System.currentTimeMillis();
        // 两次点击的时间差
        long timeD = time - lastClickTime;

        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Only stores the flag; resume and configurationChanged read it.
     */
    public void setShowSDKIconAfterLogined(boolean show) {
        mShowSDKIconAfterLogined = show;
    }

    /**
     * Shows the icon only for a logged-in user and turns the flag back on, so later resume calls
     * keep showing it.
     */
    public void showFloatView(Activity act){
        if (StringUtils.isLoggedIn( act)) {
            showFloatball(act);
            setShowSDKIconAfterLogined(true);
        }
    }

    public void hideFloatView(Activity act){
        hideFloatball(act);
    }

    private void runOnUiThread(Runnable action) {
        // Creates the main handler lazily so the launchers still work if init has not set it. It
        // always posts, even from the main thread, so the action runs later.
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }

        mMainHandler.post(action);
    }

    private static void throwIfNotOnMainThread(String methodName) {
        // Detects the main thread by comparing loopers; resume, pause and destroy rely on it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(methodName + " must be invoked from the main thread.");
        }
    }

    private void showFloatball(final Activity activity) {
        LogUtils.debug(this);
        // new Handler() binds to the calling thread's Looper, so the delayed task runs on that
        // thread, and that thread must have a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the 400 ms delay the activity may already be finishing, in which case
                // nothing is shown.
                if (activity.isFinishing()) {
                    return;
                }
                // Any previous view is destroyed first, so at most one float view is held and each
                // resume builds a fresh one in the current activity.
                if (mFloatView != null) {
                    mFloatView.setVisibility(View.GONE);
                    mFloatView.destroy();
                    mFloatView = null;
                }
                mFloatView = new FloatView(activity);
                mFloatView.show();
                LogUtils.debug(mFloatView);
            }
        }, 400);
    }

    private void hideFloatball(Context context) {
        LogUtils.debug(this);
        // Hides only a view attached to a parent, and keeps the object for later.
        if ((mFloatView != null) && (mFloatView.getParent() != null)) {
            mFloatView.hide();
            LogUtils.debug(mFloatView);
        }
    }

    private void destroyFloatball(Context context) {
        LogUtils.debug(this);
        // Destroys the view only when it was built on this same context, so destroying some other
        // activity leaves the current icon alone.
        if ((mFloatView != null) && (context == mFloatView.getContext())) {
            mFloatView.destroy();
            LogUtils.debug(mFloatView);
            mFloatView = null;
        }
    }

    public void configurationChanged(Configuration newConfig) {
        // Forwarded only while the show-after-login flag is set.
        if ((mFloatView != null) && (this.mShowSDKIconAfterLogined)) {
            mFloatView.onConfigurationChanged(newConfig);
        }
    }

    public void resume(Activity activity) {
        LogUtils.debug(this);
        LogUtils.debug(activity);
        // Rejects a null activity and any call off the main thread before touching the view.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        throwIfNotOnMainThread("AcehandSDK.resume");

        if (StringUtils.isLoggedIn(activity)) {
            if (this.mShowSDKIconAfterLogined) {
                showFloatball(activity);
            }
        }
        AnalyticsManager.getInstance().onResume(activity);
    }

    public void pause(Activity activity) {
        LogUtils.debug(this);
        LogUtils.debug(activity);

        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }

        throwIfNotOnMainThread("AcehandSDK.pause");

        // Pausing only hides the icon; the next resume replaces it with a new one.
        hideFloatball(activity);
        AnalyticsManager.getInstance().onPause(activity);
    }

    public void destroy(Activity activity) {
        LogUtils.debug(this);
        LogUtils.debug(activity);

        if (activity == null) {
            throw new IllegalArgumentException("context is null");
        }

        throwIfNotOnMainThread("AcehandSDK.destroy");

        destroyFloatball(activity);

        // When the task's root activity is destroyed, analytics records a logout for the current
        // user, and all components are cleared once that lookup succeeds.
        if (activity.isTaskRoot()) {
            LogUtils.debug("this activity is task root");
            ComponentProvider.getUserRepo(activity).getUser(new UserSource.UserCallback() {
                @Override
                public void onDataLoaded(String key, UserInfo data) {
                    AnalyticsManager.getInstance().onLogout(data.getUserID(), data.getUserName());
                    ComponentProvider.clearAll();
                }

                @Override
                public void onDataNotAvailable(int code, String message) {
                    LogUtils.error(message);
                }
            });
            // Dropping the shared instance discards the cached keys, the handler, the float view
            // and the flag, so the next getInstance starts from defaults. This runs right after
            // the lookup is started.
            INSTANCE = null;
        }
    }
}
