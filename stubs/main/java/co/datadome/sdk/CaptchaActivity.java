/*
 * Stand-in for the DataDome SDK's captcha screen (see DataDomeSDK), a web view; the stand-in never
 * starts it.
 */
package co.datadome.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class CaptchaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setId(R.id.webView);
        setContentView(webView);
    }
}
