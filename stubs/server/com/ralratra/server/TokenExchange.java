// Stand-in for the OAuth2 token exchange of the connected apps Fitbit, Jawbone, Moves and RunKeeper
// (ConnectAppActivity.handleOAuth2Callback, setting pact.oauth.url): POST /oauth2/token.
package com.ralratra.server;

import static com.ralratra.server.ApiServer.row;

import com.ralratra.server.ApiServer.Fail;

import java.nio.charset.StandardCharsets;

/** Swaps an authorization code for an access token and the service's user id, both made from the client and the code. */
class TokenExchange {

	TokenExchange(ApiServer s) {
		s.route("POST", "!oauth2/token", c -> {
			if (!"authorization_code".equals(c.opt("grant_type"))) {
				throw new Fail(400, "unsupported_grant_type");
			}
			byte[] grant = (c.str("client_id") + ":" + c.str("code")).getBytes(StandardCharsets.UTF_8);
			return row("access_token", ApiServer.hex(ApiServer.digest(grant)), "token_type", "bearer",
					"id", ApiServer.hex(ApiServer.digest(c.str("code").getBytes(StandardCharsets.UTF_8))).substring(0, 8));
		});
	}
}
