// Stand-in for Stripe's API (api.stripe.com) as stripe-java calls it for the app: POST /v1/tokens,
// which turns the card details the app sends into a card token.
package com.ralratra.server;

import static com.ralratra.server.ApiServer.row;

import com.ralratra.server.ApiServer.Row;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A billing stand-in: every card is declined (Stripe's card error, which stripe-java throws as
 * CardException) unless a test has approved its number ({@link ApiServer#approveCard}) and it
 * has an expiry. An approved card gets a token made from the card it was given.
 */
class StripeApi {

	private final ApiServer s;

	StripeApi(ApiServer server) {
		s = server;
	}

	void tokens(HttpExchange ex) throws IOException {
		Map<String, String> card = ApiServer.form(new String(ApiServer.read(ex.getRequestBody()), StandardCharsets.UTF_8), new HashMap<>());
		String number = card.getOrDefault("card[number]", "");
		int status = 200;
		Row reply;
		synchronized (s) {
			if (s.find("approved_cards", "_number", number) == null || card.get("card[exp_month]") == null || card.get("card[exp_year]") == null) {
				status = 402;
				reply = row("error", row("type", "card_error", "code", "card_declined", "message", "Your card was declined.", "param", ""));
			} else {
				reply = row("id", "tok_" + s.token(), "object", "token", "type", "card", "livemode", false, "used", false, "created", s.clock.millis() / 1000,
						"card", row("id", "card_" + s.token(), "object", "card", "last4", number.substring(number.length() - 4),
								"exp_month", Integer.valueOf(card.get("card[exp_month]")), "exp_year", Integer.valueOf(card.get("card[exp_year]")),
								"brand", brand(number), "fingerprint", ApiServer.hex(ApiServer.digest(number.getBytes(StandardCharsets.UTF_8))).substring(0, 16)));
			}
		}
		ApiServer.send(ex, status, "application/json", ApiServer.JSON.writeValueAsBytes(reply));
	}

	/** The card network by the number's first digits. */
	private static String brand(String number) {
		return number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2.*") ? "MasterCard" : number.matches("3[47].*") ? "American Express"
				: number.startsWith("6") ? "Discover" : "Unknown";
	}
}
