/*
 * Stand-in for the DataDome SDK's listener (see DataDomeSDK): the captcha it tells of never shows.
 */
package co.datadome.sdk;

public class DataDomeSDKListener {
    public void onCaptchaCancelled() {
    }

    public void onCaptchaDismissed() {
    }

    public void onCaptchaSuccess() {
    }

    public void onError(int code, String message) {
    }
}
