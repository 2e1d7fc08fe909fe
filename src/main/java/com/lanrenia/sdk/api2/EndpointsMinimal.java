/*
 * Test and install URLs on AppConfig's H5 address, used by the minimal install reporter.
 */
package com.lanrenia.sdk.api2;

import com.lanrenia.sdk.config.AppConfig;

/**
 * API 端点 (Minimal API)
 */
public interface EndpointsMinimal {
    String BASE_URL = AppConfig.getH5Url();
    String TEST_API = BASE_URL + "testapi";

    String INSTALL = BASE_URL + "user/install";
}
