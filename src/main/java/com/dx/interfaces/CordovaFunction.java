/*
 * Names the three action strings that GameSdkPlugin matches and declares one handler for each,
 * taking the parsed JSON arguments and the caller's callback.
 */
package com.dx.interfaces;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public interface CordovaFunction {
    public static final String COMMIT_ROLE_INFO = "commitRoleInfo";
    public static final String PAY = "pay";
    public static final String LOGOUT = "logout";

    void onCommitRoleInfo(JSONObject args, CallbackContext callbackContext);

    void onPay(JSONObject args, CallbackContext callbackContext);

    void onLogout(JSONObject args, CallbackContext callbackContext);
}
