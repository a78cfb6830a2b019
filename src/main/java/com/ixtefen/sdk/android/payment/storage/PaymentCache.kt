/*
 * Stores payment data as strings in a preferences file from getCryptoSharedPreferences, mostly as
 * Gson JSON: currency and region per account and product, one event configuration with its own
 * version string, a type per product, and game data per item. Game data has a fixed order:
 * saveGameData writes the payload and transaction key, then updateGameData rewrites that entry
 * with an order id; an update with no saved entry does nothing. Readers never throw on bad or
 * missing JSON and return a default TransactionVO, an empty list, an empty string or null instead.
 */
package com.ixtefen.sdk.android.payment.storage

import android.content.SharedPreferences
import androidx.core.content.edit
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.exts.toJsonOrEmpty
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.storage.vo.TransactionVO
import com.ixtefen.sdk.android.runCatchingErrorBlocking
import com.google.gson.annotations.SerializedName

internal class PaymentCache {

    /**
     * SP_NAME is a getter, so the file name uses MSDK's storage prefix as it is when this instance
     * is built.
     */
    private val sharedPref: SharedPreferences = MSDK.application.getCryptoSharedPreferences(
        SP_NAME
    )
    
    fun clearGameData(itemId: String) {
        sharedPref.edit {
            // Keys are KEY_GAME_DATA with itemId appended and no separator, the same form used by
            // save, get and update.
            remove(KEY_GAME_DATA + itemId)
        }
    }

    fun getBillingInfoByTransactionKey(
        accountId: String, productId: String
    ): TransactionVO {
        // The "{}" default parses to an empty object, so a missing key still goes through the
        // isValid check below.
        val json = sharedPref.getString(KEY_CURRENCY + accountId + "_" + productId, "{}")
        val gson = GsonFactory.gson
        val transactionVO = if (!json.isNullOrEmpty()) {
            try {
                gson.fromJson(json, TransactionVO::class.java)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }

        // Anything isValid rejects for this accountId is replaced by an empty TransactionVO, so
        // callers never get null.
        return if (transactionVO == null || !transactionVO.isValid(accountId)) {
            // Missing, unparsable or invalid entry, return default
            TransactionVO()
        } else {
            transactionVO
        }
    }

    /**
     * Events come back only when the stored version equals the requested one: stored "3" and asked
     * for "4" gives an empty list, as does missing or unparsable JSON.
     */
    fun getEventConfig(version: String): List<LessIsMoreEventsResponse.Event> {
        val json = sharedPref.getString(KEY_EVENT_CONFIG, "{}")
        val gson = GsonFactory.gson
        val lessIsMoreEventsResponse = if (!json.isNullOrEmpty()) {
            try {
                gson.fromJson(json, LessIsMoreEventsResponse::class.java)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        if (lessIsMoreEventsResponse == null) return emptyList()
        if (lessIsMoreEventsResponse.version != version) {
            return emptyList()
        }
        return lessIsMoreEventsResponse.events
    }

    /**
     * Empty when never set; this version lives under its own key, apart from the version inside
     * the saved config JSON.
     */
    fun getEventConfigVersion(): String = sharedPref.getString(KEY_EVENT_CONFIG_VERSION, "")!!

    /**
     * Check if [itemId] exists in cache, if not, return null.
     */
    fun getGameDataRecord(itemId: String): GameDataRecord? {
        val json = sharedPref.getString(KEY_GAME_DATA + itemId, null)
        // A parse failure gives null, the same as a missing key.
        return json?.let { runCatching { GsonFactory.gson.fromJson(it, GameDataRecord::class.java) }.getOrNull() }
    }

    /**
     * Empty when no type has been saved for the product.
     */
    fun getProductType(productId: String): String = sharedPref.getString(KEY_PRODUCT_TYPE_PREFIX + productId, "")!!

    /**
     * Parameters come product first, the reverse of getBillingInfoByTransactionKey, but both build
     * the same account_product key.
     */
    fun saveBillingInfoByTransactionKey(
        productId: String, accountId: String, currency: String, region: String, timeStamp: Long
    ) {
        val transactionVO = TransactionVO(accountId, currency, region, timeStamp)
        val json = GsonFactory.gson.toJsonOrEmpty(transactionVO)
        // An empty serialization writes nothing and leaves any earlier record for this key in
        // place.
        if (json.isNotEmpty()) {
            sharedPref.edit {
                putString(KEY_CURRENCY + accountId + "_" + productId, json)
            }
        }
    }

    fun saveEventConfig(response: LessIsMoreEventsResponse) {
        // Errors from serializing or writing go to runCatchingErrorBlocking and not to the caller;
        // the separate version key is only set by setEventConfigVersion.
        runCatchingErrorBlocking {
            val newEventConfigJson = GsonFactory.gson.toJson(response)
            sharedPref.edit { putString(KEY_EVENT_CONFIG, newEventConfigJson) }
        }
    }

    /**
     * Caches game data until [updateGameData] is called.
     *
     * [itemId] is the same key which will be passed into updateGameData afterwards.
     */
    fun saveGameData(itemId: String, data: String?, transactionKey: String) {
        // Null or empty data keeps any existing record for itemId instead of clearing it.
        if (data.isNullOrEmpty()) return
        // only save if data is not empty
        val gameDataRecord = GameDataRecord(transactionKey = transactionKey, gameData = data).toJson()
        sharedPref.edit { putString(KEY_GAME_DATA + itemId, gameDataRecord) }
    }

    fun saveProductType(productId: String, productType: String) {
        val productTypeKey = KEY_PRODUCT_TYPE_PREFIX + productId
        // The first write wins, so a later call with a different type for the same product is
        // ignored.
        if (!sharedPref.contains(productTypeKey)) {
            sharedPref.edit { putString(productTypeKey, productType) }
        }
    }

    fun setEventConfigVersion(value: String) {
        sharedPref.edit { putString(KEY_EVENT_CONFIG_VERSION, value) }
    }

    /**
     * Updates [GameDataRecord.orderId] within the [GameDataRecord] cached under [itemId].
     *
     * @param itemId same value as [saveGameData].
     */
    fun updateGameData(itemId: String, orderId: String) {
        val gameDataRecord = getGameDataRecord(itemId)
        // Returns quietly when nothing was saved or the record can't be parsed.
        if (gameDataRecord == null) {
            return
        }
        gameDataRecord.orderId = orderId
        val json = gameDataRecord.toJson()
        // The whole record is written back, so transactionKey and gameData are kept along with the
        // new orderId.
        sharedPref.edit { putString(KEY_GAME_DATA + itemId, json) }
    }

    companion object {
        private const val KEY_CURRENCY = "KEY_CURRENCY_AND_REGION_"
        private const val KEY_EVENT_CONFIG = "KEY_EVENT_CONFIG"
        private const val KEY_EVENT_CONFIG_VERSION = "KEY_EVENT_CONFIG_VERSION"
        private const val KEY_GAME_DATA = "KEY_GAME_DATA"
        private const val KEY_PRODUCT_TYPE_PREFIX = "PRODUCT_TYPE_"

        private val SP_NAME get() = "${MSDK.getStorageNamePrefix("com.ixtefen.android.msdk")}.PayCachePreference"
    }

    /**
     * Fields are stored under JSON names that differ from their properties ("account", "data",
     * "order_id"), and orderId is mutable so updateGameData can set it.
     */
    data class GameDataRecord(
        @SerializedName("account") var transactionKey: String = "",
        @SerializedName("data") var gameData: String = "",
        @SerializedName("order_id") var orderId: String? = null
    ) {
        fun toJson(): String = GsonFactory.gson.toJson(this)
    }

}
