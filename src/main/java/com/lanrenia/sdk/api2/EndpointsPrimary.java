/*
 * Request URLs on AppConfig's ocean address used by SdkReporter, including the active route and
 * the plain roleinfo path instead of roleinfo_v1.
 */
package com.lanrenia.sdk.api2;

import com.lanrenia.sdk.config.AppConfig;

/**
 * API 端点 (Primary API)
 */
public interface EndpointsPrimary {
    String BASE_URL = AppConfig.getOceanUrl();
    String TEST_API = BASE_URL + "testapi";

    String INSTALL = BASE_URL + "user/install";
    String REGISTER = BASE_URL + "user/register";
    String LOGIN_TRIAL = BASE_URL + "user/login_trial";
    /**
     * Target of SdkReporter.reportActive; it is not one of the routes its replay pass reads back.
     */
    String ACTIVE = BASE_URL + "user/active";

    String LOGIN = BASE_URL + "user/login";
    String LOGOUT = BASE_URL + "user/logout";
    String PAY_LOG = BASE_URL + "pay/paylog";
    String ROLE_INFO = BASE_URL + "user/roleinfo";

    String INDEX_SDK = BASE_URL + "index/sdk";
}
