/*
 * Collects device identifiers once init succeeds, caches them in shared preferences, and forwards
 * install and user events to one reporter singleton chosen by the config's platform code (101,
 * 102, 103 or 104). All state is static: the config and callback stored by init are read by every
 * track method, so init must run first, or the config check throws NullPointerException. On
 * Android M and above, init may request runtime permissions instead of starting. In that case the
 * host must forward the permission result to onRequestPermissionsResult, which starts collection
 * whatever the user chose. Track methods read the cached device UUID and do nothing while it is
 * empty, that is, before startAnalytics has stored one.
 */
package com.lanrenia.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.lanrenia.sdk.api2.ExtendedReporter;
import com.lanrenia.sdk.api2.MinimalReporter;
import com.lanrenia.sdk.api2.ReportClient;
import com.lanrenia.sdk.api2.SdkReporter;
import com.lanrenia.sdk.config.AppConfig;
import com.lanrenia.sdk.util.ArrayUtils;
import com.lanrenia.sdk.util.ChannelReader;
import com.lanrenia.sdk.util.DeviceIdUtils;
import com.lanrenia.sdk.util.IpAddressUtils;
import com.lanrenia.sdk.util.LogUtils;
import com.lanrenia.sdk.util.PrefsUtils;
import com.lanrenia.sdk.util.SignUtil;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsAgent {

    public AnalyticsAgent() {
    }

    /**
     * Set by init and read by every other method; it stays null until init runs.
     */
    private static AnalyticsAgent.AnalyConfig config;
    /**
     * Receives (0, "success") when startAnalytics finishes or (-1, "fail") when required fields
     * are empty; init does not null-check it, so a null callback throws at either point.
     */
    private static FinishCallback callback;

    /**
     * Only configures logging and the preference file name; nothing is collected or reported until
     * init is called.
     */
    public static void initSdk(Context context) {
        AnalyticsAgent.setupSdk(context);
    }

    /**
     * Only the log level follows this flag: AppConfig's hosts are fixed in its static initializer,
     * which runs before this assignment.
     */
    public static void setDebugMode(boolean debugOn) {
        AppConfig.testMode = debugOn;
        LogUtils.setLevel(AppConfig.testMode ? Log.VERBOSE : Log.INFO);
    }

    /**
     * Sets PrefsUtils.prefsName before any device values are cached, so the values written by
     * startAnalytics and read by getDeviceUuid and getDeviceIp use the same name.
     */
    private static void setupSdk(Context context) {
        LogUtils.tag = AppConfig.channelName;
        LogUtils.setLevel(AppConfig.testMode ? Log.VERBOSE : Log.INFO);
        LogUtils.info("AnalyAgent SDK \nversionCode:189\nversionName:1.8.9");
        LogUtils.info("AnalyAgent Log Level:" + LogUtils.getLevelName());
        PrefsUtils.prefsName = "YXKJ_CPS_PREFS";
    }

    /**
     * Config and callback are stored before validation, so onRequestPermissionsResult can use them
     * later. An invalid config reports -1 and stops there. Otherwise collection starts at once
     * when permissions are already held, or is deferred until the permission result arrives, and
     * the callback is not called until then.
     */
    public static void init(AnalyticsAgent.AnalyConfig config, FinishCallback callback) {
        if (config == null) {
            throw new NullPointerException("AnalyConfig is null");
        } else {
            AnalyticsAgent.config = config;
            AnalyticsAgent.callback = callback;
            if(AnalyticsAgent.isConfigInvalid()) {
                callback.onFinish(-1, "fail");
            } else {
                if(AnalyticsAgent.checkPermissions(AnalyticsAgent.config)) {
                    AnalyticsAgent.startAnalytics();
                }

            }
        }
    }

    /**
     * Any of the three required fields being null or empty fails the check; it throws
     * NullPointerException if init has not stored a config.
     */
    private static boolean isConfigInvalid() {
        return TextUtils.isEmpty(config.appKey) || TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.channel);
    }

    /**
     * Reads five identifiers, caches each under a fixed key so later track calls reuse the UUID
     * and IP, and then sends the install or device report for the configured platform.
     */
    private static void startAnalytics() {
        if (isConfigInvalid()) {
            return;
        }

        String deviceUuid = DeviceIdUtils.getDeviceUuid(config.context);
        String imei = DeviceIdUtils.getImei(config.context);
        String macAddress = DeviceIdUtils.getMacAddress(config.context);
        String androidId = DeviceIdUtils.getAndroidId(config.context);
        String ip = IpAddressUtils.getLocalIpAddress(config.context);

        PrefsUtils.putString(config.context, "YXKJ_DEVICE_UUID", deviceUuid);
        PrefsUtils.putString(config.context, "YXKJ_DEVICE_IMEI", imei);
        PrefsUtils.putString(config.context, "YXKJ_DEVICE_MAC", macAddress);
        PrefsUtils.putString(config.context, "YXKJ_DEVICE_ANDROIDID", androidId);
        PrefsUtils.putString(config.context, "YXKJ_DEVICE_IP", ip);

        // 101 uses ExtendedReporter, 102 ReportClient, 103 MinimalReporter and 104 SdkReporter;
        // for 102 a login with serial number and build model follows the device report.
        switch(config.platform){
            case 101:
                ExtendedReporter.getInstance().reportInstall(config,deviceUuid, imei, macAddress, androidId);
                break;
            case 102:
                ReportClient.getInstance().reportDevice(config.appKey, config.appId,deviceUuid,config.channel, imei,macAddress,androidId);
                ReportClient.getInstance().reportLogin(config.appKey,config.appId,deviceUuid,config.channel, SignUtil.getSerialNumber(config.context),SignUtil.getBuildModel(config.context));
                break;
            case 103:
                MinimalReporter.getInstance().reportInstall( config.appKey, config.appId,deviceUuid,config.channel, imei, macAddress, androidId);
                break;
            case 104:
                SdkReporter.getInstance().reportInstall( config, deviceUuid, imei, macAddress, androidId, ip);
                break;
            default:break;
        }

        // Reached for every platform value, including codes that matched no case and sent nothing.
        callback.onFinish(0, "success");
    }

    /**
     * Platforms 102 and 103 ignore this event; platform 101's call carries no registration type.
     */
    public static void trackAccountRegister(String userId, String userName) {
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);

        // An empty UUID means startAnalytics has not cached one yet, for example while a
        // permission request is pending, so the event is dropped rather than queued.
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 101:
                ExtendedReporter.getInstance().reportRegister(config, deviceUuid, userId, userName);
                break;
            case 104:
                // 1 + "" yields the string "1", which marks account sign-up; the mail variants
                // pass "2" instead.
                SdkReporter.getInstance().reportRegister( config, deviceUuid, userId, userName, 1 + "", config.country, ip);
                break;
            default:break;
        }
    }

    /**
     * Only platform 104 reports mail registration; other codes return after the UUID check without
     * sending.
     */
    public static void trackMailRegister(String userId, String userName) {
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 104:
                SdkReporter.getInstance().reportRegister( config, deviceUuid, userId, userName, 2 + "", config.country, ip);
                break;
            default:break;
        }
    }

    /**
     * For platform 101 this makes the same reportRegister call as trackAccountRegister.
     */
    public static void trackAccountActive(String userId, String userName) {
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 101:
                ExtendedReporter.getInstance().reportRegister( config, deviceUuid, userId, userName);
                break;
            case 104:
                SdkReporter.getInstance().reportActive( config, deviceUuid, userId, userName, 1 + "", ip);
                break;
            default:break;
        }
    }

    /**
     * Only platform 104 sends this, with type "2".
     */
    public static void trackMailActive(String userId, String userName) {
        if (isConfigInvalid()) {
            return;
        }
        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);

        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 104:
                SdkReporter.getInstance().reportActive( config, deviceUuid, userId, userName, 2 + "", ip);
                break;
            default:break;
        }
    }

    /**
     * For platform 102, userId and userName go where startAnalytics passes the serial number and
     * build model.
     */
    public static void trackAccountLogin(String userId, String userName) {
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);

        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 101:
                ExtendedReporter.getInstance().reportLogin(config, deviceUuid, userId, userName);
                break;
            case 102:
                ReportClient.getInstance().reportLogin( config.appKey, config.appId,deviceUuid,config.channel, userId, userName);
                break;
            case 104:
                SdkReporter.getInstance().reportLogin( config, deviceUuid, userId, userName, 1 + "", ip);
                break;
            default:break;
        }
    }

    public static void trackMailLogin(String userId, String userName) {
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 104:
                SdkReporter.getInstance().reportLogin( config, deviceUuid, userId, userName, 2 + "", ip);
                break;
            default:break;
        }
    }

    /**
     * The login type is the literal "google" rather than a numeric code, and only platform 104
     * sends it.
     */
    public static void trackGoogleLogin(String userId, String userName) {
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 104:
                SdkReporter.getInstance().reportLogin( config, deviceUuid, userId, userName, "google", ip);

                break;
            default:break;
        }
    }

    /**
     * Like trackGoogleLogin, but with the type "facebook".
     */
    public static void trackFacebookLogin(String userId, String userName) {
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 104:
                SdkReporter.getInstance().reportLogin( config, deviceUuid, userId, userName, "facebook", ip);
                break;
            default:break;
        }
    }

    /**
     * Sent for platforms 101 and 104 only.
     */
    public static void trackLoginTrial(String userId, String userName){
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 101:
                ExtendedReporter.getInstance().reportLoginTrial(config, deviceUuid, userId, userName);
                break;
            case 104:
                SdkReporter.getInstance().reportLoginTrial( config, deviceUuid, userId, userName, ip);
                break;
            default:break;
        }
    }

    /**
     * Sent for platforms 101, 102 and 104; 103 ignores it.
     */
    public static void trackLogout(String userId, String userName) {
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 101:
                ExtendedReporter.getInstance().reportLogout(config, deviceUuid, userId, userName);
                break;
            case 102:
                ReportClient.getInstance().reportLogout( config.appKey, config.appId,deviceUuid,config.channel, userId, userName);
                break;
            case 104:
                SdkReporter.getInstance().reportLogout( config, deviceUuid, userId, userName, ip);
                break;
            default:break;
        }

    }

    /**
     * Price and currency are passed on as strings unchanged. Only platform 104 receives productId,
     * currency, roleId and serverId; platforms 101 and 102 get orderId and price only.
     */
    public static void trackPayment(String userId, String userName, String orderId, String productId, String price, String currency, String roleId, String serverId) {
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 101:
                ExtendedReporter.getInstance().reportPayment(config, deviceUuid, userId,userName,orderId,price);


                break;
            case 102:
                ReportClient.getInstance().reportPayment( config.appKey, config.appId,deviceUuid,config.channel,userId,userName,orderId,price);
                break;
            case 104:
                SdkReporter.getInstance().reportPayment( config, deviceUuid, userId, userName, orderId, productId, price, currency, roleId, serverId, ip);
                break;
            default:break;
        }
    }

    /**
     * The device UUID here only gates the call, because no reporter receives it. roleId reaches
     * platform 104 only, and platform 102 reports the role through reportLevel.
     */
    public static void trackRoleInfo(String userId, String userName, String serverId, String roleId, String roleName, String roleLevel) {
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 101:
                ExtendedReporter.getInstance().reportRoleInfo(config, userId, userName, serverId, roleName, roleLevel);
                break;
            case 102:
                ReportClient.getInstance().reportLevel( config.appKey, config.appId,userId, userName, serverId, roleName,roleLevel);

                break;
            case 104:
                SdkReporter.getInstance().reportRoleInfo( config, userId, userName, serverId, roleId, roleName, roleLevel, ip);
                break;
            default:break;
        }
    }

    /**
     * Sent for platforms 101 and 104 only.
     */
    public static void trackSdkVersion(int versionCode, String versionName) {
        if (isConfigInvalid()) {
            return;
        }

        //获取缓存数据
        String deviceUuid = AnalyticsAgent.getDeviceUuid(config.context);
        String ip = AnalyticsAgent.getDeviceIp(config.context);
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        //数据上传
        switch(config.platform){
            case 101:
                ExtendedReporter.getInstance().reportSdkVersion(config, deviceUuid, versionCode, versionName);
                break;
            case 104:
                SdkReporter.getInstance().reportSdkVersion( config, deviceUuid, versionCode, versionName, ip);
                break;
            default:break;
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so it returns true. Otherwise it
     * collects every listed permission not yet granted and requests them all in one call with
     * config.requestCode, returning false so init waits for the result. The platform and request
     * code come from the static config, while the activity and fragment come from the parameter;
     * init passes the same object, so they match.
     */
    private static boolean checkPermissions(AnalyticsAgent.AnalyConfig analyConfig) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            String[] permissions;
            // Platform 104 needs only the two location permissions; every other code also asks for
            // storage write and phone state.
            if(config.platform == 104){
                permissions = new String[] {
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"
                };
            }else{
                permissions = new String[] {
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.READ_PHONE_STATE"
                };
            }

            List<String> permissionList = new ArrayList<>();
            String[] requested;
            int count;
            int index;
            String permission;
            // The public constructor sets only the fragment, so the fragment path is used unless
            // the caller assigns activity afterwards.
            if(analyConfig.activity == null) {
                requested = permissions;
                count = permissions.length;

                for(index = 0; index < count; ++index) {
                    permission = requested[index];
                    int hasPermission = analyConfig.fragment.getContext().checkSelfPermission(permission);
                    if(hasPermission != PackageManager.PERMISSION_GRANTED) {
                        // A true rationale means the user declined before; it only logs a warning,
                        // and the permission is still requested.
                        if(analyConfig.fragment.shouldShowRequestPermissionRationale(permission)) {
                            LogUtils.warn("please grant the permission used for analysis");
                            LogUtils.warn("请授予权限，否则无法进行统计分析！");
                        }

                        permissionList.add(permission);
                    }
                }

                count = permissionList.size();
                // For example, when every listed permission is already granted the list stays
                // empty, so this returns true and init starts collection at once.
                if(count == 0) {
                    return true;
                } else {
                    // The result goes to the host's onRequestPermissionsResult, which must forward
                    // it to AnalyticsAgent.onRequestPermissionsResult for collection ever to
                    // start.
                    analyConfig.fragment.requestPermissions(permissionList.toArray(new String[count]), config.requestCode);
                    return false;
                }
            } else {
                requested = permissions;
                count = permissions.length;

                for(index = 0; index < count; ++index) {
                    permission = requested[index];
                    int hasPermission = analyConfig.activity.checkSelfPermission(permission);
                    if(hasPermission != PackageManager.PERMISSION_GRANTED) {
                        if(analyConfig.activity.shouldShowRequestPermissionRationale(permission)) {
                            LogUtils.warn("please grant the permission used for analysis");
                            LogUtils.warn("请授予权限，否则无法进行统计分析！");
                        }

                        permissionList.add(permission);
                    }
                }

                count = permissionList.size();
                if(count == 0) {
                    return true;
                } else {
                    analyConfig.activity.requestPermissions(permissionList.toArray(new String[count]), config.requestCode);
                    return false;
                }
            }
        }
    }

    /**
     * Results with other request codes are ignored. PERMISSION_GRANTED is 0, so an all-zero array
     * means every permission was granted; the grant outcome only picks the log line, because
     * startAnalytics runs either way.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == config.requestCode) {
            if(ArrayUtils.isAllZero(grantResults)) {
                LogUtils.info("成功获取权限");
            } else {
                LogUtils.warn("please grant the permission used for analysis");
                LogUtils.warn("请授予权限，否则无法进行统计分析！");
            }

            AnalyticsAgent.startAnalytics();
        }

    }

    /**
     * Passes "unknown" from AppConfig.getDefaultValue to ChannelReader as the default value.
     */
    public static String getChannel(Context context) {
        return ChannelReader.getChannel(context, AppConfig.getDefaultValue());
    }


    /**
     * Returns "" when nothing is cached, which every track method treats as collection not yet
     * started.
     */
    public static String getDeviceUuid(Context context) {
        return PrefsUtils.getStringOrDefault(context, "YXKJ_DEVICE_UUID", "");
    }

    /**
     * Unlike getDeviceUuid, no explicit default is given.
     */
    public static String getDeviceIp(Context context){
        return PrefsUtils.getString(context,"YXKJ_DEVICE_IP");
    }

    /**
     * Has no effect, and neither does onResume.
     */
    public static void onPause(Context instance) {

    }

    public static void onResume(Context instance) {

    }

    /**
     * Fields stay public and the agent keeps a reference to this object, so changes made after
     * init are seen by later track calls. The private constructor leaves context and fragment
     * null. requestCode is private and can be set only through the public constructor.
     */
    public static class AnalyConfig {
        public Context context;
        public String appKey;
        public String appId;
        public String channel;
        public int platform;
        public boolean enabled;
        public Activity activity;
        /**
         * Passed to requestPermissions and matched in onRequestPermissionsResult.
         */
        private int requestCode;
        /**
         * Filled from the device locale's country and sent only by platform 104 registration
         * reports.
         */
        public String country;

        public Fragment fragment;

        private AnalyConfig() {
            this.appKey = null;
            this.appId = null;
            this.channel = null;
            this.platform = 101;
            this.enabled = true;
            this.activity = null;
            this.country = null;
        }

        /**
         * The fragment must already be attached, because its context is used right away for the
         * locale and the channel lookup. An empty channel is replaced by getChannel, for example
         * "" becomes the value ChannelReader gives with "unknown" as its default.
         */
        public AnalyConfig(Fragment fragment, String appKey, String appId, String channel, int platform, int requestCode, boolean enabled) {
            this.context = fragment.getContext();
            this.fragment = fragment;
            this.appKey = appKey;
            this.appId = appId;
            this.channel = channel;
            this.platform = platform;
            this.enabled = enabled;
            // Uses the context field assigned at the top of this constructor.
            this.country = context.getResources().getConfiguration().locale.getCountry();
            if(TextUtils.isEmpty(channel)) {
                this.channel = AnalyticsAgent.getChannel(context);
            }

            this.requestCode = requestCode;
        }
    }
    
}
