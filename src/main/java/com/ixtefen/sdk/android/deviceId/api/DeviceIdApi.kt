/*
 * Declares the Retrofit endpoints that create or refresh a device id, plus companion wrappers that
 * callers use instead of the raw interface. Each wrapper first checks privacy consent, then builds
 * the fingerprint payload, posts it through a signing Retrofit client, and passes the outcome
 * through transform to return a Result.
 */
package com.ixtefen.sdk.android.deviceId.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.BodySignatureProvider
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.transform
import com.ixtefen.sdk.android.privacy.PrivacyPolicyManager
import com.ixtefen.sdk.android.runCatchingError
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface DeviceIdApi {
    @POST("/device/api/v1/android/device-id:generate")
    suspend fun generateDeviceId(
        @Body request: DeviceIdRequest
    ): Response<DataResponse<DeviceIdResponse>>

    @POST("/device/api/v1/android/device-id:refresh")
    suspend fun refreshDeviceId(
        @Body request: DeviceIdRefreshRequest
    ): Response<DataResponse<DeviceIdResponse>>

    companion object {
        // This is a getter, not a stored value, so each access calls createSignatureRetrofit with
        // a new BodySignatureProvider and creates a new service proxy.
        private val retrofit: DeviceIdApi
            get() {
                return RetrofitFactory.createSignatureRetrofit(
                    ApiHostType.COMMON,
                    BodySignatureProvider()
                ).create(DeviceIdApi::class.java)
            }

        // The function parameter supplies the payload. By default it builds a fresh
        // DeviceFingerprintData.
        suspend fun generateDeviceId(
            function: () -> DeviceFingerprintData = {
                DeviceFingerprintData()
            }
        ): Result<DeviceIdResponse> {
            // Without consent this returns Failure(UNSUPPORTED_OPERATION) before function is
            // called, so no device data is read and no request is sent.
            return if (PrivacyPolicyManager.isAgreed().not()) {
                Result.Failure(CommonError.UNSUPPORTED_OPERATION)
            } else {
                // This runs outside runCatchingError, so an exception thrown while collecting
                // device data reaches the caller instead of becoming a Failure.
                val data = function()
                runCatchingError {
                    retrofit
                        .generateDeviceId(DeviceIdRequest(data = data))
                        .unwrap()
                }.transform()
            }
        }

        // Works like generateDeviceId, but also sends deviceId as device_id next to the
        // fingerprint data.
        suspend fun refreshDeviceId(
            deviceId: String,
            function: () -> DeviceFingerprintData = {
                DeviceFingerprintData()
            }
        ): Result<DeviceIdResponse> {
            return if (PrivacyPolicyManager.isAgreed().not()) {
                Result.Failure(CommonError.UNSUPPORTED_OPERATION)
            } else {
                val data = function()
                runCatchingError {
                    retrofit.refreshDeviceId(
                        DeviceIdRefreshRequest(data, deviceId)
                    ).unwrap()
                }.transform()
            }
        }
    }
}
