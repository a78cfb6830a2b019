/*
 * Keeps an in-memory registry of open purchase records, each tied to the Activity that started it
 * and the callback to report to. Purchases are keyed by a hash of the active account's openId and
 * the package name, and top-ups by a fresh random UUID. Both store a Record in TransactionsManager
 * and then watch the activity so that destroying it ends the transaction. finishTransaction
 * removes the record and tells PaymentMediator. Separately, a coroutine mutex guards the last
 * server and role ids seen, which start as "0" and "0".
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.payment.PaymentManager.PurchaseCallback
import com.ixtefen.sdk.android.payment.model.PaymentEligibility
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import com.ixtefen.sdk.android.utils.SecurityUtils
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class TransactionRecord private constructor(
    private val paymentMediator: PaymentMediator,
) {
    companion object {
        fun create(mediator: PaymentMediator): TransactionRecord {
            return TransactionRecord(paymentMediator = mediator)
        }
    }

    /**
     * Holds the record map and the key order, and every access takes the same ReentrantLock so the
     * two never disagree.
     */
    class TransactionsManager {
        private val lock = ReentrantLock()

        private val transactions = hashMapOf<String, Record>()
        /**
         * Keys ordered by their most recent set, newest last, used only to find the latest record.
         */
        private val transactionKeysInOrder = LinkedList<String>()

        fun containsKey(key: String): Boolean {
            lock.withLock {
                return transactions.containsKey(key)
            }
        }

        fun get(key: String): Record? {
            return lock.withLock {
                transactions[key]
            }
        }

        fun latestTransactionRecord(): Record? {
            return lock.withLock {
                transactionKeysInOrder.lastOrNull()?.let { transactions[it] }
            }
        }

        fun remove(key: String): Record? {
            lock.withLock {
                transactionKeysInOrder.remove(key)

                return transactions.remove(key)
            }
        }

        fun set(
            key: String,
            record: Record,
        ): Record {
            lock.withLock {
                transactions[key] = record
                // Removing before adding moves a re-set key to the end, so setting A, then B, then
                // A again makes A the latest, and the list never holds a key twice.
                transactionKeysInOrder.remove(key)
                transactionKeysInOrder.add(key)
            }
            return record
        }

        fun size(): Int {
            lock.withLock {
                return transactions.size
            }
        }
    }

    private val mutex = Mutex()

    private var lastUser = LastUserInfo("0", "0")
    private val transactionsManager: TransactionsManager by lazy { TransactionsManager() }

    /**
     * Draws UUIDs until one is not already a key, so a top-up never replaces a record that is
     * still open.
     */
    private fun generateTransactionKey(): String {
        var transactionKey = UUID.randomUUID().toString()

        while (transactionsManager.containsKey(transactionKey)) {
            transactionKey = UUID.randomUUID().toString()
        }

        return transactionKey
    }

    /**
     * Closing the activity ends the transaction if its record is still the current one for the
     * key, which also tells the mediator it finished.
     */
    internal fun initActivityListener(transactionKey: String, activity: Activity) {
        // Captured now so the destroy handler can tell whether the key was later set to a
        // different record. A second purchase by the same account reuses the key and replaces the
        // record, and the old activity's destruction must then leave it alone.
        val record = transactionsManager.get(transactionKey)
        activity.whenDestroy {
            if (transactionsManager.get(transactionKey) === record) {
                finishTransaction(transactionKey)
            }
        }
    }

    data class LastUserInfo(val serverId: String, val roleId: String)

    /**
     * Per-transaction state. Activity and callback are dropped when the activity is destroyed, so
     * notifyCallback does nothing after that.
     */
    class Record internal constructor(
        activity: Activity,
        val key: String,
        val itemId: String,
        val serverId: Long,
        val roleId: Long,
        callback: PurchaseCallback?,
    ) {
        var paymentEligibility: PaymentEligibility? = null

        private var callback: PurchaseCallback? = callback

        /**
         * Last step set through updatePaymentStep, written on the main thread and passed to the
         * callback inside PaymentExtraInfo.
         */
        private var paymentStep = 0

        var activity: Activity? = activity

        init {
            activity.whenDestroy {
                this.activity = null
                this.callback = null
            }
        }

        suspend fun updatePaymentStep(newVal: Int) {
            return withContext(Dispatchers.Main) {
                paymentStep = newVal
            }
        }

        fun notifyCallback(result: Result<TransactionInfo>) {
            callback?.onResult(result, PaymentExtraInfo(paymentEligibility, paymentStep))
        }

        fun setPaymentEligibilityResponse(eligibility: PaymentEligibility) {
            this.paymentEligibility = eligibility
        }
    }

    suspend fun beginPurchaseTransaction(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        productId: String,
        callback: PurchaseCallback,
    ) =
        withContext(MSDKDispatchers.IO) {
            // On token failure no record is stored and the failure is returned to the caller as
            // is. On success the hash is both the record key and the returned value.
            val generateOpenId = generateObfuscatedAccountId()
            if (generateOpenId is Result.Success) {
                val transactionRecord =
                    Record(
                        activity = activity,
                        key = generateOpenId.data,
                        itemId = productId,
                        serverId = serverId,
                        roleId = roleId,
                        callback = callback,
                    )
                transactionsManager.set(generateOpenId.data, transactionRecord)

                // The destroy hook is registered on the main thread, while the key work runs on
                // the IO dispatcher.
                withContext(Dispatchers.Main) {
                    initActivityListener(generateOpenId.data, activity)
                }
            }

            generateOpenId
        }

    fun beginTopUpUITransaction(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        productId: String,
        callback: PurchaseCallback,
    ): String {
        val transactionKey = generateTransactionKey()
        val transactionRecord =
            Record(
                activity = activity,
                key = transactionKey,
                itemId = productId,
                serverId = serverId,
                roleId = roleId,
                callback = callback,
            )
        transactionsManager.set(transactionKey, transactionRecord)
        initActivityListener(transactionKey, activity)
        return transactionKey
    }

    /**
     * The mediator is notified even when no record existed for the key, and the removed record, or
     * null, is returned.
     */
    fun finishTransaction(key: String): Record? {
        val finishedPurchaseTransactionRecord = transactionsManager.remove(key)
        paymentMediator.onTransactionFinish()
        return finishedPurchaseTransactionRecord
    }

    fun generateObfuscatedAccountId(): Result<String> {
        return when (val result = obtainActiveToken()) {
            is Result.Success -> SecurityUtils.md5(result.data.openId!! + MSDK.application.packageName)
            is Result.Failure -> result
        }
    }

    /**
     * Reads under the same mutex that updateLastUserInfo takes, so a read never interleaves with
     * an update.
     */
    suspend fun getLastUserInfo(): LastUserInfo = mutex.withLock { lastUser }

    fun getPurchaseTransactionRecord(key: String): Record? {
        return transactionsManager.get(key)
    }

    fun getSize() = transactionsManager.size()

    fun latestTransaction(): Record? = transactionsManager.latestTransactionRecord()

    suspend fun updateLastUserInfo(
        newServerId: Long,
        newRoleId: Long,
    ) {
        // Ids are stored as strings. The log and assignment run only when the pair differs, so
        // updating to (12, 34) twice logs once.
        mutex.withLock {
            val updatedInfo =
                LastUserInfo(
                    serverId = newServerId.toString(),
                    roleId = newRoleId.toString(),
                )
            if (lastUser != updatedInfo) {
                Logger.i("Updating last user info : $updatedInfo")
                lastUser = updatedInfo
            }
        }
    }

    suspend fun updatePaymentStep(
        transactionKey: String?,
        newVal: Int,
    ) {
        // Null or empty keys and keys with no record are ignored without error.
        if (!transactionKey.isNullOrEmpty()) {
            this.getPurchaseTransactionRecord(transactionKey)?.updatePaymentStep(newVal)
        }
    }
}
