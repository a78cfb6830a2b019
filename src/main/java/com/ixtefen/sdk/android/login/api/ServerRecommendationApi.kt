/*
 * Asks the server which server to recommend for a signed-in user, sending a form-encoded POST
 * built from an AuthToken, a uid and a Locale. The companion's getRecommendedServer is the entry
 * point: it gets a Retrofit proxy, fills the form fields from the token, and turns the HTTP
 * response into a Result with unwrap inside runCatchingError.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.RecommendedServerResponse
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.Locale

internal interface ServerRecommendationApi {

  @FormUrlEncoded
  @POST("/api/msdk/v2/info/server/recommendation")
  suspend fun getRecommendedServer(
    @Field("platform")
    platform: String,
    @Field("uid")
    uid: String?,
    @Field("access_token")
    token: String,
    @Field("locale")
    locale: String,
    @Field("open_id")
    openId: String,
    @Field("app_id")
    appId: String = MetaDataProvider.appId,
    @Field("client_type")
    clientType: String = "2",
    @Field("source")
    source: String = MetaDataProvider.channelSource.toString(),
  ): Response<RecommendedServerResponse>

  companion object {
    private fun getCommonRetrofit(): ServerRecommendationApi {
      return RetrofitFactory
        .getSignatureRetrofit(ApiHostType.COMMON)
        .create(ServerRecommendationApi::class.java)
    }

    suspend fun getRecommendedServer(
      token: AuthToken,
      uid: String?,
      locale: Locale
    ): Result<RecommendedServerResponse> {
      return runCatchingError {
        // A missing openId is sent as an empty string rather than dropped, unlike uid.
        val response = getCommonRetrofit().getRecommendedServer(
          token.originalPlatform.toString(),
          uid,
          token.accessToken,
          LocaleUtils.convertToString(locale),
          token.openId ?: "",
        )
        response.unwrap()
      }
    }
  }

}
