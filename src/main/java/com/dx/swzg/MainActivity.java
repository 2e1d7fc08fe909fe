/*
 * Cordova host activity that ties the web game to the AcehandSDK singleton. onCreate forces
 * portrait, registers the SDK notifiers, starts init and shows a splash. Init success triggers
 * login, and login success loads the game page with the user's id and token, then hides the splash
 * three seconds later. The CordovaFunction handlers, reached through GameSdkPlugin, report role
 * data, start payments and log out. They share role details through static fields that
 * onCommitRoleInfo fills and onPay and onLogout read, so a role commit must come before either.
 * Lifecycle and configuration events are forwarded to the SDK.
 */
package com.dx.swzg;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.dx.interfaces.CordovaFunction;
import com.dx.view.SplashDialogFragment;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.api.ExitNotifier;
import com.lanrenia.sdk.api.InitNotifier;
import com.lanrenia.sdk.api.LoginNotifier;
import com.lanrenia.sdk.api.LogoutNotifier;
import com.lanrenia.sdk.api.PayNotifier;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.data.model.UserInfo;

import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity implements View.OnClickListener, CordovaFunction {
    private static final String Tag = "MainActivity";

    private SplashDialogFragment mdf;
    private FragmentTransaction ft;
    /**
     * Posts the delayed splash dismissal after login.
     */
    private static Handler mHandler = new Handler() {
    };

    /**
     * Role fields are filled by onCommitRoleInfo and read later by onPay (vip level and balance)
     * and onLogout (all of them). They stay empty strings until the first commit, and
     * Integer.parseInt on an empty roleLevel or roleVip throws NumberFormatException.
     */
    private static String roleName = "";
    private static String roleId = "";
    private static String roleLevel = "";
    private static String serverId = "";
    private static String serverName = "";
    private static String roleVip = "";
    private static String balance = "";
    private static String roleCreateTime = "";
    private static String eventType = "";

    /**
     * Overwritten by both onCommitRoleInfo and onPay, so it holds whichever callback arrived last.
     */
    public CallbackContext payCallback;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested only when it is not already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Hides the navigation bar for the game view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // initSdk registers the callbacks and starts SDK init. Success leads to login, and login
        // success leads to the page load, while the splash shown next covers the screen until
        // then.
        initSdk();
        initSplashWindow();
    }

    public void initSdk() {
        // The setters chain, so all five notifiers are registered before init is called at the end
        // of this method.
        AcehandNotifier.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.d(Tag, "package: " + MainActivity.this.getPackageName() + "\n\r" +
                        "appID: " + AcehandSDK.getInstance().getAppId(MainActivity.this) + "\n\r" +
                        "appKey: " + AcehandSDK.getInstance().getAppKey(MainActivity.this) + "\n\r" +
                        "platform: " + AcehandSDK.getInstance().getPlatform(MainActivity.this) + "\n\r" +
                        "tgKey: " + AcehandSDK.getInstance().getTGKey(MainActivity.this) + "\n\r" +
                        "channelID: " + AcehandSDK.getInstance().getChannelID(MainActivity.this) + "\n\r" +
                        "Debug: " + AcehandSDK.getDebug());

                // A successful init goes straight into the login flow.
                sdkLogin();
            }

            @Override
            public void onFailed(String code, String message) {
                Log.d(Tag, code);
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                Log.d(Tag, "登录成功\n\r" +
                        "UserID: " + userInfo.getUserID() + "\n\r" +
                        "UserName: " + userInfo.getUserName());

                // The game URL is Cordova's launchUrl plus a query carrying the SDK user id,
                // access token and user name, alongside fixed channel and app parameters.
                final String playUrl = launchUrl + "?channel=g7477&td_channelid=g7477&userId=" + userInfo.getUserID() + "&token=" + userInfo.getAccessToken() + "&userName=" + userInfo.getUserName() + "&appId=63";

                // loadUrl is posted to the UI thread, so the web view load runs there whichever
                // thread delivers this callback.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(Tag, launchUrl);
                        loadUrl(playUrl);
                    }
                });

                // The splash is dismissed 3000 ms after the load is requested, not when the page
                // finishes loading.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSplashWindow();
                    }
                }, 3000);
            }

            @Override
            public void onCancel() {
                Log.d(Tag, "登录取消");
            }

            @Override
            public void onFailed(String code, String message) {
                Log.d(Tag, "登录失败");
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                // After an SDK logout succeeds, the login prompt is shown again at once.
                sdkLogin();
            }

            @Override
            public void onFailed(String code, String message) {
                Log.d(Tag, "注销失败");
            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String cpOrderID, String s, String spOrderID) {
                Log.d(Tag, "支付成功：CP_OrderID:" + cpOrderID + "\n\r" +
                        "SP_OrderID:" + spOrderID);
            }

            @Override
            public void onCancel(String cpOrderID) {
                Log.d(Tag, "支付取消" + cpOrderID);
            }

            @Override
            public void onFailed(String cpOrderID, String code, String message) {
                Log.d(Tag, "支付失败：" + cpOrderID);
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // Only a confirmed exit from the SDK's exit flow finishes the activity; cancel and
                // failure leave it running.
                MainActivity.this.finish();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailed(String code, String message) {

            }
        });

        // 初始化SDK
        AcehandSDK.getInstance().init(this);
    }

    /**
     * Two-button confirm dialog: the negative button just closes it, and the positive one finishes
     * the activity.
     */
    private void exitApp() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage("您要退出游戏吗？");
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "不", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "是的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                MainActivity.this.finish();
            }
        });
        dialog.show();
    }

    public void sdkLogin() {
        // Posting to the UI thread lets the init and logout notifiers call this without regard to
        // the thread they run on.
        this.runOnUiThread(new Runnable() {
            public void run() {
                AcehandSDK.getInstance().login(MainActivity.this);
            }
        });
    }

    /**
     * 把启动页窗口显示出来.
     */
    private void initSplashWindow() {
        // mdf is kept so that hideSplashWindow dismisses this same fragment.
        mdf = new SplashDialogFragment();
        ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // 第二个参数，即 tag 标识，以后可以通过这个 tag 得到这个 dialogFragment
        mdf.show(ft, "df");
    }

    /**
     * dialogFragment 消失
     */
    private void hideSplashWindow() {
        // The null check covers a call made before initSplashWindow has run.
        if (mdf != null) {
            mdf.dismissDialog();
        }
    }

    @Override
    public void onClick(View view) {
    }

    ///////////////////// Activity Function /////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        // The SDK is paused before super.onPause, while resume below runs after super.onResume.
        AcehandSDK.getInstance().pause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AcehandSDK.getInstance().resume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK is released after the activity's own teardown.
        AcehandSDK.getInstance().destroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are passed on to the SDK after the activity handles them.
        AcehandSDK.getInstance().configurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the SDK exit dialog; the activity closes only through ExitNotifier.onSuccess.
        // super.onKeyDown is never called, and false is returned for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //按下返回键时调用sdk的退出窗口，此处return false
                AcehandSDK.getInstance().exitApp(this);
                break;
            default:
                break;
        }
        return false;
    }

    public static boolean isInteger(String value) {
        // Accepts an optional sign followed by any number of digits: "123", "-5" and "+" match,
        // "12a" does not.
        String patternStr = "^[-\\+]?[\\d]*$";
        Pattern pattern = Pattern.compile(patternStr);
        return pattern.matcher(value).matches();
    }

    //////////////////////////CordovaFunction//////////////////
    @Override
    public void onCommitRoleInfo(JSONObject args, CallbackContext callbackContext) {
        // The role commit also replaces payCallback with this call's callback.
        payCallback = callbackContext;

        try {
            // Keys are read in this order. A missing key throws at that line and the exception is
            // only printed, so the keys after it keep the values from the previous commit, or
            // empty strings.
            roleName = args.get("roleName").toString();
            roleId = args.get("roleId").toString();
            roleLevel = args.get("roleLevel").toString();
            serverId = args.get("serverId").toString();
            serverName = args.get("serverName").toString();
            roleVip = args.get("roleVip").toString();
            balance = args.get("roleBalence").toString();
            eventType = args.get("eventType").toString();
            roleCreateTime = args.get("roleCreateTime").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // roleLevel and roleVip must be decimal integers, or parseInt throws NumberFormatException
        // out of this method after the static fields have already been updated.
        final int iroleLevel = Integer.parseInt(roleLevel);
        final int iroleVip = Integer.parseInt(roleVip);

        //如果游戏传进来的数字时间戳超过10位，截为10位
        if (!TextUtils.isEmpty(roleCreateTime)) {
            boolean isInteger = isInteger(roleCreateTime);
            //2147483647 = 10位
            if (isInteger && roleCreateTime.length() > 10) {
                //去掉多余的位数，转换为10位，单位为秒
                roleCreateTime = roleCreateTime.substring(0, 10);
            }
        }
        Log.d(Tag, roleCreateTime);

        GameRoleInfo myRole = new GameRoleInfo();

        // eventType "0" sets the current flag to 1, "1" sets it to 0 and "2" sets it to 2. "3",
        // "5" and any other value leave the flag unset.
        if ("0".equals(eventType)) {
            //角色登陆
            myRole.setCurrentFlag(1);
        } else if ("1".equals(eventType)) {
            //角色注销
            myRole.setCurrentFlag(0);
        } else if ("2".equals(eventType)) {
            //角色升级
            myRole.setCurrentFlag(2);
        } else if ("3".equals(eventType)) {
            //创建角色
        } else if ("5".equals(eventType)) {
            //角色虚拟币变化
        }

        // The role object is always filled from the static fields, so values left over from an
        // earlier commit are sent when a key was missing.
        myRole.setServerID(serverId);
        myRole.setServerName(serverName);
        myRole.setGameRoleName(roleName);
        myRole.setGameRoleID(roleId);
        myRole.setGameRoleLevel(iroleLevel);
        myRole.setVipLevel(iroleVip);
        myRole.setGameBalance(balance);
        // The party name is always this fixed text.
        myRole.setPartyName("无");

        // Role info is reported for every event type. A level-up ("2") also calls setGameRoleOn
        // with the same object.
        AcehandSDK.getInstance().setGameRoleInfo(this, myRole);

        if ("2".equals(eventType)) {
            AcehandSDK.getInstance().setGameRoleOn(this, myRole);
        }
    }

    @Override
    public void onPay(JSONObject args, CallbackContext callbackContext) {
        Log.d(Tag, args.toString());
        payCallback = callbackContext;

        //充值
        String productId = "";

        String productPrice = "";

        String orderId = "";
        String extraInfo = "";

        //当前角色
        String roleId = "";
        String roleName = "";
        String roleLevel = "";
        String serverId = "";
        String serverName = "";

        try {
            // A missing key stops the rest of the reads and leaves the later locals empty. An
            // empty roleLevel then makes parseInt throw before any payment starts.
            productId = args.get("productId").toString();
            productPrice = args.get("nPrice").toString();
            // 只检查字段是否存在，值不使用
            args.get("productName").toString();
            args.get("productDesc").toString();

            orderId = args.get("orderId").toString();

            serverId = args.get("serverId").toString();
            serverName = args.get("serverName").toString();
            roleId = args.get("roleId").toString();
            roleName = args.get("roleName").toString();
            roleLevel = args.get("roleLevel").toString();
            extraInfo = args.get("extraInfo").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(Tag, "productId = " + productId);
        Log.d(Tag, "orderId = " + orderId);
        Log.d(Tag, "extraInfo = " + extraInfo);
        Log.d(Tag, "serverId = " + serverId);
        Log.d(Tag, "serverName = " + serverName);
        Log.d(Tag, "roleId = " + roleId);
        Log.d(Tag, "roleName = " + roleName);

        // The parsed price is not kept. This line only throws NumberFormatException when nPrice is
        // not numeric, which stops the payment before the UI post.
        Double.parseDouble(productPrice);
        final int roleLv = Integer.parseInt(roleLevel);

        // Final copies let the anonymous Runnable capture these values, since inner classes can
        // only read final or effectively final locals.
        final String finalServerId = serverId;
        final String finalRoleName = roleName;
        final String finalServerName = serverName;
        final String finalRoleId = roleId;
        final String finalOrderId = orderId;
        final String finalProductId = productId;
        final String finalExtraInfo = extraInfo;

        this.runOnUiThread(new Runnable() {
            public void run() {
                //设置角色数据
                GameRoleInfo gameData = new GameRoleInfo();

                gameData.setServerID(finalServerId);
                gameData.setServerName(finalServerName);
                gameData.setGameRoleName(finalRoleName);
                gameData.setGameRoleID(finalRoleId);
                gameData.setGameRoleLevel(roleLv);
                // The vip level and balance come from the static fields set by the last role
                // commit, not from the pay arguments.
                gameData.setVipLevel(Integer.parseInt(roleVip));
                gameData.setGameBalance(balance);
                gameData.setPartyName("无");
                // The server id is passed a second time as sid.
                gameData.setSid(finalServerId);

                //设置订单数据
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setOrderIDFromCP(finalOrderId);
                orderInfo.setProductID(finalProductId);
                orderInfo.setItemTypes("inapp");
                orderInfo.setExtraData(finalExtraInfo);
                Log.d(Tag, orderInfo.toString());
                // The payment starts on the UI thread, and its outcome arrives in the PayNotifier
                // registered in initSdk.
                AcehandSDK.getInstance().payment(MainActivity.this, orderInfo, gameData);
            }
        });
    }

    @Override
    public void onLogout(JSONObject args, CallbackContext callbackContext) {
        Log.d(Tag, "onLogout");
        // Builds the role from the static fields of the last commit, reports it as off, then logs
        // out of the SDK. LogoutNotifier.onSuccess then calls sdkLogin, so the player lands on the
        // login prompt again.
        this.runOnUiThread(new Runnable() {
            public void run() {
                //角色下线
                GameRoleInfo myRole = new GameRoleInfo();

                myRole.setServerID(serverId);
                myRole.setServerName(serverName);
                myRole.setGameRoleName(roleName);
                myRole.setGameRoleID(roleId);
                // Both level values must still parse as integers, which holds only after a role
                // commit has set them.
                myRole.setGameRoleLevel(Integer.parseInt(roleLevel));
                myRole.setVipLevel(Integer.parseInt(roleVip));
                myRole.setGameBalance(balance);
                myRole.setPartyName("无");

                // The role is reported off before logout, while the SDK session still exists.
                AcehandSDK.getInstance().setGameRoleOff(MainActivity.this, myRole);
                AcehandSDK.getInstance().logout(MainActivity.this);
            }
        });
    }
}
