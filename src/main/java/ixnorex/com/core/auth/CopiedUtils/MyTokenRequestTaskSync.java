/*
 * Performs an OAuth token request as a form-encoded POST on the calling thread and reports its
 * outcome to the callback. start opens the connection to the token endpoint, adds the client
 * authentication's headers and parameters to the request's own, sends the body and reads the JSON
 * reply. A network or JSON failure, an OAuth error object in the reply, or a reply the
 * TokenResponse builder cannot read each ends in a callback with a null response and an
 * AuthorizationException. A readable token reply ends in a callback with the response and a null
 * exception. formUrlEncode and readString are the helpers for the body and the reply.
 */
package ixnorex.com.core.auth.CopiedUtils;

import android.net.Uri;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.connectivity.ConnectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a token request on the calling thread and hands the result to the callback there (the
 * synchronous twin of the token request that AuthorizationService runs in the background).
 */
public class MyTokenRequestTaskSync {

    private final TokenRequest mRequest;
    private final ClientAuthentication mClientAuthentication;
    private final ConnectionBuilder mConnectionBuilder;
    private final MySystemClock mClock;
    private final AuthorizationService.TokenResponseCallback mCallback;

    public MyTokenRequestTaskSync(TokenRequest request,
                                  ClientAuthentication clientAuthentication,
                                  ConnectionBuilder connectionBuilder,
                                  MySystemClock clock,
                                  AuthorizationService.TokenResponseCallback callback) {
        mRequest = request;
        mClientAuthentication = clientAuthentication;
        mConnectionBuilder = connectionBuilder;
        mClock = clock;
        mCallback = callback;
    }

    public void start() {
        JSONObject json;
        try {
            // The endpoint comes from the request's service configuration; the ConnectionBuilder
            // decides how the connection is opened.
            HttpURLConnection conn = mConnectionBuilder.openConnection(mRequest.configuration.tokenEndpoint);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);

            // A null map means the client authentication adds no headers.
            Map<String, String> headers = mClientAuthentication.getRequestHeaders(mRequest.clientId);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // The request's parameters are copied into a new map, so client parameters can be
            // added without touching the request; putAll lets a client parameter replace a request
            // parameter with the same key.
            Map<String, String> parameters = new HashMap<>(mRequest.getRequestParameters());
            Map<String, String> clientParameters = mClientAuthentication.getRequestParameters(mRequest.clientId);
            if (clientParameters != null) {
                parameters.putAll(clientParameters);
            }

            // The body is the encoded pairs joined by '&', e.g. {grant_type=authorization_code,
            // code=a b} becomes "grant_type=authorization_code&code=a+b", in whatever order the
            // map iterates.
            byte[] body = formUrlEncode(parameters).getBytes(StandardCharsets.UTF_8);
            // The length is taken from the UTF-8 bytes actually written.
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }

            // Statuses below 400 are read from the input stream; 4xx and 5xx replies, where OAuth
            // error bodies arrive, are read from the error stream, because HttpURLConnection's
            // input stream throws for those statuses.
            InputStream is = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
                    ? conn.getInputStream() : conn.getErrorStream();
            // A missing or empty body reads as "", which JSONObject rejects, so it ends as a JSON
            // deserialization error.
            json = new JSONObject(readString(is));
        } catch (IOException ex) {
            // Any IOException (connecting, writing the body or reading the reply) becomes a
            // network error.
            mCallback.onTokenRequestCompleted(null,
                    AuthorizationException.fromTemplate(AuthorizationException.GeneralErrors.NETWORK_ERROR, ex));
            return;
        } catch (JSONException ex) {
            mCallback.onTokenRequestCompleted(null,
                    AuthorizationException.fromTemplate(AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR, ex));
            return;
        }

        // This is checked before a token is parsed, so a body carrying an error key is reported as
        // an OAuth error whatever the HTTP status was.
        if (json.has(AuthorizationException.PARAM_ERROR)) {
            String error = json.optString(AuthorizationException.PARAM_ERROR);
            // error_uri and error_description are optional; an absent one is passed on as null.
            String errorUri = json.optString(AuthorizationException.PARAM_ERROR_URI, null);
            mCallback.onTokenRequestCompleted(null, AuthorizationException.fromOAuthTemplate(
                    AuthorizationException.TokenRequestErrors.byString(error),
                    error,
                    json.optString(AuthorizationException.PARAM_ERROR_DESCRIPTION, null),
                    errorUri == null ? null : Uri.parse(errorUri)));
            return;
        }

        TokenResponse response;
        try {
            // The builder throws when the JSON lacks what it needs for a token response, which is
            // reported as a deserialization error.
            response = new TokenResponse.Builder(mRequest).fromResponseJson(json).build();
        } catch (JSONException ex) {
            mCallback.onTokenRequestCompleted(null,
                    AuthorizationException.fromTemplate(AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR, ex));
            return;
        }
        mCallback.onTokenRequestCompleted(response, null);
    }

    private static String formUrlEncode(Map<String, String> parameters) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readString(InputStream is) throws IOException {
        // A null stream counts as an empty body.
        if (is == null) return "";
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
