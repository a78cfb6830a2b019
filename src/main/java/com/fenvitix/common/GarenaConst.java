/*
 * Groups the constants this package shares into nested holder classes. These are configuration
 * keys read when GarenaUtil initializes, channel and sub-channel names used as switch labels in
 * its platform-id lookups, verification status codes with a name lookup, login field keys, and a
 * few extra keys. None of the classes hold state, and getSourceName is the only method.
 */
package com.fenvitix.common;

public class GarenaConst {


    /**
     * These keys are package-private, unlike the other groups, so only classes in
     * com.fenvitix.common can read them. GARENA_DEBUG is the tag passed to IT.getDebugMode, and
     * the two app-SDK keys are looked up through INTLConfig.getConfig.
     */
    public static class Config {
        static final String GARENA_DEBUG = "Garena";
        static final String GARENA_APP_SDK_ASSIGN_ID = "GARENA_APP_SDK_ASSIGN_ID";
        static final String GARENA_APP_SDK_KEY = "GARENA_APP_SDK_KEY";
        static final String GARENA_DEFAULT_LOGIN_TITLE = "";
        static final String GARENA_LOGIN_TITLE = "GARENA_LOGIN_TITLE";
    }

    public static class Channel {
        public final static int GARENA_CHANNEL_ID = 10;
        public final static String GARENA_CHANNEL = "Garena";
        public final static String GARENA_PLUGIN = "INTLGarena";

        /**
         * These names are case labels in GarenaUtil's switches, so they must stay compile-time
         * constants with distinct values within each switch. Changing one changes which platform
         * id it maps to.
         */
        public final static String GARENA_SUB_CHANNEL_BEETALK = "BeeTalk";
        public final static String GARENA_SUB_CHANNEL_GOOGLE = "Google";
        public final static String GARENA_SUB_CHANNEL_GARENA = "Garena";
        public final static String GARENA_SUB_CHANNEL_GUEST = "Guest";
        public final static String GARENA_SUB_CHANNEL_TWITTER = "Twitter";
        public final static String GARENA_SUB_CHANNEL_FACEBOOK = "Facebook";
        /**
         * A package name tested for installation by GarenaUtil.checkFBMessengerInstalled, not a
         * sub-channel label used in the switches.
         */
        public final static String GARENA_SUB_CHANNEL_FACEBOOK_PACKAGE = "com.facebook.orca";
        public final static String GARENA_SUB_CHANNEL_LINE = "Line";
        public final static String GARENA_SUB_CHANNEL_SYSTEM = "System";
        public final static String GARENA_SUB_CHANNEL_WECHAT = "WeChat";
        public final static String GARENA_SUB_CHANNEL_GAME_FRIEND = "GameFriends";
        public final static String GARENA_SUB_CHANNEL_WHATSAPP = "WhatsApp";
        public final static String GARENA_SUB_CHANNEL_INSTAGRAM = "Instagram";
        public final static String GARENA_SUB_CHANNEL_VK = "VK";

        public final static int GARENA_SUB_CHANNEL_FACEBOOK_ID = 4;

    }

    public static class VerificationStatus {
        public static final int UNKNOWN = -1;
        public static final int NONE = 0;
        public static final int SELF_DECLARE = 1;
        public static final int CPF = 2;
        public static final int THIRD_PARTY = 3;

        /**
         * Maps a status code to its constant's name, e.g. 2 gives "CPF". Any code outside -1..3,
         * such as 4, falls to default and yields the empty string.
         */
        public static String getSourceName(int status) {
            switch (status) {
                case NONE:
                    return "NONE";
                case SELF_DECLARE:
                    return "SELF_DECLARE";
                case CPF:
                    return "CPF";
                case THIRD_PARTY:
                    return "THIRD_PARTY";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "";
            }
        }
    }

    public static class LoginField {
        public final static String GARENA_TOKEN = "token";
        public final static String GARENA_UID = "uid";
        public final static String GARENA_SUB_CHANNEL_ACCESS_TOKEN = "access_token";
        public final static String GARENA_SUB_CHANNEL_ID = "sub_channelid";
        public final static String GARENA_SUB_CHANNEL_INFO = "sub_channel_info";
    }

    public static final String GARENA_OFFICIAL_SITE = "https://www.garena.sg/";
    public static final String EXTRA_KEY_GAME_DATA = "game_data";
    /**
     * Holds two package names in one comma-separated string, so a reader has to split on ',' to
     * test either one.
     */
    public static final String GAREAN_PACKAGE_NAME = "com.ixtefen.gas,com.ixtefen.gaslite";
    public static final int GARENA_PAY_RESULT_CODE = 4658;
    public static final String SUB_CHANNEL_NAME = "subChannel";
    public static final String LOCALE = "locale";
    public static final String REGION = "region";
    public static final String FORCE_DISPLAY = "force_display";

}
