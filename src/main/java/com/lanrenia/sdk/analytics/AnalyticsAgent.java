package com.lanrenia.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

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

    private static AnalyticsAgent.AnalyConfig config;
    private static FinishCallback callback;

    public static void initSdk(Context context) {
        AnalyticsAgent.setupSdk(context);
    }

    public static void setDebugMode(boolean debugOn) {
        AppConfig.testMode = debugOn;
        LogUtils.setLevel(AppConfig.testMode ? 2 : 4);
    }

    private static void setupSdk(Context context) {
        LogUtils.tag = AppConfig.channelName;
        LogUtils.setLevel(AppConfig.testMode ? 2 : 4);
        LogUtils.info("AnalyAgent SDK \nversionCode:189\nversionName:1.8.9");
        LogUtils.info("AnalyAgent Log Level:" + LogUtils.getLevelName());
        PrefsUtils.prefsName = "YXKJ_CPS_PREFS";
    }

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

    private static boolean isConfigInvalid() {
        return TextUtils.isEmpty(config.appKey) || TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.channel);
    }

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

        callback.onFinish(0, "success");
    }

    public static void trackPageStart(String pageId, String extData) {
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
                ExtendedReporter.getInstance().reportRegister(config, deviceUuid, pageId, extData);
                break;
            case 104:
                SdkReporter.getInstance().reportRegister( config, deviceUuid, pageId, extData, 1 + "", config.country, ip);
                break;
            default:break;
        }
    }

    public static void trackPageEnd(String pageId, String extData) {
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
                SdkReporter.getInstance().reportRegister( config, deviceUuid, pageId, extData, 2 + "", config.country, ip);
                break;
            default:break;
        }
    }

    public static void trackEventStart(String eventId, String eventExtData) {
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
                ExtendedReporter.getInstance().reportRegister( config, deviceUuid, eventId, eventExtData);
                break;
            case 104:
                SdkReporter.getInstance().reportActive( config, deviceUuid, eventId, eventExtData, 1 + "", ip);
                break;
            default:break;
        }
    }

    public static void trackEventEnd(String eventId, String eventExtData) {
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
                SdkReporter.getInstance().reportActive( config, deviceUuid, eventId, eventExtData, 2 + "", ip);
                break;
            default:break;
        }
    }

    public static void trackAccountStart(String accountType, String accountName) {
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
                ExtendedReporter.getInstance().reportLogin(config, deviceUuid, accountType, accountName);
                break;
            case 102:
                ReportClient.getInstance().reportLogin( config.appKey, config.appId,deviceUuid,config.channel, accountType, accountName);
                break;
            case 104:
                SdkReporter.getInstance().reportLogin( config, deviceUuid, accountType, accountName, 1 + "", ip);
                break;
            default:break;
        }
    }

    public static void trackAccountEnd(String accountType, String extData) {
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
                SdkReporter.getInstance().reportLogin( config, deviceUuid, accountType, extData, 2 + "", ip);
                break;
            default:break;
        }
    }

    public static void trackGoogleLogin(String googleId, String extData) {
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
                SdkReporter.getInstance().reportLogin( config, deviceUuid, googleId, extData, "google", ip);

                break;
            default:break;
        }
    }

    public static void trackFacebookLogin(String fbId, String extData) {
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
                SdkReporter.getInstance().reportLogin( config, deviceUuid, fbId, extData, "facebook", ip);
                break;
            default:break;
        }
    }

    public static void trackLogin(String accountType, String extData){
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
                ExtendedReporter.getInstance().reportLoginTrial(config, deviceUuid, accountType, extData);
                break;
            case 104:
                SdkReporter.getInstance().reportLoginTrial( config, deviceUuid, accountType, extData, ip);
                break;
            default:break;
        }
    }

    public static void trackPurchase(String accountType, String extData) {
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
                ExtendedReporter.getInstance().reportLogout(config, deviceUuid, accountType, extData);
                break;
            case 102:
                ReportClient.getInstance().reportLogout( config.appKey, config.appId,deviceUuid,config.channel, accountType, extData);
                break;
            case 104:
                SdkReporter.getInstance().reportLogout( config, deviceUuid, accountType, extData, ip);
                break;
            default:break;
        }

    }

    public static void trackOrder(String orderId, String yxSdkId, String rechargeMoney, String goodsType, String payType, String accountType, String userType, String extData) {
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
                ExtendedReporter.getInstance().reportPayment(config, deviceUuid, orderId,yxSdkId,rechargeMoney,payType);


                break;
            case 102:
                ReportClient.getInstance().reportPayment( config.appKey, config.appId,deviceUuid,config.channel,orderId,yxSdkId,rechargeMoney,payType);
                break;
            case 104:
                SdkReporter.getInstance().reportPayment( config, deviceUuid, orderId, yxSdkId, rechargeMoney, goodsType, payType, accountType, userType, extData, ip);
                break;
            default:break;
        }
    }

    public static void trackPayment(String roleId, String roleName, String level, String yxSdkId, String serverId, String extData) {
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
                ExtendedReporter.getInstance().reportRoleInfo(config, roleId, roleName, level, serverId, extData);
                break;
            case 102:
                ReportClient.getInstance().reportLevel( config.appKey, config.appId,roleId, roleName, level, serverId,extData);

                break;
            case 104:
                SdkReporter.getInstance().reportRoleInfo( config, roleId, roleName, level, yxSdkId, serverId, extData, ip);
                break;
            default:break;
        }
    }

    public static void trackCustom(int eventType, String content) {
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
                ExtendedReporter.getInstance().reportSdkVersion(config, deviceUuid, eventType, content);
                break;
            case 104:
                SdkReporter.getInstance().reportSdkVersion( config, deviceUuid, eventType, content, ip);
                break;
            default:break;
        }
    }

    private static boolean checkPermissions(AnalyticsAgent.AnalyConfig analyConfig) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            String[] permissions;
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

            List permissionList = new ArrayList();
            String[] requested;
            int count;
            int index;
            String permission;
            if(analyConfig.activity == null) {
                requested = permissions;
                count = permissions.length;

                for(index = 0; index < count; ++index) {
                    permission = requested[index];
                    int hasPermission = analyConfig.fragment.getContext().checkSelfPermission(permission);
                    if(hasPermission != 0) {
                        if(analyConfig.fragment.shouldShowRequestPermissionRationale(permission)) {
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
                    analyConfig.fragment.requestPermissions((String[]) permissionList.toArray(new String[count]), config.requestCode);
                    return false;
                }
            } else {
                requested = permissions;
                count = permissions.length;

                for(index = 0; index < count; ++index) {
                    permission = requested[index];
                    int hasPermission = analyConfig.activity.checkSelfPermission(permission);
                    if(hasPermission != 0) {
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
                    analyConfig.activity.requestPermissions((String[]) permissionList.toArray(new String[count]), config.requestCode);
                    return false;
                }
            }
        }
    }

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

    public static String getChannel(Context context) {
        return ChannelReader.getChannel(context, AppConfig.getDefaultValue());
    }


    public static String getDeviceUuid(Context context) {
        return PrefsUtils.getStringOrDefault(context, "YXKJ_DEVICE_UUID", "");
    }

    public static String getDeviceIp(Context context){
        return PrefsUtils.getString(context,"YXKJ_DEVICE_IP");
    }

    public static void onPause(Context instance) {

    }

    public static void onResume(Context instance) {

    }

    public static class AnalyConfig {
        public Context context;
        public String appKey;
        public String appId;
        public String channel;
        public int platform;
        public boolean enabled;
        public Activity activity;
        private int requestCode;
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

        public AnalyConfig(Fragment fragment, String appKey, String appId, String channel, int platform, int requestCode, boolean enabled) {
            this.context = fragment.getContext();
            this.fragment = fragment;
            this.appKey = appKey;
            this.appId = appId;
            this.channel = channel;
            this.platform = platform;
            this.enabled = enabled;
            this.country = context.getResources().getConfiguration().locale.getCountry();
            if(TextUtils.isEmpty(channel)) {
                this.channel = AnalyticsAgent.getChannel(context);
            }

            this.requestCode = requestCode;
        }
    }
    
}
