package com.melrilor.camera.mirror;

public class Config {

    /**
     * Both IDs are passed to StartAppSDK.init in MainActivity.onCreate.
     */
    public static String startAppID = "YOUR_STARTAPP_APP_ID"; // Enter StartApp Application ID
    public static String startAppAccountID = "YOUR_STARTAPP_ACCOUNT_ID"; // Enter StartApp Account ID
}
