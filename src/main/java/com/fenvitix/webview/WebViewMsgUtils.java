/*
 * Routes messages from the web view process back to the SDK's plugin callback channel. handleMsg
 * reads an observer id, a method id and a sequence id from the extra JSON. It then switches on the
 * message type to build an INTLWebViewRet or INTLResult and passes it to pluginRetCallback, which
 * forwards it to IT.onPluginRetCallback. Share messages take a detour through processWebViewShare,
 * which looks up a friend-channel plugin and either forwards the request or reports a failure
 * through onJniNotify. Some branches also stop the keep-alive service after replying.
 */
package com.fenvitix.webview;

import android.app.Activity;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.webview.INTLWebViewRet;
import com.fenvitix.common.WebViewUtil;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远端通讯类
 */
public class WebViewMsgUtils {
    /**
     * A flag of 0 maps to INTLResult(0), and any other flag becomes a code-20 result carrying that
     * flag and the "desc" text. For example, {"flag":3,"desc":"x"} gives INTLResult(20, 3, "x").
     */
    private static INTLResult fromH5AuthResult(String resultString) {
        INTLResult result;
        int flag = IT.getJsonInt(resultString, "flag");
        if (flag == 0) {
            result = new INTLResult(0);
        } else {
            result = new INTLResult(20, flag, IT.getJsonString(resultString, "desc"));
        }

        return result;
    }

    /**
     * 处理webview进程中的消息
     */
    public static void handleMsg(int msg_type_, String msg_json_data_, String url, String extra_json_) {
        INTLLog.i("msgType=" + msg_type_ + ", jsonMsg=" + msg_json_data_ + ", url=" + url + ", extraJson=" + extra_json_);
        // These routing keys are read once, before the switch, so that every branch can address
        // its reply to the caller's observer and sequence.
        int obId = IT.getJsonInt(extra_json_, "INTL_KEY_OBSERVER_ID");
        int methodId = IT.getJsonInt(extra_json_, "INTL_KEY_METHOD_ID");
        String sequenceId = IT.getJsonString(extra_json_, "INTL_KEY_SEQ_ID");
        switch (msg_type_) {
            case 21:      // close webview
                INTLWebViewRet intlWebViewRet = new INTLWebViewRet();
                intlWebViewRet.msg_type_ = 100;
                intlWebViewRet.ret_code_ = 0;
                intlWebViewRet.ret_msg_ = "close webview";
                // A method id of -1 falls back to 301, and any other id is passed through
                // unchanged, so for example 305 stays 305.
                intlWebViewRet.method_id_ = (methodId == -1 ? 301 : methodId);
                intlWebViewRet.extra_json_ = extra_json_;
                pluginRetCallback(obId, intlWebViewRet, sequenceId);
                // The keep-alive service is stopped only after the close reply has been
                // dispatched.
                WebViewUtil.stopKeepAliveService();
                return;
            case 24: {
                // Unlike the close case, this branch ignores the caller's method id and always
                // reports 301, with code 1501 and the raw JSON as the message.
                INTLWebViewRet ipcResult = new INTLWebViewRet();
                ipcResult.msg_type_ = 109;
                ipcResult.ret_code_ = 1501;
                ipcResult.ret_msg_ = msg_json_data_;
                ipcResult.method_id_ = 301;
                pluginRetCallback(obId, ipcResult, sequenceId);
                WebViewUtil.stopKeepAliveService();
                return;
            }
            case 102:      // h5 share
            case 103:      // h5 share
                processWebViewShare(sequenceId, msg_type_, msg_json_data_);
                return;
            case 111:
            case 113:
                INTLWebViewRet result = new INTLWebViewRet();
                result.msg_type_ = msg_type_;
                result.msg_json_data_ = msg_json_data_;
                result.method_id_ = methodId == -1 ? 303 : methodId;
                result.extra_json_ = extra_json_;
                // A callback is sent whether or not the URL is whitelisted, so the page always
                // gets an answer: 0 when permitted and 19 when refused.
                if (IT.isWhitelistedUrl(url)) {
                    result.ret_code_ = 0;
                    result.ret_msg_ = "js send result";
                } else {
                    result.ret_code_ = 19;
                    result.ret_msg_ = "url not permitted to access INTL";
                }
                pluginRetCallback(obId, result, sequenceId);
                break;
            case 108: {
                INTLLog.i("CREDITCARD_CHECKOUT notify:" + msg_json_data_);
                try {
                    // If the JSON is malformed or has no boolean "Status", the exception is
                    // printed and no callback is sent. Otherwise true maps to 0 and false to -1.
                    // The result goes to fixed observer 902 under a freshly created sequence id
                    // instead of the incoming one.
                    JSONObject object = new JSONObject(msg_json_data_);
                    boolean status = object.getBoolean("Status");
                    int retCode;
                    if (status) {
                        retCode = 0;
                    } else {
                        retCode = -1;
                    }
                    pluginRetCallback(902, new INTLResult(909, retCode), IT.createSequenceId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 106: {
                INTLLog.i("RealName notify:" + msg_json_data_);
                // The reply goes to fixed observer 103, but it keeps the incoming sequence id.
                INTLResult result1 = fromH5AuthResult(msg_json_data_);
                pluginRetCallback(103, result1, sequenceId);
                break;
            }

            case 116: {
                INTLLog.i("real name verify notify:" + msg_json_data_);
                // The raw JSON travels as ret_msg_ to fixed observer 903 under a fresh sequence
                // id. The 117 branch below follows the same pattern, using 925 and observer 905.
                INTLResult resultRealName = new INTLResult(916, 0);
                resultRealName.ret_msg_ = msg_json_data_;
                pluginRetCallback(903, resultRealName, IT.createSequenceId());
                break;
            }

            case 117: {
                INTLLog.i("adult verify notify:" + msg_json_data_);
                INTLResult resultAdult = new INTLResult(925, 0);
                resultAdult.ret_msg_ = msg_json_data_;
                pluginRetCallback(905, resultAdult, IT.createSequenceId());
                break;
            }

            case 114: {
                // The whole message data is passed as the package query. The boolean answer is
                // returned as the string "true" or "false" in ret_msg_.
                boolean isAppInstall = IT.isAppInstalledNative(msg_json_data_);
                INTLWebViewRet result2 = new INTLWebViewRet();
                result2.msg_type_ = 114;
                result2.msg_json_data_ = msg_json_data_;
                result2.ret_code_ = 0;
                result2.ret_msg_ = String.valueOf(isAppInstall);
                result2.method_id_ = 306;
                pluginRetCallback(obId, result2, sequenceId);
                WebViewUtil.stopKeepAliveService();
                break;
            }

            case 121: {
                INTLWebViewRet result3 = new INTLWebViewRet();
                result3.msg_type_ = 121;
                result3.msg_json_data_ = msg_json_data_;
                result3.ret_code_ = 0;
                result3.ret_msg_ = "js call captcha result";
                // This branch honours the caller's method id with a fallback of 303, whereas case
                // 101 below always uses 303.
                result3.method_id_ = (methodId == -1 ? 303 : methodId);
                pluginRetCallback(obId, result3, sequenceId);
                break;
            }

            case 101: {
                INTLWebViewRet result3 = new INTLWebViewRet();
                result3.msg_type_ = 101;
                result3.msg_json_data_ = msg_json_data_;
                result3.ret_code_ = 0;
                result3.ret_msg_ = "js call webview nativie";
                result3.method_id_ = 303;
                pluginRetCallback(obId, result3, sequenceId);
                break;
            }

            // Unknown message types produce no callback at all.
            default:
                break;
        }
    }

    /**
     * When a toast is requested, only the toast is shown, chosen by ret_code_, and no callback is
     * sent. Otherwise the method id is set to 304 and the result is sent to observer 301. If there
     * is no activity, the toast is skipped and only an error is logged.
     */
    private static void onJniNotify(String seqId, boolean isToastShow, INTLWebViewRet webViewRet) {
        if (isToastShow) {
            final Activity activity = INTLSDK.getActivity();
            if (activity != null) {
                // Toasts have to be shown on the UI thread, so the work is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.showToast(activity.getApplicationContext(), webViewRet.ret_code_);
                    }
                });
            } else {
                INTLLog.e("INTLSDK.getActivity() return null");
            }
        } else {
            INTLLog.i("WebViewIPCActivity onJniResult:" + webViewRet.toString());
            webViewRet.method_id_ = 304;
            pluginRetCallback(301, webViewRet, seqId);
        }
    }

    /**
     * Any Throwable from the callback is caught and printed, so a failing receiver cannot break
     * the message switch.
     */
    private static void pluginRetCallback(int obId, INTLResult result, String sequenceId) {
        try {
            IT.onPluginRetCallback(obId, result, sequenceId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private static void processWebViewShare(String seqId, int msgType, String jsonData) {
        String channel = IT.getJsonString(jsonData, "channel");
        boolean isToastShow = IT.getJsonBoolean(jsonData, "isToastShow");
        int fromKey = IT.getJsonInt(jsonData, "from_key");
        String desc = IT.getJsonString(jsonData, "desc");

        // The channel name is spliced into a class name, e.g. channel "X" gives
        // "com.fenvitix.friend.XFriend".
        String shareFriendChannelClass = "com.fenvitix.friend." + channel + "Friend";
        INTLLog.i("packageName:" + shareFriendChannelClass);
        // A null result means no plugin for that channel class is available. The caller is then
        // notified with code 15.
        FriendInterface friendInterface = (FriendInterface) INTLModules.getInstance().getChannelInstance(FriendInterface.class, shareFriendChannelClass, seqId, false);
        if (friendInterface == null) {
            INTLLog.e("no plugin (" + shareFriendChannelClass + ")"
                    + " include!");
            onJniNotify(seqId, isToastShow,
                    new INTLWebViewRet(15));
            return;
        }

        try {
            // Builds the outgoing extra JSON from the parsed request and adds channel, fromType,
            // shareType (the 102 or 103 message type) and description. It is sent to observer 305.
            // A parse failure instead notifies the caller with code 11.
            INTLFriendReqInfo reqInfo = new INTLFriendReqInfo(jsonData);
            String extraJson = reqInfo.toJSONString();
            JSONObject extraObject = new JSONObject(extraJson);
            extraObject.put("channel", channel);
            extraObject.put("fromType", fromKey);
            extraObject.put("shareType", msgType);
            extraObject.put("description", desc);
            INTLWebViewRet result = new INTLWebViewRet();
            result.extra_json_ = extraObject.toString();
            pluginRetCallback(305, result, seqId);
        } catch (JSONException e) {
            INTLLog.e("parse INTLFriendReqInfo with json(" + jsonData + ")"
                    + " error!");
            onJniNotify(seqId, isToastShow,
                    new INTLWebViewRet(11));
        }
    }
}
