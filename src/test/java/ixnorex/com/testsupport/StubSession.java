package ixnorex.com.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.ResponseTypeValues;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixnorex.com.core.auth.AuthHelper;
import ixnorex.com.core.auth.AuthStateManager;
import ixnorex.com.core.auth.CopiedUtils.MySystemClock;
import ixnorex.com.core.auth.CopiedUtils.MyTokenRequestTaskSync;
import ixnorex.com.core.helpers.Json;
import ixnorex.com.core.helpers.Storage.StorageHelper;
import ixnorex.com.core.models.StartupData;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * The stand-in server for tests (one a test JVM, on a free port) and the host's part of a sign-in:
 * the browser that shows the authorize page, signs a user in and hands back the redirect.
 */
public final class StubSession {

    private static StubServer server;

    private StubSession() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The server URL as the user types it. */
    public static String baseUrl() {
        return server().getBaseUrl();
    }

    /**
     * The browser: opens the authorize URL, signs in with the name and password (or denies when
     * user is null) and returns the redirect it is sent to.
     */
    public static Uri browse(Uri authorizeUri, String user, String password) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(authorizeUri.toString()).openConnection();
        String html;
        try (InputStream in = page.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            html = s.hasNext() ? s.next() : "";
        }
        StringBuilder form = new StringBuilder();
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(html);
        while (hidden.find()) {
            form.append(enc(unescape(hidden.group(1)))).append('=').append(enc(unescape(hidden.group(2)))).append('&');
        }
        form.append(user == null ? "deny=1" : "username=" + enc(user) + "&password=" + enc(password));

        HttpURLConnection post = (HttpURLConnection) new URL(authorizeUri.toString()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String location = post.getHeaderField("Location");
        if (location == null) throw new IOException("no redirect: " + post.getResponseCode());
        return Uri.parse(location);
    }

    /** Runs the main looper until the condition holds (10 s at most), so background answers arrive. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** POSTs JSON to a stand-in endpoint (the path after the base URL) and returns the answer's body; fails unless 200. */
    public static String post(String path, String json) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        try (InputStream in = post.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** GETs a stand-in endpoint (the path after the base URL) with the stored session's token and returns the body. */
    public static String get(String path) throws IOException {
        HttpURLConnection get = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        get.setRequestProperty("Authorization", "Bearer " + AuthStateManager.getInstance(RuntimeEnvironment.getApplication()).getCurrent().getAccessToken());
        try (InputStream in = get.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    /** Moves the main looper's clock on in 20 ms steps until the condition holds, and fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        try {
            for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    /** A browser on the device, as AppAuth looks for one (VIEW + BROWSABLE for http and https). */
    public static void installBrowser(Application app) {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[]{new Signature("01020304")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName main = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * The host's part once the app has asked for the sign-in: AppAuth's activity opens the browser,
     * the user signs in (or denies when user is null), the redirect comes back to AppAuth's
     * activity, and its result goes to the app's activity. Returns the authorize URI.
     */
    public static Uri signInThroughBrowser(Activity activity, String user, String password) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, started.intent).setup();
        Uri authorizeUri = shadowOf(management.get()).getNextStartedActivity().getData();
        Uri redirect = browse(authorizeUri, user, password);

        management.pause().stop()
                .newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(activity, redirect))
                .restart().start().resume();
        shadow.receiveResult(started.intent, shadowOf(management.get()).getResultCode(), shadowOf(management.get()).getResultIntent());
        return authorizeUri;
    }

    /**
     * Signs the user in without the login screen, as a finished sign-in leaves the app: the server
     * URL and the authorized state stored, the startup data loaded.
     */
    public static void signIn(Context context, String user, String password) throws Exception {
        String base = baseUrl().replace("/app_dev/", "/APP_DEV/");
        StorageHelper.saveBaseUrl(context, base);
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(base + "Identity/connect/authorize"), Uri.parse(base + "Identity/connect/token"));
        AuthorizationRequest request = new AuthorizationRequest.Builder(config, AuthHelper.CLIENT_ID,
                ResponseTypeValues.CODE, Uri.parse("com.ixnorex.protank:/oauth2redirect")).setScope(AuthHelper.AUTHORIZATION_SCOPE).build();
        AuthorizationResponse response = new AuthorizationResponse.Builder(request)
                .fromUri(browse(request.toUri(), user, password)).build();

        AuthState state = new AuthState(response, null);
        new MyTokenRequestTaskSync(response.createTokenExchangeRequest(), new ClientSecretBasic(AuthHelper.SECRET),
                AuthHelper.getConnectionBuilder(), MySystemClock.INSTANCE, state::update).start();
        if (!state.isAuthorized()) throw new IllegalStateException("sign-in failed: " + state.getAuthorizationException());
        AuthStateManager.getInstance(context).replace(state);

        HttpURLConnection conn = (HttpURLConnection) new URL(base + "Api/ProtankMobile/GetStartupData").openConnection();
        conn.setRequestProperty("Authorization", "Bearer " + state.getAccessToken());
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            StorageHelper.saveStartupData(context, Json.DeserializeJson(s.next(), StartupData.class));
        }
    }

    public static void signIn(Context context) throws Exception {
        signIn(context, "dispecer", "heslo");
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
