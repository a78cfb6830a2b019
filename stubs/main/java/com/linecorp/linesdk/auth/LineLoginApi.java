/*
 * Stand-in for the LINE SDK (not served): the members the SDK core calls. LINE sign-in is an
 * outside service and is not rebuilt here: the login intent asks the LINE app, and its answer is
 * read back from the result intent.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;
import java.util.ArrayList;

public final class LineLoginApi {
    /** The LINE app's sign-in, and what its answer carries. */
    public static final String ACTION_LOGIN = "jp.naver.line.android.intent.action.LOGIN";
    public static final String LINE_PACKAGE = "jp.naver.line.android";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error_message";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) scopes.add(scope.getCode());
        return new Intent(ACTION_LOGIN)
                .setPackage(LINE_PACKAGE)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    /** No answer means the player left the sign-in. */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        String code = data.getStringExtra(EXTRA_RESPONSE_CODE);
        LineApiResponseCode responseCode = code == null ? LineApiResponseCode.INTERNAL_ERROR : LineApiResponseCode.valueOf(code);
        String token = data.getStringExtra(EXTRA_ACCESS_TOKEN);
        LineCredential credential = token == null ? null : new LineCredential(new LineAccessToken(token));
        String error = data.getStringExtra(EXTRA_ERROR);
        return new LineLoginResult(responseCode, credential, error == null ? null : new LineApiError(error));
    }
}
