/*
 * Repeats a request at each redirect target, up to five times, rebuilding it from the original
 * request so that the method, body and headers carry over. A relative Location is resolved against
 * the URL that answered. When there is no usable Location, or after the fifth hop, the last
 * response is returned as it is.
 */
package ixnorex.com.core.webService;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Follows a redirect that reaches it (301-308) to its Location with the same method, body and
 * headers, the Authorization header included.
 */
public class RedirectInterceptor implements Interceptor {

    private static final int MAX_REDIRECTS = 5;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        for (int i = 0; i < MAX_REDIRECTS && isRedirect(response.code()); i++) {
            String location = response.header("Location");
            HttpUrl url = location == null ? null : response.request().url().resolve(location);
            if (url == null) break;

            response.close();
            request = request.newBuilder().url(url).build();
            response = chain.proceed(request);
        }
        return response;
    }

    private static boolean isRedirect(int code) {
        // Accepts 301, 302, 303, 307 and 308; a 304, 305 or 306 goes back to the caller unchanged.
        return code >= 301 && code <= 308 && code != 304 && code != 305 && code != 306;
    }
}
