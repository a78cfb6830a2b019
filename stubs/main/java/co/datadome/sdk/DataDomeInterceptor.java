/*
 * Stand-in for the DataDome SDK's OkHttp interceptor (see DataDomeSDK): it sends the "datadome"
 * cookie and keeps the one the server sets; no request is blocked.
 */
package co.datadome.sdk;

import android.app.Application;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DataDomeInterceptor implements Interceptor {
    static final String COOKIE_NAME = "datadome";

    private final DataDomeSDK.Builder sdk;

    public DataDomeInterceptor(Application application, DataDomeSDK.Builder sdk) {
        this.sdk = sdk;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String cookie = sdk.getCookieWithAttributes();
        if (!cookie.isEmpty()) {
            String sent = request.header("Cookie");
            request = request.newBuilder()
                    .header("Cookie", sent == null || sent.isEmpty() ? cookie : sent + "; " + cookie)
                    .build();
        }
        Response response = chain.proceed(request);
        keep(Cookie.parseAll(request.url(), response.headers()));
        return response;
    }

    private void keep(List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            if (COOKIE_NAME.equals(cookie.name())) sdk.setCookie(cookie.value());
        }
    }

    /** The app's cookie jar, which also hands the "datadome" cookie to this interceptor. */
    public CookieJar getDataDomeCookieJar(CookieJar cookieJar) {
        return new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                keep(cookies);
                cookieJar.saveFromResponse(url, cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return new ArrayList<>(cookieJar.loadForRequest(url));
            }
        };
    }
}
