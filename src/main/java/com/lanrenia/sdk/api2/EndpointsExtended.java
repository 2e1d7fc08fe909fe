/*
 * Holds request URLs for the reporter that posts to AppConfig's stat address. Each URL is a path
 * appended to BASE_URL when the interface is first initialized.
 */
package com.lanrenia.sdk.api2;

import com.lanrenia.sdk.config.AppConfig;

/**
 * API Endpoints (Extended API)
 */
public interface EndpointsExtended {

    /**
     * Read once at initialization, so later changes in AppConfig do not alter these constants.
     */
    String BASE_URL = AppConfig.getStatUrl();
    String TEST_API = BASE_URL + "testapi";

    String INSTALL = BASE_URL + "user/install";

    String REGISTER = BASE_URL + "user/register";
    String LOGIN = BASE_URL + "user/login";
    String TRY_PLAY = BASE_URL + "user/tryplay";

    String PAY_LOG = BASE_URL + "pay/paylog";
    String ROLE_INFO_V1 = BASE_URL + "user/roleinfo_v1";

    /**
     * 试玩登录
     */
    String LOGIN_TRIAL = BASE_URL + "user/login_trial";

    String LOGOUT = BASE_URL + "user/logout";

    String INDEX_SDK = BASE_URL + "index/sdk";

    String PHONE_LOGIN = BASE_URL + "user/phoneLogin";
}
