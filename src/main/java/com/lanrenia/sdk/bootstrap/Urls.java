/*
 * Fixed page URLs with the device language appended; DeviceInfo.getLanguage is read once when the
 * class loads, so later language changes are not reflected.
 */
package com.lanrenia.sdk.bootstrap;

import com.lanrenia.sdk.util2.DeviceInfo;

public class Urls {
    public static final String agreementUrl = "https://www.portal.example/Member/xieyi/?l=" + DeviceInfo.getLanguage();

    public static final String gameNoteUrl = "https://www.portal.example/member/gamenote/?l=" + DeviceInfo.getLanguage();

    public static final String cardPageUrl = "https://www.portal.example/MyCardPage/app.html?l=" + DeviceInfo.getLanguage();
}
