/*
 * Stand-in for the LINE SDK (not served): the members the SDK core calls. LINE sign-in is an
 * outside service and is not rebuilt here: the login intent asks the LINE app, and its answer is
 * read back from the result intent.
 */
package com.linecorp.linesdk.api;

import android.content.Context;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;

public final class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    /** The stand-in keeps no LINE session, so logging out always succeeds. */
    public LineApiClient build() {
        return () -> new LineApiResponse<>(LineApiResponseCode.SUCCESS);
    }
}
