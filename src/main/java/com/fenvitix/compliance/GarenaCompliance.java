/*
 * Connects age verification and registration forms from an account SDK to the plugin reply
 * channel. requestUserAgeStatus checks for a session, reads its options from the request's
 * extra_json_, and starts identification. Depending on what identification returns, the reply is
 * the form result, a third-party age range or the stored verification, or the flow falls back to
 * openForm. getUserVerificationInfo fetches stored verification for a region directly. Success
 * replies carry ret_code_ 0 and a JSON extra_json_. Failures carry 9999 with the SDK's error code
 * and message, or -1 when the SDK reported success without data.
 */
package com.fenvitix.compliance;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.Callback;
import com.ixtefen.sdk.android.Result;
import com.ixtefen.sdk.android.login.AccountManager;
import com.ixtefen.sdk.android.model.MSDKError;
import com.ixtefen.sdk.android.registration.form.RegistrationFormCallback;
import com.ixtefen.sdk.android.registration.form.RegistrationFormManager;
import com.ixtefen.sdk.android.user.identification.UserIdentificationCallback;
import com.ixtefen.sdk.android.user.identification.UserIdentificationManager;
import com.ixtefen.sdk.android.user.identification.model.AgeRangeResult;
import com.ixtefen.sdk.android.user.identification.model.GameRequirement;
import com.ixtefen.sdk.android.user.identification.model.RegistrationFormResult;
import com.ixtefen.sdk.android.user.identification.model.UnifiedUserVerificationInfo;
import com.ixtefen.sdk.android.user.identification.model.UserIdentificationResult;
import com.ixtefen.sdk.android.user.identification.model.UserVerificationInfo;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.compliance.INTLComplianceResult;
import com.fenvitix.common.GarenaConst;
import com.fenvitix.common.GarenaUtil;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONObject;

/**
 * Holds no per-request state, because every SDK callback captures its own baseParams. Replies for
 * overlapping requests are therefore told apart only by the seq_id_ each one carries.
 */
public class GarenaCompliance {

    /**
     * Observer number used only for the not-logged-in reply; every other path passes the same
     * value 901 as a literal.
     */
    private final int observerID = 901;

    /**
     * The key is logged and handed to the shared initializer; nothing is stored on the instance.
     */
    public GarenaCompliance(String uniKey) {
        INTLLog.i("[ " + uniKey + "]  Garena Compliance initialize start ");
        GarenaUtil.initialize(uniKey);
    }

    /**
     * Turns a form result into a success reply, so ret_code_ is always 0 here. The three outcome
     * flags are always written, and the requirement fields are written only when a GameRequirement
     * is present. verify_order is flattened with commas, so a list [A, B] becomes "A,B". If
     * building the JSON throws, the reply still goes out with the keys added before the failure.
     */
    private void onFormResult(INTLBaseParams baseParams, RegistrationFormResult formResult) {

        int code = 0;
        INTLResult complianceResult = new INTLComplianceResult();
        complianceResult.method_id_ = baseParams.method_id_;
        complianceResult.ret_code_ = code;
        complianceResult.ret_msg_ = IT.getRetMsg(code);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("was_form_displayed", formResult.getWasFormDisplayed());
            jsonObject.put("has_user_identified", formResult.getHasUserIdentified());
            jsonObject.put("has_user_skipped", formResult.getHasUserSkipped());

            GameRequirement gameRequirement = formResult.getGameRequirement();
            if (gameRequirement != null) {
                jsonObject.put("is_required", gameRequirement.isRequired());
                jsonObject.put("game_minimum_age", gameRequirement.getGameMinimumAge());
                jsonObject.put("gov_minimum_age", gameRequirement.getGovMinimumAge());
                jsonObject.put("is_skippable", gameRequirement.isSkippable());
                jsonObject.put("verify_order", TextUtils.join(",", gameRequirement.getVerifyOrder()));
            }
        } catch (Exception e) {
            INTLLog.e("build form result extra json failed: " + e.getMessage());
        }
        complianceResult.extra_json_ = jsonObject.toString();
        INTLLog.i("[ " + baseParams.seq_id_ + " ] form result extra_json: " + complianceResult.extra_json_);
        IT.onPluginRetCallback(901, complianceResult, baseParams.seq_id_);
    }

    /**
     * Shows the registration form for the region and locale and reports its outcome;
     * requestAgeIdentification calls it as the fallback when stored verification is not usable.
     * The locale string is converted before the SDK call. The dialog shown and closed events are
     * only logged, and the reply is sent from onResult alone.
     */
    private void openForm(INTLBaseParams baseParams, String region, String locale, boolean forceDisplay) {
        INTLLog.i("[ " + baseParams.seq_id_ + " ] Begin openForm, region = " + region + ", locale = " + locale + ", forceDisplay = " + forceDisplay);
        RegistrationFormManager registrationFormManager = new RegistrationFormManager(INTLSDK.getActivity());
        registrationFormManager.openForm(region, GarenaUtil.toLocale(locale), forceDisplay,
                new RegistrationFormCallback() {
                    @Override
                    public void onDialogClosed() {
                        INTLLog.d("[ " + baseParams.seq_id_ + " ] openForm dialog closed");
                    }

                    @Override
                    public void onDialogShown() {
                        INTLLog.d("[ " + baseParams.seq_id_ + " ] openForm dialog shown");
                    }

                    @Override
                    public void onResult(@NonNull Result<RegistrationFormResult> result) {
                        if (result.isSuccess()) {
                            // A success without a payload is reported as an error with sub-code -1
                            // instead of being passed to onFormResult, which would dereference it.
                            RegistrationFormResult formResult = result.unwrapOrNull();
                            if (formResult != null) {
                                onFormResult(baseParams, formResult);
                            } else {
                                INTLLog.e("[ " + baseParams.seq_id_ + " ] Registration FormResult is null");
                                IT.onPluginRetCallback(901, new INTLComplianceResult(baseParams.method_id_, 9999, -1, "Registration FormResult is null"), baseParams.seq_id_);
                            }
                        } else {
                            // Failure replies carry the SDK's own error code and message next to
                            // ret code 9999.
                            MSDKError error = result.getErrorInfo();
                            INTLLog.e("[ " + baseParams.seq_id_ + " ] openForm failed: " + error.getMessage());
                            IT.onPluginRetCallback(
                                    901,
                                    new INTLComplianceResult(baseParams.method_id_, 9999, error.getCode(), error.getMessage()),
                                    baseParams.seq_id_
                            );
                        }
                    }
                });
    }

    /**
     * The parameter order is locale before region, the reverse of openForm. region is not sent to
     * requestIdentification; it is used only if the flow falls back to openForm.
     */
    private void requestAgeIdentification(INTLBaseParams baseParams, String locale, String region, boolean forceDisplay) {
        INTLLog.d("[ " + baseParams.seq_id_ + " ] Begin requestAgeIdentification, locale = " + locale + ", region = " + region + ", forceDisplay = " + forceDisplay);
        UserIdentificationManager userIdentificationManager = new UserIdentificationManager(INTLSDK.getActivity());
        userIdentificationManager.requestIdentification(
                locale,
                forceDisplay,
                new UserIdentificationCallback() {
                    @Override
                    public void onResult(@NonNull Result<UserIdentificationResult> result) {
                        if (result.isSuccess()) {
                            INTLLog.i("[ " + baseParams.seq_id_ + " ] Identification Success");
                            UserIdentificationResult userIdentificationResult = result.unwrapOrNull();
                            // Success with no payload is still answered, with sub-code -1, so the
                            // caller always gets a reply on this path.
                            if (userIdentificationResult == null) {
                                INTLLog.i("[ " + baseParams.seq_id_ + " ] userIdentificationResult is null");
                                IT.onPluginRetCallback(901, new INTLComplianceResult(baseParams.method_id_, 9999, -1, "userIdentificationResult is null"), baseParams.seq_id_);

                                return;
                            }
                            // Decision order: a form result wins. Otherwise the unified
                            // verification info chooses between the third-party age range, a valid
                            // stored verification and the form fallback.
                            RegistrationFormResult formResult = userIdentificationResult.getFormResult();
                            if (formResult != null) {
                                INTLLog.d("[ " + baseParams.seq_id_ + " ] formResult: " + " form_displayed=" + formResult.getWasFormDisplayed() +
                                        " user_identified=" + formResult.getHasUserIdentified() +
                                        " user_skipped=" + formResult.getHasUserSkipped() + " game_requirement=" + formResult.getGameRequirement());
                                onFormResult(baseParams, formResult);
                            } else {
                                INTLLog.d("[ " + baseParams.seq_id_ + " ] formResult is null.");
                                UnifiedUserVerificationInfo userVerificationInfo = userIdentificationResult.getVerificationInfo();
                                if (userVerificationInfo == null) {
                                    INTLLog.e("[ " + baseParams.seq_id_ + " ] formResult and userVerificationInfo are both null");
                                    IT.onPluginRetCallback(901, new INTLComplianceResult(baseParams.method_id_, 9999, -1, "userVerificationInfo is null"), baseParams.seq_id_);
                                    return;
                                }

                                AgeRangeResult ageRange = userVerificationInfo.getThirdPartyAgeGroup();
                                INTLLog.i("[ " + baseParams.seq_id_ + " ] ageRange: " + " age_range_verification_status=" + ageRange.getVerificationStatus() + " age_lower=" + ageRange.getAgeLower() + " age_upper=" + ageRange.getAgeUpper());

                                // The third-party age range is read and logged before it is known
                                // which branch will use it.
                                UserVerificationInfo userVerificationInfoExisted = userVerificationInfo.getUserVerificationInfo();
                                // Without existing verification info, report the third-party age range
                                if (userVerificationInfoExisted == null) {
                                    INTLResult gsResult = new INTLComplianceResult();
                                    gsResult.method_id_ = baseParams.method_id_;
                                    gsResult.ret_code_ = 0;
                                    gsResult.ret_msg_ = IT.getRetMsg(gsResult.ret_code_);
                                    JSONObject extraJo = new JSONObject();
                                    try {
                                        // Missing bounds become empty strings so both keys are
                                        // always present. For example, a lower bound of 13 with no
                                        // upper bound gives age_lower "13" and age_upper "".
                                        extraJo.put("age_lower", ageRange.getAgeLower() != null ? String.valueOf(ageRange.getAgeLower()) : "");
                                        extraJo.put("age_upper", ageRange.getAgeUpper() != null ? String.valueOf(ageRange.getAgeUpper()) : "");
                                        extraJo.put("verification_status", ageRange.getVerificationStatus());
                                    } catch (Exception e) {
                                        INTLLog.e("build ageRange extra json failed: " + e.getMessage());
                                    }
                                    gsResult.extra_json_ = extraJo.toString();
                                    INTLLog.i("[ " + baseParams.seq_id_ + " ] complianceResult extra_json: " + gsResult.extra_json_);
                                    IT.onPluginRetCallback(901, gsResult, baseParams.seq_id_);
                                    return;
                                }

                                String verificationStatus = userVerificationInfoExisted.getVerificationStatus();
                                String ageGroup = userVerificationInfoExisted.getAgeGroup();
                                int verifySource = userVerificationInfoExisted.getVerifySource();

                                INTLLog.i("[ " + baseParams.seq_id_ + " ] UserVerificationInfo: verificationStatus=" + verificationStatus + ", ageGroup=" + ageGroup + ", verifySource=" + verifySource);

                                // Stored info counts only when the status is exactly
                                // VERIFIED_SUCCESS and ageGroup is non-empty. For example,
                                // VERIFIED_SUCCESS with an empty age group still opens the form.
                                boolean isValid = "VERIFIED_SUCCESS".equals(verificationStatus) && !EmptyUtils.isEmpty(ageGroup);
                                if (!isValid) {
                                    INTLLog.i("[ " + baseParams.seq_id_ + " ] RequestUserAgeStatus invalid, fallback to openForm");
                                    // The reply for this request then comes from openForm's
                                    // callback, so nothing is sent from this branch.
                                    openForm(baseParams, region, locale, forceDisplay);
                                } else {
                                    INTLResult gsResult = new INTLComplianceResult();
                                    gsResult.method_id_ = baseParams.method_id_;
                                    gsResult.ret_code_ = 0;
                                    gsResult.ret_msg_ = IT.getRetMsg(gsResult.ret_code_);
                                    JSONObject extraJo = new JSONObject();
                                    try {
                                        extraJo.put("age_group", userVerificationInfoExisted.getAgeGroup());
                                        extraJo.put("verification_status", userVerificationInfoExisted.getVerificationStatus());
                                        // verify_source is sent as a name mapped from the numeric
                                        // source, not as the raw int that was logged above.
                                        extraJo.put("verify_source", GarenaConst.VerificationStatus.getSourceName(userVerificationInfoExisted.getVerifySource()));
                                    } catch (Exception e) {
                                        INTLLog.e("build complianceResult extra json failed: " + e.getMessage());
                                    }
                                    INTLLog.i("complianceResult extra_json: " + extraJo.toString());
                                    gsResult.extra_json_ = extraJo.toString();
                                    IT.onPluginRetCallback(901, gsResult, baseParams.seq_id_);
                                }
                            }
                        } else {
                            // An identification failure ends the flow; there is no form fallback
                            // on this path.
                            MSDKError error = result.getErrorInfo();
                            INTLLog.e("[" + baseParams.seq_id_ + "] requestIdentification Failure: " + error.getMessage());
                            IT.onPluginRetCallback(901, new INTLComplianceResult(baseParams.method_id_, 9999, error.getCode(), error.getMessage()), baseParams.seq_id_);
                        }
                    }
                }
        );
    }

    // 获取认证信息
    public void getUserVerificationInfo(INTLBaseParams params) {
        // Reads only region from extra_json_ and queries stored verification without the login
        // check that requestUserAgeStatus makes.
        INTLLog.i(params.toString());
        String region = IT.getJsonString(params.extra_json_, "region");
        RegistrationFormManager registrationFormManager = new RegistrationFormManager(INTLSDK.getActivity());
        registrationFormManager.getUserVerificationInfo(
                region,
                new Callback<UserVerificationInfo>() {
                    @Override
                    public void onResult(Result<UserVerificationInfo> result) {
                        if (result.isSuccess()) {
                            UserVerificationInfo userVerificationInfo = result.unwrapOrNull();
                            // A null payload on success is answered as an error with sub-code -1.
                            if (userVerificationInfo == null) {
                                INTLLog.e("[ " + params.seq_id_ + " ] UserVerificationInfo is null");
                                IT.onPluginRetCallback(901, new INTLComplianceResult(params.method_id_, 9999, -1, "UserVerificationInfo is null"), params.seq_id_);
                                return;
                            }
                            INTLResult complianceResult = new INTLComplianceResult();
                            complianceResult.method_id_ = params.method_id_;
                            complianceResult.ret_code_ = 0;
                            complianceResult.ret_msg_ = IT.getRetMsg(complianceResult.ret_code_);

                            JSONObject extraJo = new JSONObject();
                            try {
                                extraJo.put("age_group", userVerificationInfo.getAgeGroup());
                                extraJo.put("verification_status", userVerificationInfo.getVerificationStatus());
                                // Uses the same three keys as the valid-stored-verification branch
                                // of requestAgeIdentification, so callers can parse both replies
                                // the same way.
                                extraJo.put("verify_source", GarenaConst.VerificationStatus.getSourceName(userVerificationInfo.getVerifySource()));
                            } catch (Exception e) {
                                INTLLog.e("build getUserVerificationInfo extra json failed: " + e.getMessage());
                            }
                            complianceResult.extra_json_ = extraJo.toString();
                            INTLLog.i("[ " + params.seq_id_ + " ] complianceResult extra_json: " + complianceResult.extra_json_);
                            IT.onPluginRetCallback(901, complianceResult, params.seq_id_);
                        } else {
                            MSDKError error = result.getErrorInfo();
                            INTLLog.e("[ " + params.seq_id_ + " ] GetUserVerificationInfo failed: " + error.getMessage());
                            IT.onPluginRetCallback(901, new INTLComplianceResult(934, 9999, error.getCode(), error.getMessage()), params.seq_id_);
                        }
                    }
                }
        );
    }

    /**
     * Entry point for the age check. It refuses early when there is no session, then reads locale,
     * region and force_display and starts identification.
     */
    public void requestUserAgeStatus(INTLBaseParams params) {
        INTLLog.i(params.toString());

        // Need login.
        boolean isLogin = AccountManager.isLoggedIn();
        if (!isLogin) {
            INTLLog.e("[ " + params.seq_id_ + " ] can not get last garena session");
            // The not-logged-in reply uses 10 in both code slots, where other failures use 9999
            // and the SDK code, and no SDK call is made.
            IT.onPluginRetCallback(observerID, new INTLComplianceResult(params.method_id_, 10, 10, "can not get last garena session"), params.seq_id_);
            return;
        }

        // set params
        String locale = IT.getJsonString(params.extra_json_, "locale");
        String region = IT.getJsonString(params.extra_json_, "region");
        String strForceDisplay = IT.getJsonString(params.extra_json_, "force_display");
        // force_display defaults to true when its string value is empty, so a caller has to send
        // it explicitly to turn forced display off.
        boolean forceDisplay = strForceDisplay.isEmpty() ? true : IT.getJsonBoolean(params.extra_json_, "force_display");

        requestAgeIdentification(params, locale, region, forceDisplay);
    }
}
