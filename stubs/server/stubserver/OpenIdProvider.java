// Part of the stand-in server (not a real identity provider): a plain OpenID provider for the
// app's sign-in. Discovery document, an authorize page where a user of data.json signs in (or
// denies), and a token endpoint for authorization_code (client basic auth, redirect URI and PKCE
// checked) and refresh_token. Access and id tokens are JWTs (HS256, a key made at start) with
// sub and exp; refresh tokens and codes live in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class OpenIdProvider {

    private final StubServer server;
    private final byte[] key = new byte[32];
    private final SecureRandom random = new SecureRandom();
    /** code -> the authorize request it answers (and its user) */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    /** refresh token -> user name */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    OpenIdProvider(StubServer server) {
        this.server = server;
        random.nextBytes(key);
    }

    Response handle(Request request, String rest) throws Exception {
        String raw = request.exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String issuer = "http://" + request.header("Host") + raw.substring(0, raw.toLowerCase().indexOf("/identity/")) + "/Identity";
        switch (rest) {
            case ".well-known/openid-configuration":
                return Response.json(200, discovery(issuer));
            case "connect/authorize":
                return authorize(request, issuer);
            case "connect/token":
                return token(request, issuer);
            default:
                return Response.error(404, "No endpoint " + rest);
        }
    }

    private JsonObject discovery(String issuer) {
        JsonObject doc = new JsonObject();
        doc.addProperty("issuer", issuer);
        doc.addProperty("authorization_endpoint", issuer + "/connect/authorize");
        doc.addProperty("token_endpoint", issuer + "/connect/token");
        // handle has no case for this jwks_uri, so a request for it gets a 404, whereas an OpenID
        // provider serves its signing keys at the jwks_uri its discovery document names.
        doc.addProperty("jwks_uri", issuer + "/.well-known/openid-configuration/jwks");
        doc.add("response_types_supported", array("code"));
        doc.add("subject_types_supported", array("public"));
        doc.add("id_token_signing_alg_values_supported", array("HS256"));
        doc.add("grant_types_supported", array("authorization_code", "refresh_token"));
        doc.add("code_challenge_methods_supported", array("S256", "plain"));
        return doc;
    }

    /** GET shows the sign-in page; POST signs the user in (or denies) and redirects to the app. */
    private Response authorize(Request request, String issuer) {
        Map<String, String> params = "POST".equals(request.method) ? request.form() : request.query;
        JsonObject client = server.data.getAsJsonObject("client");
        String redirectUri = params.get("redirect_uri");
        if (!client.get("id").getAsString().equals(params.get("client_id")) || redirectUri == null
                || !redirectUri.equals(client.get("redirectUri").getAsString())) {
            return Response.error(400, "Unknown client or redirect URI");
        }
        String state = params.get("state") == null ? "" : "&state=" + enc(params.get("state"));
        if (!"POST".equals(request.method)) {
            return Response.html(page(params, null));
        }
        if (params.containsKey("deny")) {
            return Response.redirect(redirectUri + "?error=access_denied" + state);
        }
        JsonObject user = user(params.get("username"));
        if (user == null || !user.get("password").getAsString().equals(params.get("password"))) {
            return Response.html(page(params, "Špatné jméno nebo heslo"));
        }
        String code = randomToken();
        params.put("user", user.get("name").getAsString());
        codes.put(code, params);
        return Response.redirect(redirectUri + "?code=" + enc(code) + state);
    }

    private Response token(Request request, String issuer) throws Exception {
        JsonObject client = server.data.getAsJsonObject("client");
        String expected = client.get("id").getAsString() + ":" + client.get("secret").getAsString();
        String auth = request.header("Authorization");
        String given = auth != null && auth.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8) : null;
        if (!expected.equals(given == null ? null : java.net.URLDecoder.decode(given.split(":")[0], "UTF-8") + ":"
                + java.net.URLDecoder.decode(given.substring(given.indexOf(':') + 1), "UTF-8"))) {
            return oauthError(401, "invalid_client");
        }
        Map<String, String> form = request.form();
        String userName;
        Map<String, String> authorizeRequest = null;
        if ("authorization_code".equals(form.get("grant_type"))) {
            authorizeRequest = codes.remove(String.valueOf(form.get("code")));
            if (authorizeRequest == null || !authorizeRequest.get("redirect_uri").equals(form.get("redirect_uri"))
                    || !pkceMatches(authorizeRequest, form.get("code_verifier"))) {
                return oauthError(400, "invalid_grant");
            }
            userName = authorizeRequest.get("user");
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            userName = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (userName == null) return oauthError(400, "invalid_grant");
        } else {
            return oauthError(400, "unsupported_grant_type");
        }

        JsonObject user = user(userName);
        long lifetime = server.data.get("tokenLifetimeSeconds").getAsLong();
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", issuer);
        claims.addProperty("aud", client.get("id").getAsString());
        claims.addProperty("sub", user.get("sub").getAsString());
        claims.addProperty("name", userName);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + lifetime);
        claims.addProperty("jti", randomToken());

        String refreshToken = randomToken();
        refreshTokens.put(refreshToken, userName);
        JsonObject result = new JsonObject();
        result.addProperty("access_token", jwt(claims));
        result.addProperty("token_type", "Bearer");
        result.addProperty("expires_in", lifetime);
        result.addProperty("refresh_token", refreshToken);
        String scope = authorizeRequest == null ? null : authorizeRequest.get("scope");
        if (scope != null && (" " + scope + " ").contains(" openid ")) {
            JsonObject idClaims = claims.deepCopy();
            if (authorizeRequest.get("nonce") != null) idClaims.addProperty("nonce", authorizeRequest.get("nonce"));
            result.addProperty("id_token", jwt(idClaims));
        }
        return Response.json(200, result);
    }

    /** The user of a valid, unexpired "Bearer <access token>" header; null otherwise. */
    public JsonObject userOfBearer(String header) {
        if (header == null || !header.startsWith("Bearer ")) return null;
        String[] parts = header.substring(7).trim().split("\\.");
        if (parts.length != 3 || !parts[2].equals(sign(parts[0] + "." + parts[1]))) return null;
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000) return null;
        return user(claims.get("name").getAsString());
    }

    private boolean pkceMatches(Map<String, String> authorizeRequest, String verifier) throws Exception {
        String challenge = authorizeRequest.get("code_challenge");
        if (challenge == null) return true;
        if (verifier == null) return false;
        if ("S256".equals(authorizeRequest.get("code_challenge_method"))) {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
        }
        return challenge.equals(verifier);
    }

    private JsonObject user(String name) {
        if (name == null) return null;
        for (JsonElement user : server.data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("name").getAsString().equals(name)) return user.getAsJsonObject();
        }
        return null;
    }

    /**
     * Tokens are signed with HS256 under the random key made in the constructor, not under the
     * client secret that OpenID Connect uses as the HS256 key, so a client cannot check these
     * signatures; only userOfBearer in this running server can.
     */
    private String jwt(JsonObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String content = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return content + "." + sign(content);
    }

    private String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Response oauthError(int code, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return Response.json(code, body);
    }

    /** The sign-in page: the authorize request's parameters ride along as hidden fields. */
    private static String page(Map<String, String> params, String error) {
        StringBuilder hidden = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getKey().equals("username") || p.getKey().equals("password") || p.getKey().equals("deny")
                    || p.getKey().equals("user")) continue;
            hidden.append("<input type=\"hidden\" name=\"").append(html(p.getKey())).append("\" value=\"")
                    .append(html(p.getValue())).append("\">");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Přihlášení</title></head><body>"
                + "<h1>Přihlášení</h1>" + (error == null ? "" : "<p class=\"error\">" + html(error) + "</p>")
                + "<form method=\"post\">" + hidden
                + "<label>Jméno <input name=\"username\"></label><br>"
                + "<label>Heslo <input name=\"password\" type=\"password\"></label><br>"
                + "<button type=\"submit\" name=\"login\" value=\"1\">Přihlásit</button> "
                + "<button type=\"submit\" name=\"deny\" value=\"1\">Zamítnout</button>"
                + "</form></body></html>";
    }

    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String v : values) array.add(v);
        return array;
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
