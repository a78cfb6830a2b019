/*
 * Keeps one billing client and hands it out only once connected, retrying failed connects with
 * growing pauses and replacing a client that has closed. Ending the connection is deferred by 15
 * seconds, and any later awaitConnectedBillingClient call cancels the pending end so the client
 * stays usable. The client, the last BillingResult and the pending close job are shared state, and
 * both entry points touch them on the main dispatcher.
 */
package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.TimeUnit

class BillingServiceConnection private constructor(
    private val onPurchaseUpdate: PurchasesUpdatedListener
) {

    companion object {
        private const val CONNECTION_RETRY_COUNT = 5

        fun create(
            onPurchaseUpdate: PurchasesUpdatedListener
        ): BillingServiceConnection {
            return BillingServiceConnection(onPurchaseUpdate)
        }
    }

    private var billingResult: BillingResult? = null
    private var closeConnectionJob: Job? = null
    private var client: GoogleBillingClientAPI = createBillingClient()

    private suspend fun connect() {
        Logger.i("establishing connection")
        var retryCount = CONNECTION_RETRY_COUNT

        // Makes at most five attempts, pausing 500, 1000, 1500 and 2000 ms after the first four
        // failures and not after the fifth; if all fail it returns normally and
        // establishConnection calls it again.
        while (retryCount-- > 0) {
            val result = client.startConnection()
            // Kept so that a timed-out await can report the last failure's details.
            billingResult = result
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                return
            }

            // log connection result message
            result.debugMessage?.takeIf { it.isNotEmpty() }?.let {
                Logger.i(it)
            }

            if (retryCount > 0) {
                delay((CONNECTION_RETRY_COUNT - retryCount) * 500L) // progressive delay
            }
        }
    }

    private fun createBillingClient(): GoogleBillingClientAPI {
        Logger.i("creating new BillingClient instance")
        return AutoRetryBillingClient.create(onPurchaseUpdate)
    }

    /**
     * Has no limit of its own; the 10-second timeout in awaitConnectedBillingClient is what stops
     * a client that never connects.
     */
    private suspend fun establishConnection() {
        // loop until the connection is established
        while (client.connectionState != BillingClient.ConnectionState.CONNECTED) {
            when (client.connectionState) {
                BillingClient.ConnectionState.CONNECTING -> delay(100)
                BillingClient.ConnectionState.CLOSED -> {
                    // a closed client cannot be reused, replace it
                    client = createBillingClient()
                }
                else -> connect()
            }
        }
    }

    private fun cancelExistingConnectionTerminationJob() {
        closeConnectionJob?.apply {
            cancel()
            closeConnectionJob = null
            Logger.i("cancel delayed connection terminate action $this")
        }
    }

    internal suspend fun awaitConnectedBillingClient(): Result<GoogleBillingClientAPI> {
        return withContext(Dispatchers.Main.immediate) {
            withTimeoutOrNull(TimeUnit.SECONDS.toMillis(10)) {
                // Cancelled before connecting so a pending close cannot end the client handed back
                // to this caller.
                cancelExistingConnectionTerminationJob()
                establishConnection()
                Result.Success(client)
            } ?: Result.Failure(PaymentError.CONNECT_BILLING_SERVICE_FAILED withCauseMessage billingResult.toString())
        }
    }

    /**
     * terminates the billing connection after a 15 second delay,
     * unless a new request cancels the termination before then.
     * */
    fun close() {

        GlobalScope.launch(context = Dispatchers.Main.immediate) {

            // A close already pending is left alone, so the 15 seconds count from the first close
            // call.
            if (closeConnectionJob?.isActive == true) return@launch

            closeConnectionJob = launch(context = Dispatchers.Main.immediate) {
                delay(TimeUnit.SECONDS.toMillis(15))
                // The job clears its own reference after ending the client, which lets a later
                // close schedule a new one.
                Logger.i("terminating connection ${closeConnectionJob?.toString() ?: ""}")
                client.endConnection()
                closeConnectionJob = null
            }

            Logger.i("trigger delayed billing connection termination ${closeConnectionJob?.toString() ?: ""}")
        }

    }

}
