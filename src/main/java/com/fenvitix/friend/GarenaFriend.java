/*
 * Routes friend requests to a share SDK: share() picks a handler by content type (text or link,
 * image, video), sendMessage() picks one by the subChannel value in extra_json_, and queryFriends
 * always answers as unsupported. Each handler maps subChannel to a login platform number through
 * GarenaUtil, checks paths, links and app installation, builds the platform-specific content
 * object and hands it to the one ShareManager created in the constructor. Early validation
 * failures and SDK callbacks both end in IT.onPluginRetCallback with the caller's observer ID and
 * sequence ID. INTLGarenaFriendCallback turns the SDK's Result into an INTLResult.
 */
package com.fenvitix.friend;

import android.graphics.Bitmap;

import com.ixtefen.sdk.android.Callback;
import com.ixtefen.sdk.android.MSDK;
import com.ixtefen.sdk.android.Result;
import com.ixtefen.sdk.android.login.AccountManager;
import com.ixtefen.sdk.android.model.CommonError;
import com.ixtefen.sdk.android.model.MSDKError;
import com.ixtefen.sdk.android.share.ShareManager;
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareImageContent;
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareReelsContent;
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareStoryContent;
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareVideoContent;
import com.ixtefen.sdk.android.share.instagram.model.InstagramShareStoryContent;
import com.ixtefen.sdk.android.share.model.GameRequestParams;
import com.ixtefen.sdk.android.share.model.ShareImageFileContent;
import com.ixtefen.sdk.android.share.model.ShareTextContent;
import com.ixtefen.sdk.android.share.model.ShareVideoFileContent;
import com.ixtefen.sdk.android.share.model.SystemShareTextContent;
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareImageContent;
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareTextContent;
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareVideoContent;
import com.ixtefen.sdk.android.share.whatsapp.model.WhatsAppShareImageContent;
import com.ixtefen.sdk.android.share.whatsapp.model.WhatsAppShareVideoContent;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.common.GarenaUtil;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state; each request carries its own sequence ID, observer ID and method ID
 * into the callback object it creates.
 */
public class GarenaFriend implements FriendInterface {
    /**
     * One ShareManager, bound to the activity that INTLSDK.getActivity() returned at construction,
     * serves every share, send and invite call in this class.
     */
    private final ShareManager shareManager;

    /**
     * Key in extra_json_ read as a boolean; when true, Instagram image and video shares and
     * Facebook video shares switch to story content.
     */
    private final String SHARE_TO_STORIES = "share_to_stories";
    /**
     * Key read only for Facebook video shares, and only after the stories flag, so stories wins
     * when both are true.
     */
    private final String SHARE_TO_REELS = "share_to_reels";

    /**
     * Runs GarenaUtil.initialize with the given channel, then builds the ShareManager; both happen
     * once per instance.
     */
    public GarenaFriend(String channel) {
        INTLLog.i("[ " + channel + "]  Garena Friend initialize start ");
        GarenaUtil.initialize(channel);
        shareManager = new ShareManager(INTLSDK.getActivity());
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int type) {
        // Returns false for every type, whatever the params.
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo self) {
        return false;
    }

    @Override
    public void queryFriends(INTLBaseParams baseParams, int isSenderFriend, int requestType, boolean isOffset) {
        // Friend lists are not offered: the result always carries return code 7 with its message
        // and method ID 203 and goes to observer 202; only seq_id_ is read from the arguments.
        INTLLog.e("[ " + baseParams.seq_id_ + " ] not support queryFriends");
        INTLFriendResult rst = null;
        // If building the JSONObject-backed result throws JSONException, rst stays null and null
        // is what gets passed to the callback below.
        try {
            rst = new INTLFriendResult(new JSONObject());
            rst.ret_code_ = 7;
            rst.ret_msg_ = IT.getRetMsg(7);
            rst.method_id_ = 203;
        } catch (JSONException ex) {
            INTLLog.e("[ " + baseParams.seq_id_ +  " ] queryFriends json exception");
        }
        IT.onPluginRetCallback(202, rst, baseParams.seq_id_);
    }

    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[ " + baseParams.seq_id_ + " ] with args reqInfo = " + reqInfo.toString()
                + " observerId:");
        // Facebook, GameFriends and Line handlers all tag their results with method ID 202 and
        // send them to observer 201. Failures detected in this method itself use the request's own
        // method_id_ instead.
        String subChannel = IT.getJsonString(reqInfo.extra_json_, "subChannel");
        // A missing or empty subChannel stops here with code 11, before any platform work.
        if (EmptyUtils.isEmpty(subChannel)) {
            String errMsg = "need to assign subChannel in reqInfo.extraJson";
            INTLLog.e("[ " + baseParams.seq_id_ + " ] " + errMsg);
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_,
                    11, 11, errMsg), baseParams.seq_id_);
            return;
        }

        try {
            // Switching on a String is case-sensitive, so a subChannel of "facebook" falls to the
            // default branch and gets code 7.
            switch (subChannel) {
                case "Facebook":
                    sendToFacebook(reqInfo, baseParams.seq_id_, 201);
                    break;
                case "Line":
                    shareOrSendToLine(reqInfo, baseParams.seq_id_, 201, 202);
                    break;
                case "GameFriends":
                    sendToGameFriend(reqInfo, baseParams.seq_id_, 201);
                    break;
                default:
                    INTLLog.e("[ " + baseParams.seq_id_ + " ] not support sendMessage type : " + subChannel);
                    IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 7,
                            7, "not support sendMessage type : " + subChannel), baseParams.seq_id_);
                    break;
            }
        } catch (Exception e) {
            String errMsg = "sendMessage error, message: " + e.getMessage();
            INTLLog.e("[ " + baseParams.seq_id_ + " ] " + errMsg);
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_,
                    3, -1,
                    e.getMessage()), baseParams.seq_id_);
        }
    }

    @Override
    public void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[ " + baseParams.seq_id_ + " ] with args reqInfo = " + reqInfo.toString() + " observerId:" + 201);
        // Unlike sendMessage, the results built here and in the share handlers use the fixed
        // method ID 201.
        String subChannel = IT.getJsonString(reqInfo.extra_json_, "subChannel");
        // An empty subChannel is rejected up front with code 11, so every handler below can assume
        // a non-empty name.
        if (EmptyUtils.isEmpty(subChannel)) {
            String errMsg = "need to assign subChannel in reqInfo.extraJson";
            INTLLog.e("[ " + baseParams.seq_id_ + " ] " + errMsg);
            IT.onPluginRetCallback(201, new INTLResult(201,
                    11, 11, errMsg), baseParams.seq_id_);
            return;
        }

        try {
            switch (reqInfo.type_) {
                // 10000 and 10001 share a handler, which tells them apart by checking for 10001.
                case 10000:
                case 10001:
                    shareTextOrLink(reqInfo, subChannel, baseParams.seq_id_, 201);
                    break;
                case 10002:
                    shareImage(reqInfo, subChannel, baseParams.seq_id_, 201);
                    break;
                case 10004:
                    shareVideo(reqInfo, subChannel, baseParams.seq_id_, 201);
                    break;
                // Other types are refused with code 7. This includes 10003, which sendMessage
                // accepts for Facebook.
                default:
                    IT.onPluginRetCallback(201, new INTLResult(201, 7,
                            7, "not support share type : " + reqInfo.type_), baseParams.seq_id_);
                    break;
            }
        } catch (Exception e) {
            String errMsg = "share error, message: " + e.getMessage();
            INTLLog.e("[ " + baseParams.seq_id_ + " ] " + errMsg);
            IT.onPluginRetCallback(201, new INTLResult(201,
                    3, -1,
                    e.getMessage()), baseParams.seq_id_);
        }
    }

    private boolean isCurrentLoginPlatform(int targetPlatform) {
        return AccountManager.getLastLoginRecord() != null &&
                AccountManager.getLastLoginRecord().getLoginPlatform() == targetPlatform;
    }

    // Only Line (6), WhatsApp (-3) and Instagram (-5) are checked for an installed app
    private boolean isPlatformInstalled(int loginPlatform, String subChannel, String seqID, int observerID) {
        // Reports the failure itself (code 15, method ID 201) and returns false, so callers only
        // need to return. Any other platform number passes as installed without a check.
        if ((loginPlatform == 6 || loginPlatform == -3 || loginPlatform == -5)
           && !MSDK.isPlatformAppInstalled(loginPlatform)) {
            INTLLog.e("[ " + seqID + " ] " + subChannel + " app is not installed");
            IT.onPluginRetCallback(observerID, new INTLResult(201,
                    15, 15,
                    subChannel + " app is not installed"), seqID);
            return false;
        }
        return true;
    }

    /**
     * Shared refusal for a subChannel and type pair, with code 7 and method ID 201. For example,
     * subChannel X with type 10004 gives the message "not support share type to X: 10004".
     */
    private void notifyNotSupportChannel(String seqID, int observerID, String subChannel, int reqInfoType) {
        String errMsg = "not support share type to " + subChannel + ": " + reqInfoType;
        INTLLog.e("[ " + seqID + " ] " + errMsg);
        IT.onPluginRetCallback(observerID, new INTLResult(201, 7,
                7, errMsg), seqID);
    }

    /**
     * Null or empty link and hashtag become empty strings. The text is passed through unchanged,
     * so a null description stays null.
     */
    private ShareTextContent buildTextContent(String text, String link, String hashtag) {
        return new ShareTextContent.Builder().
                content(text).
                link(EmptyUtils.isEmpty(link) ? "" : link).
                hashtags(EmptyUtils.isEmpty(hashtag) ? "" : hashtag).
                build();
    }

    private void shareTextOrLink(INTLFriendReqInfo reqInfo, String subChannel, String seqID, int observerID) {
        int loginPlatform = GarenaUtil.getLoginPlatformByChannel(subChannel);
        // A platform of 0 from GarenaUtil.getLoginPlatformByChannel is treated as an unknown
        // subChannel and refused with code 7.
        if (loginPlatform == 0) {
            notifyNotSupportChannel(seqID, observerID, subChannel, reqInfo.type_);
            return;
        }

        // Only type 10001 needs a well-formed link. For 10000 the link is replaced by an empty
        // string even if reqInfo.link_ is set, so it never reaches any platform.
        boolean isLinkShare = reqInfo.type_ == 10001;
        if (isLinkShare && !GarenaUtil.isLinkFormCorrect(reqInfo.link_)) {
            String errMsg = "link must start with http or https and not empty.";
            INTLLog.e("[ " + seqID + " ] " + errMsg);
            IT.onPluginRetCallback(observerID, new INTLResult(201, 11,
                    11, errMsg), seqID);
            return;
        }
        String link = isLinkShare ? reqInfo.link_ : "";

        // Twitter and system share get one flat string: the description, then the link, then the
        // hashtag, each on its own line and each left out when empty. With description D, link L
        // and hashtag H this gives D\nL\nH; with no link it gives D\nH.
        String extraParams = IT.getJsonString(reqInfo.extra_json_, "hashtag");
        String contentWithLink = EmptyUtils.isEmpty(link) ? reqInfo.description_ : reqInfo.description_ + "\n" + link;
        String contentWithLinkAndHashtag = contentWithLink + (EmptyUtils.isEmpty(extraParams) ? "" : "\n" + extraParams);

        // Twitter
        if (loginPlatform == 11) {
            // Twitter gets the flat text with editing enabled and empty link and hashtag fields.
            // It returns before the install check.
            TwitterShareTextContent twitterTextContent = new TwitterShareTextContent.Builder()
                    .text(buildTextContent(contentWithLinkAndHashtag, "", ""))
                    .enableEditText(true)
                    .build();
            shareManager.share(11, twitterTextContent, new INTLGarenaFriendCallback(observerID, seqID, 201));
            return;
        }

        // System share
        if (loginPlatform == -1) {
            // System share uses the same flat text, with title_ (or an empty string) as the
            // preview title.
            String subject = EmptyUtils.isEmpty(reqInfo.title_) ? "" : reqInfo.title_;
            SystemShareTextContent content = new SystemShareTextContent.Builder()
                    .setContent(contentWithLinkAndHashtag)
                    .previewTitle(subject)
                    .build();
            shareManager.share(-1, content, new INTLGarenaFriendCallback(observerID, seqID, 201));
            return;
        }

        // Remaining platforms get an install check, which takes effect only for Line, WhatsApp and
        // Instagram. They then receive link and hashtag as separate fields instead of folded into
        // the text.
        if (!isPlatformInstalled(loginPlatform, subChannel, seqID, observerID)) {
            return;
        }

        shareManager.share(loginPlatform, buildTextContent(reqInfo.description_, link, extraParams),
                new INTLGarenaFriendCallback(observerID, seqID, 201));
    }

    private void shareImage(INTLFriendReqInfo reqInfo, String subChannel, String seqID, int observerID) {
        INTLLog.i("[" + seqID + "] shareImage with subChannel : " + subChannel + ", reqInfo : " + reqInfo.toString());
        // Checks run in a fixed order: unknown channel, then empty image_path_, then installation.
        // A request with both no image and no app is therefore reported with code 11, not 15.
        int loginPlatform = GarenaUtil.getLoginPlatformByChannel(subChannel);
        if (loginPlatform == 0) {
            notifyNotSupportChannel(seqID, observerID, subChannel, reqInfo.type_);
            return;
        }

        if (EmptyUtils.isEmpty(reqInfo.image_path_)) {
            String errMsg = "reqInfo.imagePath is empty";
            INTLLog.e("[ " + seqID + " ] " + errMsg);
            IT.onPluginRetCallback(observerID, new INTLResult(201,
                    11, 11,
                    errMsg), seqID);
            return;
        }

        if (!isPlatformInstalled(loginPlatform, subChannel, seqID, observerID)) {
            return;
        }

        // The hashtag may be null. The Facebook branch turns null into an empty string, and
        // buildTextContent does the same for WhatsApp.
        String hashtag = IT.getJsonString(reqInfo.extra_json_, "hashtag");
        boolean isLine = loginPlatform == 6;

        // Line has its own handler. It re-checks installation and, for type 10002, re-checks the
        // image path before loading it as a bitmap.
        if (isLine) {
            shareOrSendToLine(reqInfo, seqID, observerID, 201);
            return;
        }

        boolean isTwitter = loginPlatform == 11;

        if (isTwitter) {
            // Builds the same flat text as shareTextOrLink, but appends reqInfo.link_ whenever it
            // is non-empty, whatever the type, and attaches the image file alongside the text.
            String contentWithLink = EmptyUtils.isEmpty(reqInfo.link_) ? reqInfo.description_ : reqInfo.description_ + "\n" + reqInfo.link_;
            String contentWithLinkAndHashtag = contentWithLink + (EmptyUtils.isEmpty(hashtag) ? "" : "\n" + hashtag);

            TwitterShareTextContent twitterTextContent = new TwitterShareTextContent.Builder()
                    .text(buildTextContent(contentWithLinkAndHashtag, "", ""))
                    .enableEditText(true)
                    .build();

            TwitterShareImageContent content = new TwitterShareImageContent.Builder()
                    .text(twitterTextContent)
                    .image(new ShareImageFileContent(reqInfo.image_path_))
                    .build();
            shareManager.share(loginPlatform, content, new INTLGarenaFriendCallback(observerID, seqID, 201));
            return;
        }

        boolean isFacebook = loginPlatform == 3;
        // Facebook image posts carry only the image and the hashtag; description_ and link_ are
        // not sent.
        if (isFacebook) {
            FacebookShareImageContent content = new FacebookShareImageContent.Builder()
                    .images(new ShareImageFileContent(reqInfo.image_path_))
                    .hashtag(hashtag == null ? "" : hashtag)
                    .build();
            shareManager.share(loginPlatform, content, new INTLGarenaFriendCallback(observerID, seqID, 201));
            return;
        }

        // WhatsApp
        if (loginPlatform == -3) {
            // WhatsApp receives the image plus text, with link and hashtag kept as separate fields
            // built from description_ and the raw link_.
            WhatsAppShareImageContent content = new WhatsAppShareImageContent.Builder()
                    .image(new ShareImageFileContent(reqInfo.image_path_))
                    .text(buildTextContent(reqInfo.description_, reqInfo.link_, hashtag))
                    .build();
            shareManager.share(loginPlatform, content, new INTLGarenaFriendCallback(observerID, seqID, 201));
            return;
        }

        // Only Instagram (-5) and system share (-1) remain supported
        if (loginPlatform != -5 && loginPlatform != -1) {
            notifyNotSupportChannel(seqID, observerID, subChannel, reqInfo.type_);
            return;
        }

        // Instagram with share_to_stories set gets the image as a story background. Instagram
        // without the flag, and system share, both get the bare image file.
        ShareImageFileContent imageFileContent = new ShareImageFileContent(reqInfo.image_path_);
        if (loginPlatform == -5 && IT.getJsonBoolean(reqInfo.extra_json_, SHARE_TO_STORIES)) {
            InstagramShareStoryContent content = new InstagramShareStoryContent.Builder()
                    .backgroundImage(imageFileContent)
                    .build();
            shareManager.share(loginPlatform, content, new INTLGarenaFriendCallback(observerID, seqID, 201));
        } else {
            shareManager.share(loginPlatform, imageFileContent, new INTLGarenaFriendCallback(observerID, seqID, 201));
        }
    }

    private void shareVideo(INTLFriendReqInfo reqInfo, String subChannel, String seqID, int observerID) {
        INTLLog.i("[" + seqID + "] shareVideo with subChannel : " + subChannel + ", reqInfo : " + reqInfo.toString());
        // Follows the same order as shareImage but checks media_path_. image_path_ is read only as
        // a sticker for Facebook and Instagram stories.
        int loginPlatform = GarenaUtil.getLoginPlatformByChannel(subChannel);
        if (loginPlatform == 0) {
            notifyNotSupportChannel(seqID, observerID, subChannel, reqInfo.type_);
            return;
        }

        if (EmptyUtils.isEmpty(reqInfo.media_path_)) {
            String errMsg = "media_path_ is empty";
            INTLLog.e("[ " + seqID + " ] reqInfo.media_path_ is empty");
            IT.onPluginRetCallback(observerID, new INTLResult(201, 11,
                    11, errMsg), seqID);
            return;
        }

        if (!isPlatformInstalled(loginPlatform, subChannel, seqID, observerID)) {
            return;
        }

        // Same hashtag handling as shareImage.
        String hashtag = IT.getJsonString(reqInfo.extra_json_, "hashtag");
        boolean isLine = loginPlatform == 6;

        if (isLine) {
            shareOrSendToLine(reqInfo, seqID, observerID, 201);
            return;
        }

        boolean isTwitter = loginPlatform == 11;

        if (isTwitter) {
            String contentWithLink = EmptyUtils.isEmpty(reqInfo.link_) ? reqInfo.description_ : reqInfo.description_ + "\n" + reqInfo.link_;
            String contentWithLinkAndHashtag = contentWithLink + (EmptyUtils.isEmpty(hashtag) ? "" : "\n" + hashtag);

            TwitterShareTextContent twitterTextContent = new TwitterShareTextContent.Builder()
                    .text(buildTextContent(contentWithLinkAndHashtag, "", ""))
                    .enableEditText(true)
                    .build();

            TwitterShareVideoContent content = new TwitterShareVideoContent.Builder()
                    .text(twitterTextContent)
                    .video(new ShareVideoFileContent(reqInfo.media_path_))
                    .build();
            shareManager.share(loginPlatform, content, new INTLGarenaFriendCallback(observerID, seqID, 201));
            return;
        }

        // WhatsApp share video.
        if (loginPlatform == -3) {
            // WhatsApp receives the video file plus text with separate link and hashtag fields.
            WhatsAppShareVideoContent content = new WhatsAppShareVideoContent.Builder()
                    .video(new ShareVideoFileContent(reqInfo.media_path_))
                    .text(buildTextContent(reqInfo.description_, reqInfo.link_, hashtag))
                    .build();
            shareManager.share(loginPlatform, content, new INTLGarenaFriendCallback(observerID, seqID, 201));
            return;
        }

        boolean isFacebook = loginPlatform == 3;
        if (isFacebook) {
            // The stories flag is tested first, so it wins when both flags are set. Reels also
            // needs the Facebook app installed; otherwise the request falls through to a regular
            // video post with the hashtag.
            if (IT.getJsonBoolean(reqInfo.extra_json_, SHARE_TO_STORIES)) {
                FacebookShareStoryContent content = new FacebookShareStoryContent.Builder()
                        .sticker(new ShareImageFileContent(reqInfo.image_path_))
                        .backgroundVideo(new ShareVideoFileContent(reqInfo.media_path_))
                        .build();
                shareManager.share(loginPlatform, content, new INTLGarenaFriendCallback(observerID, seqID, 201));
                return;
            }

            if (IT.getJsonBoolean(reqInfo.extra_json_, SHARE_TO_REELS) && MSDK.isPlatformAppInstalled(loginPlatform)) {
                FacebookShareReelsContent content = new FacebookShareReelsContent.Builder()
                        .sticker(new ShareImageFileContent(reqInfo.image_path_))
                        .video(new ShareVideoFileContent(reqInfo.media_path_))
                        .build();
                shareManager.share(3, content, new INTLGarenaFriendCallback(observerID, seqID, 201));
                return;
            }

            FacebookShareVideoContent content = new FacebookShareVideoContent.Builder()
                    .video(new ShareVideoFileContent(reqInfo.media_path_))
                    .hashtag(hashtag == null ? "" : hashtag)
                    .build();
            shareManager.share(loginPlatform, content, new INTLGarenaFriendCallback(observerID, seqID, 201));
            return;
        }

        // Only Instagram (-5) and system share (-1) remain supported
        if (loginPlatform != -5 && loginPlatform != -1) {
            notifyNotSupportChannel(seqID, observerID, subChannel, reqInfo.type_);
            return;
        }

        ShareVideoFileContent videoContent = new ShareVideoFileContent(reqInfo.media_path_);
        // Instagram stories put the video in the background with image_path_ as the sticker. Other
        // Instagram videos and system-share videos are sent as the bare file.
        if (loginPlatform == -5 && IT.getJsonBoolean(reqInfo.extra_json_, SHARE_TO_STORIES)) {
            ShareImageFileContent imageContent = new ShareImageFileContent(reqInfo.image_path_);
            InstagramShareStoryContent content = new InstagramShareStoryContent.Builder()
                    .backgroundVideo(videoContent)
                    .sticker(imageContent)
                    .build();
            shareManager.share(loginPlatform, content, new INTLGarenaFriendCallback(observerID, seqID, 201));
        } else {
            shareManager.share(loginPlatform, videoContent, new INTLGarenaFriendCallback(observerID, seqID, 201));
        }
    }

    private void shareOrSendToLine(INTLFriendReqInfo reqInfo, String seqID, int observerID, int methodID) {
        // Serves share (methodID 201) and sendMessage (methodID 202). methodID only tags results,
        // while observerID decides where they go. Installation is checked first, so every type,
        // unsupported ones included, reports code 15 when Line is absent.
        if (!MSDK.isPlatformAppInstalled(6)) {
            String errMsg = "Line app is not installed";
            INTLLog.e("[ " + seqID + " ] " + errMsg);
            IT.onPluginRetCallback(observerID, new INTLResult(methodID,
                    15, 15,
                    errMsg), seqID);
            return;
        }

        switch (reqInfo.type_) {
            case 10001:
                // Link sends must pass GarenaUtil.isLinkFormCorrect. The content carries
                // description and link but no hashtag.
                if (!GarenaUtil.isLinkFormCorrect(reqInfo.link_)) {
                    String errMsg = "info.link must start with http or https";
                    INTLLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerID, new INTLResult(methodID, 11,
                            11, errMsg), seqID);
                    return;
                }
                ShareTextContent content = new ShareTextContent.Builder().
                        content(reqInfo.description_).
                        link(reqInfo.link_).
                        build();
                shareManager.share(6, content, new INTLGarenaFriendCallback(observerID, seqID, methodID));
                break;
            case 10002:
                if (EmptyUtils.isEmpty(reqInfo.image_path_)) {
                    String errMsg = "reqInfo.imagePath is empty";
                    INTLLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerID, new INTLResult(methodID, 11,
                            11, errMsg), seqID);
                    return;
                }

                // The image is not shared from image_path_ directly. IT.queryBitmap is called with
                // that path, and the bitmap it returns is re-encoded to a new PNG file whose path
                // is what Line receives.
                IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>(seqID) {
                    @Override
                    public void onNotify(HashMap<String, Bitmap> bitmaps) {
                        // The map must hold a non-null bitmap under the exact image_path_ key. An
                        // empty map and a missing entry both end with code 11 and third code -1.
                        if (EmptyUtils.isEmpty(bitmaps) || bitmaps.get(reqInfo.image_path_) == null) {
                            String errMsg = "failed to deal image";
                            INTLLog.e("[ " + seqID + " ] " + "failed to deal image:" + reqInfo.image_path_);
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 11,
                                    -1, errMsg), seqID);
                            return;
                        }
                        FileOutputStream out = null;
                        try {
                            Bitmap bitmap = bitmaps.get(reqInfo.image_path_);
                            // A null directory from IT.getStoragePath under the name
                            // "garena-line-share" stops the share with code 3.
                            File cachePath = IT.getStoragePath(INTLSDK.getActivity(), "garena-line-share");
                            if (cachePath == null) {
                                String errMsg = "failed to save image";
                                INTLLog.e("[ " + seqID + " ] " + errMsg + " : " + reqInfo.image_path_);
                                IT.onPluginRetCallback(observerID, new INTLResult(methodID, 3,
                                        -1, errMsg), seqID);
                                return;
                            }
                            // Each call writes a new file named after System.currentTimeMillis()
                            // with a .png suffix.
                            File sendFile = new File(cachePath, System.currentTimeMillis() + ".png");
                            out = new FileOutputStream(sendFile);
                            // A false return from compress is reported as code 3. The stream is
                            // still closed in the finally block, which also runs on the early
                            // returns above.
                            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                                String errMsg = "save bitmap fail";
                                INTLLog.e("[ " + seqID + " ] " + errMsg);
                                IT.onPluginRetCallback(observerID, new INTLResult(methodID, 3,
                                        -1, errMsg), seqID);
                                return;
                            }
                            ShareImageFileContent imageFileContent = new ShareImageFileContent(sendFile.getAbsolutePath());
                            shareManager.share(6, imageFileContent, new INTLGarenaFriendCallback(observerID, seqID, methodID));
                            // This log follows the hand-off to ShareManager, not the SDK's result.
                            // That result arrives later through INTLGarenaFriendCallback.
                            INTLLog.i("[ " + seqID + " ] Garena Line send with image success");
                        } catch (Exception e) {
                            String errMsg = "compress bitmap fail";
                            INTLLog.e("[ " + seqID + " ] " + errMsg + " : " + e.getMessage());
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 3,
                                    -1, errMsg), seqID);
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception e) {
                                    INTLLog.e("[ " + seqID + " ] " + "close output stream error : " + e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onResult(INTLResult result) {
                        INTLLog.i("[ " + seqID + " ] " + "queryBitmap onResult : " + result.toString());
                        // Results from queryBitmap itself are forwarded after method_id_ is
                        // overwritten with methodID, so the caller sees 201 or 202 as on the other
                        // paths.
                        result.method_id_ = methodID;
                        IT.onPluginRetCallback(observerID, result, seqID);
                    }
                }, reqInfo.image_path_);
                break;
            case 10004:
                // Video goes to Line as a file path with no text; only the emptiness of
                // media_path_ is checked.
                if (EmptyUtils.isEmpty(reqInfo.media_path_)) {
                    String errMsg = "reqInfo.media_path_ is empty";
                    INTLLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerID, new INTLResult(methodID, 11,
                            11, errMsg), seqID);
                    return;
                }
                ShareVideoFileContent videoFileContent = new ShareVideoFileContent(reqInfo.media_path_);
                shareManager.share(6, videoFileContent, new INTLGarenaFriendCallback(observerID, seqID, methodID));
                break;
            default:
                // Types other than 10001, 10002 and 10004 are refused with code 7, but only after
                // the install check has passed.
                String errMsg = "not support send or share type to Line: " + reqInfo.type_;
                INTLLog.e("[ " + seqID + " ] " + errMsg);
                IT.onPluginRetCallback(observerID, new INTLResult(methodID, 7,
                        7, errMsg), seqID);
                break;
        }
    }

    private void sendToFacebook(INTLFriendReqInfo reqInfo, String seqID, int observerID) {
        // All results here use method ID 202. Link and image sends need FB Messenger installed,
        // checked through GarenaUtil.checkFBMessengerInstalled before anything else; type 10003
        // skips that check.
        switch (reqInfo.type_) {
            case 10001:
                if (!GarenaUtil.checkFBMessengerInstalled()) {
                    String errMsg = "FB Messenger app is not installed";
                    INTLLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerID, new INTLResult(202,
                            15, 15,
                            errMsg), seqID);
                    return;
                }

                // The link must pass the same format check as in share. The text content carries
                // description and link only.
                if (!GarenaUtil.isLinkFormCorrect(reqInfo.link_)) {
                    String errMsg = "info.link must start with http or https";
                    INTLLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerID, new INTLResult(202,
                            11, 11, errMsg), seqID);
                    return;
                }

                ShareTextContent shareTextContent = new ShareTextContent.Builder().
                        content(reqInfo.description_).
                        link(reqInfo.link_).
                        build();
                shareManager.share(3, shareTextContent,
                        new INTLGarenaFriendCallback(observerID, seqID, 202));
                break;
            case 10002:
                if (!GarenaUtil.checkFBMessengerInstalled()) {
                    String errMsg = "FB Messenger app is not installed";
                    INTLLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerID, new INTLResult(202,
                            15, 15,
                            errMsg), seqID);
                    return;
                }

                ShareImageFileContent imageFileContent = new ShareImageFileContent(reqInfo.image_path_);
                // Sent on platform 3 as image content holding only the image, with no text or
                // hashtag.
                FacebookShareImageContent shareImageContent = new FacebookShareImageContent.Builder()
                        .images(imageFileContent)
                        .build();
                shareManager.share(3, shareImageContent, new INTLGarenaFriendCallback(observerID, seqID, 202));
                break;
            case 10003:
                // Type 10003 needs a non-empty description_, which becomes the request message.
                if (EmptyUtils.isEmpty(reqInfo.description_)) {
                    String errMsg = "reqInfo.desc is empty";
                    INTLLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerID, new INTLResult(202,
                            11, 11, errMsg), seqID);
                    return;
                }

                if (EmptyUtils.isEmpty(reqInfo.user_)) { // invite to Facebook friends
                    // With no user_, the request goes to inviteFriends with title and message only
                    // and no object ID.
                    GameRequestParams params = new GameRequestParams.Builder()
                            .title(reqInfo.title_)
                            .message(reqInfo.description_)
                            .build();

                    shareManager.inviteFriends(3, params, new INTLGarenaFriendCallback(observerID, seqID, 202));
                    return;
                }

                try {
                    // With a user_, the same value serves as the object ID and as the single
                    // recipient. A NumberFormatException thrown while building or sending is
                    // reported as code 3 with third code 11; other exceptions escape to the catch
                    // in sendMessage.
                    GameRequestParams params = new GameRequestParams.Builder()
                            .title(reqInfo.title_)
                            .message(reqInfo.description_)
                            .objectId(reqInfo.user_)
                            .build();

                    shareManager.shareGameMessageToFriends(3, params, Collections.singletonList(reqInfo.user_), new INTLGarenaFriendCallback(observerID, seqID, 202));
                    return;
                } catch (NumberFormatException e) {
                    String errMsg = "reqInfo.user is not a num";
                    INTLLog.e("[ " + seqID + " ] " + "invalid Facebook userId format : " + reqInfo.user_);
                    IT.onPluginRetCallback(observerID, new INTLResult(202,
                            3, 11, errMsg), seqID);
                }
                break;
            default:
                // Any other type is refused with code 7.
                String errMsg = "not support send type to Facebook: " + reqInfo.type_;
                INTLLog.e("[ " + seqID + " ] " + errMsg);
                IT.onPluginRetCallback(observerID, new INTLResult(202,
                        7, 7, errMsg), seqID);
                break;
        }
    }

    private void sendToGameFriend(INTLFriendReqInfo reqInfo, String seqID, int observerID) {
        // Only type 10000 is accepted; anything else gets code 7 and method ID 202.
        if (reqInfo.type_ != 10000) {
            String errMsg = "not support send type to GameFriend: " + reqInfo.type_;
            INTLLog.e("[ " + seqID + " ] " + errMsg);
            IT.onPluginRetCallback(observerID, new INTLResult(202,
                    7, 7, errMsg), seqID);
            return;
        }

        try {
            // fbObjectId comes from extra_json_, while user_ is a comma-separated recipient list.
            // For example "a,b" yields two recipients, and "a,b," also yields two because
            // String.split drops trailing empty strings. A null user_ leaves the list empty.
            String fbObjectId = IT.getJsonString(reqInfo.extra_json_, "fbObjectId");
            ArrayList<String> invitedUids = new ArrayList<>();
            if (reqInfo.user_ != null) {
                Collections.addAll(invitedUids, reqInfo.user_.split(","));
            }
            GameRequestParams params = new GameRequestParams.Builder()
                    .title(reqInfo.title_)
                    .message(reqInfo.description_)
                    .objectId(fbObjectId)
                    .build();
            shareManager.shareGameMessageToFriends(3, params, invitedUids, new INTLGarenaFriendCallback(observerID, seqID, 202));
        } catch (Exception e) {
            String errMsg = "sendToGameFriend error, message: " + e.getMessage();
            INTLLog.e("[ " + seqID + " ] " + errMsg);
            IT.onPluginRetCallback(observerID, new INTLResult(202,
                    3, -1, e.getMessage()), seqID);
        }
    }

    /**
     * Bridges ShareManager's Callback<String> to IT.onPluginRetCallback. One instance is made per
     * request and carries the observer ID, sequence ID and method ID that its result must be
     * tagged with.
     */
    private class INTLGarenaFriendCallback implements Callback<String> {

        int mObserverID;
        String mSeqID;
        int mMethodID;

        INTLGarenaFriendCallback(int observerID, String seqID, int methodID) {
            mObserverID = observerID;
            mSeqID = seqID;
            mMethodID = methodID;
        }

        @Override
        public void onResult(Result<String> garenaResult) {
            INTLResult result = null;
            if (garenaResult != null) {
                if (garenaResult.isSuccess()) {
                    INTLLog.i("[ " + mSeqID + " ] " + "INTLGarenaFriendCallback: Success");
                    result = new INTLResult(mMethodID, 0);
                } else {
                    // A failed Result must carry error info here, since it is dereferenced
                    // directly for logging and mapping.
                    MSDKError errorInfo = garenaResult.getErrorInfo();
                    INTLLog.i("[ " + mSeqID + " ] " + "INTLGarenaFriendCallback garenaResult: ErrorMessage = "
                            + errorInfo.getMessage() + ", ErrorCode = " + errorInfo.getCode() + ", StackTrace = " + Arrays.toString(errorInfo.getStackTrace()));

                    // Cancel and not-installed are matched by comparing numeric codes against
                    // CommonError values, not by object identity.
                    if (errorInfo.getCode() == CommonError.USER_CANCELLED.getCode()) {
                        result = new INTLResult(mMethodID, 2, errorInfo.getCode(), errorInfo.getMessage());
                    } else if (errorInfo.getCode() == CommonError.APP_NOT_INSTALLED.getCode()) {
                        INTLLog.i("[" + mSeqID + "] " + "INTLGarenaFriendCallback: App not installed, please install the app first.");
                        result = new INTLResult(mMethodID, 15,
                                errorInfo.getCode(), errorInfo.getMessage());
                    } else {
                        result = new INTLResult(mMethodID, 9999, errorInfo.getCode(), errorInfo.getMessage());
                    }
                }
            } else {
                INTLLog.e("[ " + mSeqID + " ] " + "INTLGarenaFriendCallback garenaResult is null");
                result = new INTLResult(mMethodID, 9999, 19, " garenaResult is null");
            }

            // Called once per onResult invocation. For SDK-driven paths this is the caller's only
            // notice of the outcome, because the handlers return right after handing off to
            // ShareManager.
            IT.onPluginRetCallback(mObserverID, result, mSeqID);
        }
    }
}
