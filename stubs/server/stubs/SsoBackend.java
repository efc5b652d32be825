/*
 * Runs an OAuth-style sign-in from in-memory apps, users, codes and tokens, all reset by install.
 * authorize issues a code, accesstoken trades it once for access and refresh tokens, and
 * refreshtoken swaps in a new access token. userbasic and usertop then read the user for a valid
 * access token.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import stubs.StubServer.Request;
import stubs.StubServer.Response;

/**
 * Stand-in for the sign-in service at https://sso.le.com/oauthopen/ (authorize, accesstoken, userbasic,
 * usertop, refreshtoken) and its redirect page oauth_default.html. Apps and users come from
 * stubs/data/sso.json; codes and tokens are issued at random and kept in memory. Every answer is JSON
 * {"status":1,"result":{...}} or {"status":0,"error":"..."}; authorize alone answers a browser: its login
 * form (GET) or a redirect carrying the code (POST of loginname/password).
 */
final class SsoBackend {

	private static final String BASE = "https://sso.le.com/oauthopen/";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** What a code or token was issued for. */
	private static final class Grant {
		final String uid;
		final String clientId;
		final String scope;
		final String redirectUri;
		String accessToken;

		Grant(String uid, String clientId, String scope, String redirectUri) {
			this.uid = uid;
			this.clientId = clientId;
			this.scope = scope == null ? "" : scope;
			this.redirectUri = redirectUri;
		}
	}

	private static final Map<String, JsonObject> APPS = new HashMap<String, JsonObject>();
	private static final Map<String, JsonObject> USERS = new HashMap<String, JsonObject>();
	private static final Map<String, Grant> CODES = new HashMap<String, Grant>();
	private static final Map<String, Grant> ACCESS = new HashMap<String, Grant>();
	private static final Map<String, Grant> REFRESH = new HashMap<String, Grant>();

	private SsoBackend() {
	}

	static synchronized void install() {
		APPS.clear();
		USERS.clear();
		CODES.clear();
		ACCESS.clear();
		REFRESH.clear();
		JsonObject seed = StubServer.load("sso.json");
		for (JsonElement app : seed.getAsJsonArray("apps")) {
			APPS.put(app.getAsJsonObject().get("client_id").getAsString(), app.getAsJsonObject());
		}
		for (JsonElement user : seed.getAsJsonArray("users")) {
			USERS.put(user.getAsJsonObject().get("letv_uid").getAsString(), user.getAsJsonObject());
		}
		StubServer.route(BASE + "authorize", SsoBackend::authorize);
		StubServer.route(BASE + "accesstoken", SsoBackend::accessToken);
		StubServer.route(BASE + "userbasic", r -> userInfo(r, false));
		StubServer.route(BASE + "usertop", r -> userInfo(r, true));
		StubServer.route(BASE + "refreshtoken", SsoBackend::refreshToken);
		StubServer.route("https://sso.le.com/oauth_default.html",
				r -> Response.bytes("text/html; charset=utf-8", "<html><body>授权完成</body></html>"));
	}

	/** GET: the login form (it posts back to the same address). POST: checks the user, redirects with a new code. */
	private static synchronized Response authorize(Request r) {
		JsonObject app = APPS.get(r.param("client_id"));
		if (app == null) {
			return error("invalid_client");
		}
		if (!"code".equals(r.param("response_type"))) {
			return error("unsupported_response_type");
		}
		String redirectUri = r.param("redirect_uri");
		if (!app.get("redirect_uri").getAsString().equals(redirectUri)) {
			return error("redirect_uri_mismatch");
		}
		if (!"POST".equals(r.method)) {
			return Response.bytes("text/html; charset=utf-8", "<html><body><form method=\"post\">"
					+ "<input name=\"loginname\"/><input name=\"password\" type=\"password\"/>"
					+ "<button type=\"submit\">登录</button></form></body></html>");
		}
		JsonObject user = null;
		for (JsonObject candidate : USERS.values()) {
			if (candidate.get("loginname").getAsString().equals(r.param("loginname"))
					&& candidate.get("password").getAsString().equals(r.param("password"))) {
				user = candidate;
			}
		}
		if (user == null) {
			return error("invalid_user");
		}
		String code = newToken();
		CODES.put(code, new Grant(user.get("letv_uid").getAsString(), r.param("client_id"), r.param("scope"), redirectUri));
		String state = r.param("state");
		return Response.redirect(redirectUri + "?code=" + code + (state == null || state.isEmpty() ? "" : "&state=" + state));
	}

	/** Exchanges a code once for tokens, for the app it was issued to, with that app's secret. */
	private static synchronized Response accessToken(Request r) {
		JsonObject app = APPS.get(r.param("client_id"));
		if (app == null || !app.get("client_secret").getAsString().equals(r.param("client_secret"))) {
			return error("invalid_client");
		}
		Grant grant = CODES.remove(String.valueOf(r.param("code")));
		if (grant == null || !grant.clientId.equals(r.param("client_id")) || !grant.redirectUri.equals(r.param("redirect_uri"))) {
			return error("invalid_grant");
		}
		String refresh = newToken();
		REFRESH.put(refresh, grant);
		return tokens(grant, refresh);
	}

	/** Gives the holder of a refresh token a new access token; the old one stops working. */
	private static synchronized Response refreshToken(Request r) {
		Grant grant = REFRESH.get(String.valueOf(r.param("refreshtoken")));
		if (grant == null || !grant.clientId.equals(r.param("client_id")) || !grant.uid.equals(r.param("uid"))
				|| !grant.redirectUri.equals(r.param("redirect_uri"))) {
			return error("invalid_grant");
		}
		ACCESS.remove(grant.accessToken);
		return tokens(grant, r.param("refreshtoken"));
	}

	private static Response tokens(Grant grant, String refresh) {
		grant.accessToken = newToken();
		ACCESS.put(grant.accessToken, grant);
		JsonObject result = new JsonObject();
		result.addProperty("letv_uid", grant.uid);
		result.addProperty("access_token", grant.accessToken);
		result.addProperty("refresh_token", refresh);
		result.addProperty("scope", grant.scope);
		return ok(result);
	}

	/** The user's info for a valid token of that user and app; usertop also needs the user_higher_show scope. */
	private static synchronized Response userInfo(Request r, boolean top) {
		Grant grant = ACCESS.get(String.valueOf(r.param("access_token")));
		if (grant == null || !grant.clientId.equals(r.param("client_id")) || !grant.uid.equals(r.param("uid"))) {
			return error("invalid_token");
		}
		if (top && !grant.scope.contains("user_higher_show")) {
			return error("insufficient_scope");
		}
		JsonObject user = USERS.get(grant.uid);
		JsonObject result = new JsonObject();
		for (String key : new String[] {"letv_uid", "nickname", "file_300*300", "file_200*200", "file_70*70", "file_50*50"}) {
			result.add(key, user.get(key));
		}
		if (top) {
			result.add("mobile", user.get("mobile"));
		}
		return ok(result);
	}

	private static String newToken() {
		return new BigInteger(130, RANDOM).toString(32);
	}

	private static Response ok(JsonObject result) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 1);
		answer.add("result", result);
		return Response.json(answer);
	}

	private static Response error(String error) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 0);
		answer.addProperty("error", error);
		return Response.json(answer);
	}
}
