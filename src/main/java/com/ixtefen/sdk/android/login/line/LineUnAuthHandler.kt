/*
 * Logs the user out of LINE with a client built from the application and the configured channel
 * id. The logout call runs on the IO dispatcher, and the method returns whether it succeeded.
 */
package com.ixtefen.sdk.android.login.line

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.linecorp.linesdk.api.LineApiClientBuilder
import kotlinx.coroutines.withContext

internal class LineUnAuthHandler : LoginUnAuthHandler {
    /**
     * Built at construction, so MSDK.application and the channel id must already be available.
     */
    private val lineApiClient = LineApiClientBuilder(
        MSDK.application,
        MetaDataProvider.lineChannelId
    )
        .build()

    override suspend fun unAuthorize(): Boolean {
        return withContext(MSDKDispatchers.IO) {
            lineApiClient.logout().isSuccess
        }
    }
}
