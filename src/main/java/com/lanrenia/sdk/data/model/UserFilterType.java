/*
 * String filter values; two are numeric strings, so compare with equals, not ==.
 */
package com.lanrenia.sdk.data.model;

public class UserFilterType {
    public static final String NORMAL = "1";
    public static final String TOURIST = "2";
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";
}
