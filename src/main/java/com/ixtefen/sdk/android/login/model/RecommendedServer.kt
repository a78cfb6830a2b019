package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName

/**
 * The game server the SDK's server recommends for the player.
 */
class RecommendedServerResponse {
    @SerializedName("server_id")
    var serverId: String = ""

    @SerializedName("region")
    var region: String = ""
}

class RecommendedServerInfo(response: RecommendedServerResponse) {
    val serverId: String = response.serverId
    val region: String = response.region
}
