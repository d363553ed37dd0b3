// Stand-in for Twitter (twitter4j's settings twitter4j.oauth.*URL and twitter4j.restBaseURL): its OAuth 1.0a
// sign-in (request token, authorize page, access token) and posting a status, with or without an image.
package com.ralratra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Under /twitter/: oauth/request_token, oauth/authorize (the user approves at once: it redirects to
 * the callback with a verifier), oauth/access_token and 1.1/statuses/update(_with_media).json. Each
 * step takes only the tokens this stand-in issued; signatures are not checked.
 */
public class TwitterApi implements HttpHandler {

	/** Request token: its callback, then the verifier the authorize page gave. */
	private final Map<String, String[]> requestTokens = new HashMap<>();
	/** Access token: its user id. */
	private final Map<String, String> accessTokens = new HashMap<>();
	private final List<Map<String, Object>> statuses = new ArrayList<>();
	private final ApiServer s;

	TwitterApi(ApiServer server) {
		s = server;
	}

	/** The statuses posted so far, each with its "text", "user_id" and the "media" bytes (or null). */
	public synchronized List<Map<String, Object>> statuses() {
		return new ArrayList<>(statuses);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/twitter/".length());
		byte[] body = ApiServer.read(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> params = ApiServer.form(ex.getRequestURI().getRawQuery(), new HashMap<>());
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			ApiServer.form(auth.substring(6).replaceAll("\"?\\s*,\\s*", "&").replace("=\"", "=").replaceAll("\"$", ""), params);
		}
		byte[] media = null;
		if (type.startsWith("multipart/form-data")) {
			media = multipart(body, type.substring(type.indexOf("boundary=") + 9), params);
		} else {
			ApiServer.form(new String(body, StandardCharsets.UTF_8), params);
		}
		synchronized (this) {
			String token = params.get("oauth_token");
			if (path.equals("oauth/request_token") && params.get("oauth_callback") != null) {
				String issued = s.token();
				requestTokens.put(issued, new String[] {params.get("oauth_callback"), null});
				reply(ex, 200, "text/plain", "oauth_token=" + issued + "&oauth_token_secret=" + s.token() + "&oauth_callback_confirmed=true");
			} else if (path.equals("oauth/authorize") && requestTokens.containsKey(token)) {
				String[] request = requestTokens.get(token);
				request[1] = s.token();
				ex.getResponseHeaders().set("Location", request[0] + (request[0].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + request[1]);
				reply(ex, 302, "text/plain", "");
			} else if (path.equals("oauth/access_token") && requestTokens.containsKey(token)
					&& params.get("oauth_verifier") != null && params.get("oauth_verifier").equals(requestTokens.get(token)[1])) {
				requestTokens.remove(token);
				String issued = s.token(), userId = String.valueOf(accessTokens.size() + 1);
				accessTokens.put(issued, userId);
				reply(ex, 200, "text/plain", "oauth_token=" + issued + "&oauth_token_secret=" + s.token() + "&user_id=" + userId + "&screen_name=user" + userId);
			} else if (path.matches("1\\.1/statuses/update(_with_media)?\\.json") && accessTokens.containsKey(token) && params.get("status") != null) {
				Map<String, Object> status = new HashMap<>();
				status.put("text", params.get("status"));
				status.put("user_id", accessTokens.get(token));
				status.put("media", media);
				statuses.add(status);
				reply(ex, 200, "application/json", ApiServer.JSON.writeValueAsString(ApiServer.row("id", statuses.size(), "text", params.get("status"))));
			} else {
				reply(ex, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			}
		}
	}

	/** The form fields of a multipart body go into params; returns the bytes of its file part, if any. */
	private static byte[] multipart(byte[] body, String boundary, Map<String, String> params) {
		byte[] media = null;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int end = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (end < 0 || name < 0 || name > end) {
				continue;
			}
			byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, end).contains("filename=")) {
				media = value;
			} else {
				params.put(part.substring(name + 6, part.indexOf('"', name + 6)), new String(value, StandardCharsets.UTF_8));
			}
		}
		return media;
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		ApiServer.send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}
}
