/*
 * Reads configuration values from the host app's manifest meta-data bundle, which it gets from
 * PackageManagerUtils, and holds no state of its own, so every property access reads the bundle
 * again. All reads go through two helpers, one for integers and one for strings. By default they
 * throw IllegalStateException when an entry is absent or invalid. Optional entries pass
 * ensureDataValid = false and come back as an empty string instead. Numeric ids are read as
 * integers and then turned into strings for callers that expect text.
 */
package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.toIntOrElse

object MetaDataProvider {

    private const val MSDK_APPLICATION_ID = "com.ixtefen.sdk.applicationId"
    private const val MSDK_APPLICATION_KEY = "com.ixtefen.sdk.applicationKey"
    private const val MSDK_PAYMENT_PLATFORM_ID = "com.ixtefen.sdk.payment.platformId"
    private const val MSDK_CHANNEL_SOURCE = "com.ixtefen.sdk.ApplicationSourceId"
    private const val MSDK_VARIANT_PROPERTY = "com.ixtefen.sdk.applicationVariant"
    private const val MSDK_PUSH_APP_KEY = "com.ixtefen.sdk.push.APP_KEY"

    private const val USER_AGREEMENT_URL: String = "com.ixtefen.sdk.user_agreement_url"
    private const val PRIVACY_POLICY_URL: String = "com.ixtefen.sdk.privacy_policy_url"
    private const val PRIVACY_POLICY_NEXT_ACTIVITY: String =
        "com.ixtefen.sdk.privacy_policy_next_activity"
    private const val CHILDREN_PRIVACY_POLICY_URL: String =
        "com.ixtefen.sdk.children_privacy_policy_url"
    private const val THIRD_PARTY_SDK_DISCLOSURE_URL: String =
        "com.ixtefen.sdk.third_party_sdk_disclosure_url"

    private const val TENCENT_CLOUD_APP_ID = "com.ixtefen.sdk.tencent_cloud_app_id"
    private const val GOOGLE_PLAY_GAMES_OAUTH_CLIENT_ID =
        "com.ixtefen.sdk.gms.games.OAUTH_CLIENT_ID"
    private const val GOOGLE_PLAY_GAMES_APP_ID = "com.google.android.gms.games.APP_ID"
    private const val GOOGLE_CLIENT_ID = "com.ixtefen.sdk.google_client_id"
    private const val FACEBOOK_APPLICATION_ID = "com.facebook.sdk.ApplicationId"
    private const val LINE_CHANNEL_ID = "com.ixtefen.sdk.line.channelId"
    private const val TWITTER_KEY = "com.ixtefen.sdk.twitter.key"
    private const val TWITTER_SECRET = "com.ixtefen.sdk.twitter.secret"
    private const val HUAWEI_APP_ID = "com.huawei.hms.client.appid"
    private const val TIKTOK_CLIENT_KEY = "com.ixtefen.sdk.tiktok_client_key"
    private const val TAPTAP_CLIENT_ID = "com.ixtefen.sdk.taptap_client_id"
    private const val TAPTAP_CLIENT_TOKEN = "com.ixtefen.sdk.taptap_client_token"

    private const val HYKB_GAME_ID = "com.ixtefen.sdk.haoyoukuaibao.gameId"

    /**
     * This is the default for a missing integer entry. Because it is negative, it fails the ">= 0"
     * check in getIntegerMetadata, so a missing required integer throws rather than returning -1.
     */
    const val INVALID_APPLICATION_ID = -1

    // Throws IllegalStateException pointing at the missing manifest <meta-data> entry.
    private fun checkDataValid(shouldHasData: Boolean, datatName: String) {
        check(shouldHasData) { "$datatName is invalid, forget to add <meta-data android:name=\"$datatName\" android:value=\"xxx\"/> in your AndroidManifest?" }
    }

    private fun getIntegerMetadata(
        name: String,
        defaultValue: Int = INVALID_APPLICATION_ID,
        ensureDataValid: Boolean = true,
    ): Int {
        // Bundle.getInt returns defaultValue when the key is absent or holds a non-integer value.
        // With the default of -1 and ensureDataValid true, a missing payment platform id throws;
        // channelSource passes 2 instead, so a missing entry yields 2 and passes the check.
        return PackageManagerUtils.getMetaDataBundle().getInt(name, defaultValue).also {
            if (ensureDataValid) {
                checkDataValid(it >= 0, name)
            }
        }
    }

    private fun getStringMetadata(name: String, ensureDataValid: Boolean = true): String {
        // getString gives null for a missing or non-string entry, and orEmpty turns that into "".
        // A required entry therefore throws on both absence and an empty value, while an optional
        // one simply returns "".
        return PackageManagerUtils.getMetaDataBundle().getString(name).orEmpty().apply {
            if (ensureDataValid) {
                checkDataValid(isNotEmpty(), name)
            }
        }
    }

    /**
     * This is derived from appId, so it throws the same IllegalStateException when the application
     * id meta-data is missing or negative.
     */
    val appIdInt: Int
        get() = appId.toIntOrElse(INVALID_APPLICATION_ID)

    /**
     * Read as an integer because the manifest stores an all-digit value as an Int, which getString
     * would not return.
     */
    val appId: String
        get() = getIntegerMetadata(MSDK_APPLICATION_ID).toString()

    val appVariant: String
        get() = getStringMetadata(MSDK_VARIANT_PROPERTY, ensureDataValid = false)

    /**
     * A non-empty appKey in MSDK.configs takes priority. The manifest entry is read, and required,
     * only when that configured key is empty.
     */
    val appKey: String
        get() = MSDK.configs.appKey.ifEmpty {
            getStringMetadata(MSDK_APPLICATION_KEY)
        }

    val paymentPlatformId: Int
        get() = getIntegerMetadata(MSDK_PAYMENT_PLATFORM_ID)

    /**
     * Supplying 2 as the default makes this entry effectively optional even though validation
     * stays on.
     */
    val channelSource: Int
        get() = getIntegerMetadata(MSDK_CHANNEL_SOURCE, 2)

    val pushAppKey: String
        get() = getStringMetadata(MSDK_PUSH_APP_KEY)

    val userAgreementUrl: String
        get() = getStringMetadata(USER_AGREEMENT_URL, ensureDataValid = false)

    val privacyPolicyUrl: String
        get() = getStringMetadata(PRIVACY_POLICY_URL, ensureDataValid = false)

    val privacyPolicyNextActivity: String
        get() = getStringMetadata(PRIVACY_POLICY_NEXT_ACTIVITY, ensureDataValid = false)

    val childrenPrivacyPolicyUrl: String
        get() = getStringMetadata(CHILDREN_PRIVACY_POLICY_URL, ensureDataValid = false)

    fun get3rdPartySdkDisclosureUrl(): String {
        return getStringMetadata(THIRD_PARTY_SDK_DISCLOSURE_URL, ensureDataValid = false)
    }

    val tencentCloudAppId: String
        get() = getIntegerMetadata(TENCENT_CLOUD_APP_ID).toString()

    /**
     * Only reports presence: a missing or empty entry gives false and never throws, unlike the
     * required client-id properties below.
     */
    fun hasGooglePlayGameAppId(): Boolean {
        return getStringMetadata(GOOGLE_PLAY_GAMES_APP_ID, ensureDataValid = false)
            .isNotEmpty()
    }

    val googlePlayGamesClientId: String
        get() = getStringMetadata(GOOGLE_PLAY_GAMES_OAUTH_CLIENT_ID)

    val googleClientId: String
        get() = getStringMetadata(GOOGLE_CLIENT_ID)

    val facebookAppId: String
        get() = getStringMetadata(FACEBOOK_APPLICATION_ID)

    /**
     * Also read as an integer and converted, so a non-numeric value in the manifest falls back to
     * -1 and throws.
     */
    val lineChannelId: String
        get() = getIntegerMetadata(LINE_CHANNEL_ID).toString()

    val twitterKey: String
        get() = getStringMetadata(TWITTER_KEY)

    val twitterSecret: String
        get() = getStringMetadata(TWITTER_SECRET)

    val huaweiAppId: String
        get() = getStringMetadata(HUAWEI_APP_ID)

    val tiktokClientKey: String
        get() = getStringMetadata(TIKTOK_CLIENT_KEY)

    val taptapClientID: String
        get() = getStringMetadata(TAPTAP_CLIENT_ID)

    val taptapClientToken: String
        get() = getStringMetadata(TAPTAP_CLIENT_TOKEN)

    val hykbGameId: String
        get() = getIntegerMetadata(HYKB_GAME_ID).toString()

}
