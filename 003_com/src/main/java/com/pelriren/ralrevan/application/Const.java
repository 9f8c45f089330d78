/*
 * Groups fixed string constants (a key name, a storage base URL and an action name) shared across
 * the application.
 */
package com.pelriren.ralrevan.application;

public class Const {
    public static final String BANNER_FIRST_BOOT = "banner_first_boot";
    /**
     * The value ends with a slash, so any appended path needs no leading slash.
     */
    public static final String OSS_BASE_URL_SHENZHEN = "https://usbdata.oss-cn-shenzhen.aliyuncs.com/";
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
}
