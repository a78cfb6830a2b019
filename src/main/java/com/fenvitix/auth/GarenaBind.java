/*
 * Runs account binding through the SDK AccountManager and reports each outcome through
 * IT.onPluginRetCallback. startBinding chooses guest or platform binding from the original token's
 * login platform, records that choice in mBindType, and requests a binding token with an
 * INTLGarenaBindListener. The listener either packs the returned open id and access token into
 * plugin data or reports an error. onBindCompleted later finishes whichever binding mBindType
 * names and then clears it. unbindGarenaSubChannel fetches the bound accounts and reports the one
 * matching the requested sub-channel. One shared instance holds the manager and the pending bind
 * type, so startBinding has to come before onBindCompleted.
 */
package com.fenvitix.auth;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.Callback;
import com.ixtefen.sdk.android.Result;
import com.ixtefen.sdk.android.bind.listener.OnBindPlatformInfoListener;
import com.ixtefen.sdk.android.bind.model.BoundedAccount;
import com.ixtefen.sdk.android.login.AccountManager;
import com.ixtefen.sdk.android.login.listener.OnLoginListener;
import com.ixtefen.sdk.android.login.model.LoginSessionStatus;
import com.ixtefen.sdk.android.login.model.LoginToken;
import com.ixtefen.sdk.android.model.MSDKError;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.common.GarenaUtil;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class GarenaBind {

    /**
     * UNDEFINED means no binding is pending; onBindCompleted with UNDEFINED only logs a warning.
     */
    @IntDef({BindType.UNDEFINED, BindType.GUEST_BINDING, BindType.PLATFORM_BINDING})
    @interface BindType {
        int UNDEFINED = 0;

        int GUEST_BINDING = 1;

        int PLATFORM_BINDING = 2;
    }

    /**
     * startBinding sets this just before the asynchronous token request and onBindCompleted resets
     * it, so it describes at most one binding in flight. A second startBinding before completion
     * overwrites it.
     */
    private int mBindType = BindType.UNDEFINED;

    /**
     * Created on first use by startBinding or unbindGarenaSubChannel from INTLSDK.getActivity(),
     * then reused. onBindCompleted does nothing while this is still null.
     */
    private AccountManager mAccountManager;

    /**
     * Holder idiom: class initialization runs once, on the first getInstance call, so every caller
     * gets the same object.
     */
    private static class SingletonHolder {
        private static final GarenaBind instance = new GarenaBind();
    }

    private GarenaBind() {}

    public static GarenaBind getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * A guest binding is completed as success or failure depending on isTokenValid, while a
     * platform binding is completed on the manager whatever the flag is. The listener's failure
     * path calls this with false.
     */
    public void onBindCompleted(boolean isTokenValid) {
        INTLLog.i("onBindCompleted: isSuccess=" + isTokenValid);
        if (mAccountManager != null) {
            switch (mBindType) {
                case BindType.GUEST_BINDING:
                    if (isTokenValid) {
                        mAccountManager.onBindGuestSuccess(new OnLoginListener() {
                            @Override
                            public void onSessionStatusChanged(@NonNull LoginSessionStatus loginSessionStatus, MSDKError msdkError) {
                                INTLLog.i("LoginSessionStatus=" + loginSessionStatus + ", MSDKError=" + msdkError);
                            }
                        });
                    } else {
                        mAccountManager.onBindGuestFailure();
                    }
                    break;
                case BindType.PLATFORM_BINDING:
                    mAccountManager.onBindPlatformCompleted();
                    break;
                default:
                    INTLLog.w("onBindCompleted called with invalid mBindType=" + mBindType);
                    break;
            }
            // Cleared after every case, including the warning case, so a repeated call only logs
            // the invalid-type warning.
            mBindType = BindType.UNDEFINED;
        }
    }

    /**
     * Adapts the SDK Result callback: onResult sends a success to onSuccess with the unwrapped
     * token, and sends anything else to onFailure with the error info. originalToken is the token
     * of the session being bound, and decides the guest flag in the plugin data.
     */
    private static class INTLGarenaBindListener implements Callback<LoginToken> {

        final INTLBaseParams params;
        final AccountManager accountManager;
        final LoginToken originalToken;

        public INTLGarenaBindListener(INTLBaseParams params, AccountManager accountManager, LoginToken originalToken) {
            this.params = params;
            this.accountManager = accountManager;
            this.originalToken = originalToken;
        }

        /**
         * The pending binding is completed as failed before any report. With a null error the
         * binding is still completed, but no callback is sent.
         */
        public void onFailure(final MSDKError error) {
            GarenaBind.getInstance().onBindCompleted(false);
            if (error != null) {
                INTLLog.i("[ " + params.seq_id_ + " ] getPlatformBindingToken failed : ErrorMessage = " + error.getMessage() + ", ErrorCode = " + error.getCode() + ", StackTrace = " + Arrays.toString(error.getStackTrace()));
                IT.onPluginRetCallback(101, new INTLAuthResult(params.method_id_, 9999, "garena getPlatformBindingToken Error : " + error.getMessage(), error.getCode(), error.getMessage()), params.seq_id_);
            }
        }

        @Override
        public void onResult(Result<LoginToken> result) {

            if (result.isSuccess()) {

                onSuccess(result.unwrap());
            } else {
                onFailure(result.getErrorInfo());
            }
        }

        /**
         * With a token, reports success with the new open id and access token in plugin data and
         * the sub-channel in extra_json_; a null token reports an error instead.
         */
        public void onSuccess(final LoginToken loginToken) {
            if (loginToken != null) {
                // This is a sub-channel name derived from the new token's primary platform,
                // unrelated to the BindType constants.
                String bindType = GarenaUtil.getSubChannelById(loginToken.getPrimaryPlatform());
                String garenaOpenId = loginToken.getOpenId();
                String garenaAccessToken = loginToken.getAccessToken();

                JSONObject pluginDataJO = new JSONObject();
                String seq_id = params.seq_id_;

                int requestType = params.method_id_;

                try {

                    pluginDataJO.put("garena_sns_openid", garenaOpenId);
                    pluginDataJO.put("garena_sns_token", garenaAccessToken);

                    // 登录平台 4 为游客
                    boolean isBindChannel = true;
                    // A guest origin gives is_bind_channel false plus guest_bind_version "v2",
                    // which matches the getGuestBindingTokenV2 request startBinding makes for that
                    // case. Any other origin gives true and no version key.
                    if (originalToken.getLoginPlatform() == 4) {
                        isBindChannel = false;
                    }
                    pluginDataJO.put("is_bind_channel",isBindChannel);
                    if (!isBindChannel) {
                        pluginDataJO.put("guest_bind_version","v2");
                    }

                    INTLLog.i(params.toString());
                    INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(requestType);
                    pluginResult.channel_ = "Garena";
                    pluginResult.channelid_ = 10;
                    pluginResult.ret_code_ = 0;
                    pluginResult.ret_msg_ = IT.getRetMsg(0);

                    // channel_openid_ carries the newly bound open id, not the one from
                    // originalToken.
                    pluginResult.channel_openid_ = garenaOpenId;
                    pluginResult.plugin_data_ = pluginDataJO.toString();

                    JSONObject extraJO = new JSONObject();
                    extraJO.put("subChannel", bindType);
                    pluginResult.extra_json_ = extraJO.toString();

                    INTLLog.i("[ " + seq_id + " ] pluginResult = " + pluginResult);
                    IT.onPluginRetCallback(106, pluginResult, seq_id);
                } catch (Exception e) {
                    e.printStackTrace();
                    INTLLog.e("[ " + seq_id + " ] catch exception : " + e.getMessage());

                    IT.onPluginRetCallback(101, new INTLAuthResult(requestType, 1000, 1000, "catch excption : " + e.getMessage()), seq_id);
                }
            } else {
                IT.onPluginRetCallback(101, new INTLAuthResult(params.method_id_, 3, "garena bind login token is null", 9999, "garena bind login token is null"), params.seq_id_);
            }
        }
    }

    /**
     * A null original token, or a subChannel equal to "Guest", is rejected with an error callback
     * and no request is made. Otherwise the bind type is recorded and the matching token request
     * is started. For example, a login platform of 4 with any other subChannel gives GUEST_BINDING
     * and getGuestBindingTokenV2, while platform 2 gives PLATFORM_BINDING and
     * getPlatformBindingToken.
     */
    public void startBinding(final INTLBaseParams params, LoginToken originalToken, final String subChannel) {
        if (mAccountManager == null) {
            mAccountManager = new AccountManager(INTLSDK.getActivity());
        }
        try {
            if (originalToken == null) {
                IT.onPluginRetCallback(101, new INTLAuthResult(params.method_id_, 10, "garena loginToken is null", -1, "garena loginToken is null"), params.seq_id_);
            } else if ("Guest".equals(subChannel)) {
                IT.onPluginRetCallback(101, new INTLAuthResult(params.method_id_, 11, "can`t bind channel guest", 11, "can`t bind channel guest"), params.seq_id_);
            } else {
                // 登录平台 4 为游客
                if (originalToken.getLoginPlatform() != 4) {
                    INTLLog.i("[ " + params.seq_id_ + " ] execute GGGetSessionForAppPlatformBind");
                    mBindType = BindType.PLATFORM_BINDING;
                    mAccountManager.getPlatformBindingToken(GarenaUtil.getLoginPlatformByChannel(subChannel), new INTLGarenaBindListener(params, mAccountManager, originalToken));
                } else {
                    INTLLog.i("[ " + params.seq_id_ + " ] execute GGGetSessionForBind");
                    mBindType = BindType.GUEST_BINDING;
                    mAccountManager.getGuestBindingTokenV2(GarenaUtil.getLoginPlatformByChannel(subChannel), new INTLGarenaBindListener(params,mAccountManager, originalToken));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            INTLLog.e("【" + params.seq_id_ + "】" + "error happen, exception:" + e.getMessage());
            INTLAuthResult result = new INTLAuthResult(params.method_id_, 1000, 1000, "catch excption : " + e.getMessage());
            IT.onPluginRetCallback(101, result, params.seq_id_);
        }
    }

    /**
     * Fetches the accounts bound to the current session and reports the platform type and uid of
     * the first one whose platform equals the value GarenaUtil maps subChannel to.
     */
    public void unbindGarenaSubChannel(final String seqId, final String subChannel) {

        if (mAccountManager == null) {
            mAccountManager = new AccountManager(INTLSDK.getActivity());
        }
        mAccountManager.getPlatformBindingInfo(new OnBindPlatformInfoListener() {
            @Override
            public void onSuccess(@NonNull List<BoundedAccount> list, @NonNull List<Integer> list1) {
                String secondaryPlatform = null;
                String secondaryUid = null;
                JSONObject pluginDataJO = null;

                Iterator<BoundedAccount> iterator = list.iterator();
                while (iterator.hasNext()) {
                    BoundedAccount boundedAccount = iterator.next();
                    INTLLog.d("boundedAccount.platformType=" +
                            boundedAccount.getPlatformType() + ", boundedAccount.uid=" + boundedAccount.getUid());

                    // The comparison is by integer platform type, and break keeps only the first
                    // match.
                    if (boundedAccount.getPlatformType() == GarenaUtil.getLoginPlatformByChannel(subChannel)) {
                        secondaryPlatform = String.valueOf(boundedAccount.getPlatformType());
                        secondaryUid = boundedAccount.getUid();
                        INTLLog.d("grn_secondary_platform=" + secondaryPlatform +
                                ", grn_secondary_uid=" + secondaryUid);
                        try {
                            //只取与当前子渠道匹配的绑定账号
                            pluginDataJO = new JSONObject();
                            pluginDataJO.put("grn_secondary_platform", secondaryPlatform);
                            pluginDataJO.put("grn_secondary_uid", secondaryUid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                // Success needs a match with a non-empty platform string and uid. An empty list,
                // no matching platform or an empty uid takes the not-found branch, which uses
                // third code 1404.
                if (!TextUtils.isEmpty(secondaryPlatform) && ! TextUtils.isEmpty(secondaryUid) && pluginDataJO != null) {
                    // Success goes out through the same 106 callback kind as binding, under method
                    // id 188 and the caller's seqId.
                    INTLAuthPluginResult result = new INTLAuthPluginResult(188);
                    result.channel_ = "Garena";
                    result.channelid_ = 10;

                    result.ret_code_ = 0;
                    result.ret_msg_ = IT.getRetMsg(0);
                    result.plugin_data_ = pluginDataJO.toString();

                    IT.onPluginRetCallback(106, result, seqId);
                } else {
                    INTLResult result = new INTLExtendResult(1301, 9999, "Garena", "unbindGarenaSubChannel");
                    result.third_code_ = 1404;
                    result.third_msg_ = "Bounded account not found";
                    IT.onPluginRetCallback(1301, result, seqId);
                }
            }

            @Override
            public void onFailure(@NonNull MSDKError msdkError) {
                INTLLog.i("getPlatformBindingInfo onFailure returned[MSDKError]" + msdkError);
                // SDK failures reuse the not-found result shape, but carry the SDK's own code and
                // message as the third-party fields.
                INTLResult result = new INTLExtendResult(1301, 9999, "Garena", "unbindGarenaSubChannel");
                result.third_code_ = msdkError.getCode();
                result.third_msg_ = msdkError.getMessage();
                IT.onPluginRetCallback(1301, result, seqId);
            }
        });
    }
}
