// Stand-in for the Balanced payments API (api.balancedpayments.com) as BalancedUtils calls it:
// POST /bank_accounts, which creates a bank account from the details the app sends.
package com.ralratra.server;

import static com.ralratra.server.ApiServer.row;

import com.ralratra.server.ApiServer.Row;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Keeps each account it creates, with its href and the account number masked as Balanced shows
 * it, and answers with Balanced's "bank_accounts" array holding it.
 */
class BalancedApi {

	private final ApiServer s;

	BalancedApi(ApiServer server) {
		s = server;
	}

	void bankAccounts(HttpExchange ex) throws IOException {
		Map<?, ?> body = ApiServer.JSON.readValue(ApiServer.read(ex.getRequestBody()), Map.class);
		String number = String.valueOf(body.get("account_number"));
		Row account;
		synchronized (s) {
			String id = "BA" + s.token();
			account = s.insert("balanced_accounts", row("id", id, "href", "/bank_accounts/" + id, "name", body.get("name"),
					"routing_number", body.get("routing_number"), "account_number", number.replaceAll(".(?=.{4})", "x"), "account_type", body.get("account_type")));
		}
		ApiServer.send(ex, 201, "application/json", ApiServer.JSON.writeValueAsBytes(row("bank_accounts", Collections.singletonList(account))));
	}
}
