/*
 * Request URLs on AppConfig's mcv address. Each path is appended to BASE_URL as is, so no
 * separator is added here.
 */
package com.lanrenia.sdk.api2;

import com.lanrenia.sdk.config.AppConfig;

public interface EndpointsLegacy {

    String BASE_URL = AppConfig.getMcvUrl();

    String TEST_API = BASE_URL + "testapi";

    String INSTALL = BASE_URL + "user/install";
    String LOGIN = BASE_URL + "user/login";
    String LOGOUT = BASE_URL + "user/logout";
    String PAY_LOG = BASE_URL + "pay/paylog";

    String ROLE_INFO_V1 = BASE_URL + "user/roleinfo_v1";

    String INDEX_SDK = BASE_URL + "index/sdk";
}
