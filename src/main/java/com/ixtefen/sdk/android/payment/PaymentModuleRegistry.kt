/*
 * Keeps process-wide payment settings and resolves the payment components loaded through
 * ComponentLoader. The test-channel flag and the mediator cache are synchronized properties. The
 * paymentMediator getter compares the cache against the flag on every access and reloads whenever
 * the cached mediator's dummy status does not match. The UI launcher is found once, lazily.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.component.ComponentLoader
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.dummy.DummyPaymentMediator
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.utils.synchronizedProperty

@JacocoExcludeGenerated
internal object PaymentModuleRegistry {

    /**
     * To decide if payment is in test mode
     */
    var isTestChannel by synchronizedProperty(initialValue = false)

    /**
     * Payment ui launcher
     */
    val paymentUILauncher: PaymentUILauncher? by lazy {
        // The first loaded PaymentUILauncher, or null if there is none, is computed on first
        // access and then kept for the life of the process.
        ComponentLoader.getComponents(PaymentUILauncher::class).firstOrNull()
    }

    interface PaymentUILauncher {
        fun start(
            activity: Activity,
            transactionKey: String,
            title: String,
            params: PaymentInfoRequestParams
        )
    }

    /**
     * Cached result of the payment mediator lookup; reused while it matches the test channel setting.
     */
    private var paymentMediatorCache: Result<PaymentMediatorAPI>?
            by synchronizedProperty(initialValue = null)

    val paymentMediator: Result<PaymentMediatorAPI>
        get() {
            // The flag is read once so the cache check and the component search both use the same
            // value.
            val testChannel = isTestChannel
            // Only a Success whose mediator's dummy status matches the flag is reused. A cached
            // Failure never short-circuits, so every access after a failed lookup searches the
            // components again.
            paymentMediatorCache?.let { paymentMediatorCache ->
                if (paymentMediatorCache is Result.Success &&
                    paymentMediatorCache.data is DummyPaymentMediator == testChannel
                ) {
                    return paymentMediatorCache
                }
            }

            // When several components qualify, the first in loader order wins. When none
            // qualifies, the result is an UNSUPPORTED_OPERATION failure.
            val result: Result<PaymentMediatorAPI> = ComponentLoader.getComponents(PaymentMediatorAPI::class)
                .firstOrNull { paymentMediatorAPI ->
                    (paymentMediatorAPI is DummyPaymentMediator) == testChannel
                }.let { paymentMediatorAPI ->
                    if (paymentMediatorAPI == null) Result.Failure(
                        CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                            "No Mediator Found, do you forget to add payment dependency?"
                        )
                    ) else Result.Success(paymentMediatorAPI)
                }
            // The cache is overwritten with each fresh result, including a failure.
            paymentMediatorCache = result
            return result
        }
}
