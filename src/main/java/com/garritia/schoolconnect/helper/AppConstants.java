/*
 * Holds the app-wide constants: server base hosts, the photo base URL, the local database name and
 * version, a profile directory name, payment configuration values and a default id. The base hosts
 * are private and reached through their getters, while the rest are public fields.
 */
package com.garritia.schoolconnect.helper;

public class AppConstants {
    /**
     * String.format with "%s" returns its single argument unchanged, so each host is just the
     * given URL string.
     */
    private static final String BASE_HOST = String.format("%s", "http://api-host.example/");
    private static final String BASE_HOST2 = String.format("%s", "https://service-two.example/");
    private static final String BASE_HOST3 = String.format("%s", "https://api.html2pdf.app/");

    public static final String PROFILE_BASE_URL = "https://photo-host.example/photos/";
    /**
     * DEFAULT_STRING and SPACE are public but not final, so any code can reassign them for the
     * whole process.
     */
    public static String DEFAULT_STRING = "";
    public static String SPACE = " ";
    public static final String DB_NAME = "SchoolConnect";
    public static final int DB_VERSION = 1;

    public static final String VALUE_DIRECTORY_USER_PROFILE = "userprofile";
    /**
     * HDFC_BASE and BASE_MILES_WEB hold the same URL and are returned by separate getters.
     */
    private static final String HDFC_BASE = String.format("%s", "https://payments-host.example/config/");
    private static final String BASE_MILES_WEB = String.format("%s", "https://payments-host.example/config/");
    public static final String CALL_BACK_URL = "https://securegw-stage.paytm.in/theia/paytmCallback?ORDER_ID=";
    public static final String MERCHANT_KEY = "YOUR_MERCHANT_KEY";
    public static final String PAYTM_MID = "YOUR_PAYTM_MID";
    public static final String CHANNEL_ID = "WAP";
    public static final String INDUSTRY_TYPE = "Retail";
    public static final String WEBSITE = "APPSTAGING";
    /**
     * The default id is kept as the string "-1", not as a number.
     */
    public static final String DefaultID = "-1";
    /**
     * These two database ids are mutable public statics, unlike the final constants above.
     */
    public static String TARAPUR_FEES_DB_ID = "pinnacle_jhtfee";
    public static String TARAPUR_INSTA_DB_ID = "pinnacle_jhtarapore";

    public static String getBaseHost() {
        return BASE_HOST;
    }

    public static String getBaseHost2() {
        return BASE_HOST2;
    }

    public static String getBaseHost3() {
        return BASE_HOST3;
    }

    public static String getHDFCBaseHost() {
        return HDFC_BASE;
    }

    public static String getBASE_MILES_WEB() {
        return BASE_MILES_WEB;
    }
}
