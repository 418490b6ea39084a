package com.lannenia.app.utils;

/**
 * Asset paths of the fonts and the address of the app's server.
 */
public class Constants {

    public static final String fontUbuntuRegular = "fonts/Ubuntu-Regular.ttf";
    public static final String fontUbuntuMedium = "fonts/Ubuntu-Medium.ttf";

    /**
     * Base URL of every service client (ApiClient), ending with "/". Read from the system property
     * lannenia.server when this class loads; not final, so it can be pointed elsewhere later.
     */
    public static String SERVER_URL = System.getProperty("lannenia.server", "http://127.0.0.1:8080/");
}
