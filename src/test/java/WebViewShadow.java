import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's WebView clears its find-in-page matches, which Robolectric's WebView leaves out.
 */
@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {
    @Implementation
    protected void clearMatches() {
    }
}
