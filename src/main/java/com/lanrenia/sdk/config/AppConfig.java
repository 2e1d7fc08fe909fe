/*
 * Holds static settings: the log channel name, a default port, and base URLs built from API hosts
 * chosen once while the class initializes.
 */
package com.lanrenia.sdk.config;

public class AppConfig {
    public static String channelName = "YXKJ_CPS";
    private static final String apiHost;

    private static final String oceanHost;

    public static boolean testMode = false;

    static {
        //测试模式
        apiHost = testMode ? "tesapi." + "" + "stats.example/" : "tg." + "" + "stats.example/";

        oceanHost = testMode ? "testoceanapi.cps.stats.example/" : "ocean.cps.partner.example/";

    }

    public static int defaultPort = 9000;

    public static String getStatUrl() {
        return "http://" + apiHost + "mtj/index.php/";
    }

    public static String getMcvUrl() {
        return "http://" + apiHost + "mcv_third/index.php/";
    }

    public static String getH5Url() {
        return "http://" + apiHost + "h5tj/index.php/";
    }

    public static String getOceanUrl() {
        return "http://" + oceanHost;
    }

    /**
     * Used as the fallback channel name by AnalyticsAgent.getChannel.
     */
    public static String getDefaultValue() {
        return "unknown";
    }

}
