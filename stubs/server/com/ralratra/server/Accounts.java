// Part of the replacement for the app's API server: users and sessions, devices, connected apps,
// friends, notifications, rewards and withdrawals, and the health account.
package com.ralratra.server;

import com.ralratra.server.ApiServer.Fail;
import com.ralratra.server.ApiServer.Row;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.ralratra.server.ApiServer.ok;
import static com.ralratra.server.ApiServer.row;

class Accounts {

	private final ApiServer s;

	Accounts(ApiServer server) {
		s = server;
		s.route("POST", "!api/users", this::signUp);
		s.route("POST", "!api/users/facebook", this::signUpFacebook);
		s.route("POST", "!api/users/login", this::login);
		s.route("POST", "!api/users/facebook_login", this::facebookLogin);
		s.route("GET", "api/users/me", c -> ok("user", user(s, c.user())));
		s.route("PUT", "api/users/me/password", this::changePassword);
		s.route("PUT", "api/users/me/profile_picture", c -> {
			c.user().put("profile_picture", c.str("profile_picture"));
			return ok("user", user(s, c.user()));
		});
		s.route("PUT", "api/users/me/program_type", c -> {
			c.user().put("_program_type", c.str("program_type"));
			return ok();
		});
		s.route("POST", "api/users/me/promo_codes", this::promoCode);
		s.route("POST", "!api/devices", this::device);
		s.route("GET", "api/permissions", c -> s.select("permissions", "_user", c.user().get("id")));
		s.route("POST", "api/permissions", this::savePermission);
		s.route("DELETE", "api/permissions/#", c -> {
			s.table("permissions").values().remove(permission(c, c.id(2)));
			return ok();
		});
		s.route("POST", "api/permissions/#/sync", c -> {
			permission(c, c.id(2)).put("last_update_time", s.utcNow());
			List<Object> synced = new ArrayList<>();
			for (Row a : s.select("attendances", "_user", c.user().get("id"), "_service", c.id(2))) {
				synced.add(Activities.attendance(s, a, true));
			}
			return ok("activity", synced);
		});
		s.route("POST", "api/friendships/find", this::findFriends);
		s.route("PUT", "api/friendships", this::updateFriendships);
		s.route("GET", "api/notifications/#", c -> ok("notification", notification(s, s.owned("notifications", c.id(2), c.user()))));
		s.route("PUT", "api/notifications/#", this::markNotification);
		s.route("GET", "api/withdraw_accounts", c -> ok("withdraw_account", s.select("withdraw_accounts", "_user", c.user().get("id"))));
		s.route("GET", "api/withdraw_accounts/#", c -> ok("withdraw_account", payPalChecked(s.owned("withdraw_accounts", c.id(2), c.user()))));
		s.route("POST", "api/withdraw_accounts", this::addWithdrawAccount);
		s.route("POST", "api/withdrawals", this::withdraw);
		s.route("POST", "!api/health/login", this::healthLogin);
		s.route("GET", "!api/health/bank_accounts", c -> ok("bank_accounts", s.select("bank_accounts", "_user", c.healthUser().get("id"))));
		s.route("POST", "!api/health/bank_accounts", this::addBankAccount);
		s.route("DELETE", "!api/health/bank_accounts/#", c -> {
			s.table("bank_accounts").remove(s.owned("bank_accounts", c.id(3), c.healthUser()).get("id"));
			return ok();
		});
		s.route("GET", "!api/health/claims", c -> ok("claims", s.select("claims", "_user", c.healthUser().get("id"))));
		s.route("POST", "!api/health/claims", c -> ok("claim", s.insert("claims", row("title", c.str("title"), "created_at", s.utcNow(),
				"status", 0, "attachments", urls(c), "_user", c.healthUser().get("id")))));
		s.route("PUT", "!api/health/claims/#", c -> {
			Row claim = s.owned("claims", c.id(3), c.healthUser());
			claim.put("attachments", urls(c));
			return ok("claim", claim);
		});
		s.route("GET", "!api/health/deductible", this::deductible);
	}

	// Users and sessions

	/** The profile as UserModel reads it. */
	static Row user(ApiServer s, Row user) {
		Object id = user.get("id");
		List<Object> rewards = new ArrayList<>();
		rewards.add(rewardAccount(s, user));
		return row("id", id, "name", user.get("name"), "email", user.get("_email"), "paypalEmail", user.get("paypalEmail"),
				"created_at", user.get("created_at"), "delete_request_time", user.get("delete_request_time"),
				"permissions", s.select("permissions", "_user", id), "total_workouts", s.select("attendances", "_user", id, "status_code", 1).size(),
				"profile_picture", user.get("profile_picture"), "reward_account", rewards);
	}

	static Row rewardAccount(ApiServer s, Row user) {
		Row account = s.find("reward_accounts", "_user", user.get("id"));
		return account != null ? account : s.insert("reward_accounts", row("balance", new BigDecimal("0.00"), "name", "Rewards", "message", null,
				"withdrawable", true, "_user", user.get("id")));
	}

	private Object signUp(Call c) {
		String name = c.str("name"), email = c.str("email").trim().toLowerCase(), password = c.str("password");
		if (!password.equals(c.params.get("password_confirmation"))) {
			throw new Fail(400, "Password confirmation doesn't match password");
		}
		if (s.find("users", "_email", email) != null) {
			throw new Fail(409, "Email has already been taken");
		}
		return newUser(c, row("name", name, "_email", email, "_password", hash(password)));
	}

	private Object signUpFacebook(Call c) {
		String token = c.str("facebook_token");
		if (s.find("users", "_facebook", token) != null) {
			throw new Fail(409, "This Facebook account already has a user");
		}
		return newUser(c, row("name", null, "_facebook", token));
	}

	private Object newUser(Call c, Row values) {
		values.put("created_at", s.utcNow());
		values.put("_download_id", c.opt("download_id"));
		Row user = s.insert("users", values);
		signIn(c, user);
		return ok("user", user(s, user));
	}

	private void signIn(Call c, Row user) {
		c.setCookie = s.token();
		s.sessions.put(c.setCookie, (Long) user.get("id"));
	}

	private Object login(Call c) {
		Row user = s.find("users", "_email", c.str("email").trim().toLowerCase());
		if (user == null || !hash(c.str("password")).equals(user.get("_password"))) {
			throw new Fail(403, "Invalid email or password");
		}
		signIn(c, user);
		return ok();
	}

	private Object facebookLogin(Call c) {
		Row user = s.find("users", "_facebook", c.str("facebook_token"));
		if (user == null) {
			throw new Fail(403, "No user has this Facebook account");
		}
		signIn(c, user);
		return ok();
	}

	/** A new password ends every session of the user and hands out a new one. */
	private Object changePassword(Call c) {
		Row user = c.user();
		if (!hash(c.str("current_password")).equals(user.get("_password"))) {
			throw new Fail(400, "Current password is incorrect");
		}
		if (!c.str("password").equals(c.params.get("password_confirmation"))) {
			throw new Fail(400, "Password confirmation doesn't match password");
		}
		user.put("_password", hash(c.str("password")));
		s.sessions.values().removeIf(user.get("id")::equals);
		signIn(c, user);
		return ok();
	}

	private static String hash(String password) {
		return ApiServer.hex(ApiServer.digest(password.getBytes(StandardCharsets.UTF_8)));
	}

	private Object promoCode(Call c) {
		Row user = c.user();
		Row code = s.find("promo_codes", "_code", c.str("code").trim());
		if (code == null) {
			throw new Fail(400, "This promo code is not valid");
		}
		if (s.find("promo_uses", "_code", code.get("id"), "_user", user.get("id")) != null) {
			throw new Fail(409, "You have already used this promo code");
		}
		s.insert("promo_uses", row("_code", code.get("id"), "_user", user.get("id")));
		Row account = rewardAccount(s, user);
		account.put("balance", ((BigDecimal) account.get("balance")).add((BigDecimal) code.get("_amount")));
		return ok();
	}

	private Object device(Call c) {
		Row user = c.session();
		Row device = s.find("devices", "_token", c.str("token"));
		if (device == null) {
			device = s.insert("devices", row("success", 1, "_token", c.str("token")));
		}
		device.put("_user", user == null ? null : user.get("id"));
		return row("device", device);
	}

	// Connected apps and friends

	private Row permission(Call c, long serviceId) {
		Row permission = s.find("permissions", "_user", c.user().get("id"), "api_service_id", serviceId);
		if (permission == null) {
			throw new Fail(404, "This app is not connected");
		}
		return permission;
	}

	private Object savePermission(Call c) {
		long service = c.num("api_service_id");
		String token = c.str("token");
		Row permission = s.find("permissions", "_user", c.user().get("id"), "api_service_id", service);
		if (permission == null) {
			permission = s.insert("permissions", row("api_service_id", service, "_user", c.user().get("id")));
		}
		permission.put("app_user_id", c.opt("app_user_id"));
		permission.put("status_code", 1);
		permission.put("service_health_status", 1);
		permission.put("permission", c.flag("permission"));
		permission.put("last_update_time", s.utcNow());
		permission.put("_token", token);
		permission.put("_secret", c.opt("secret"));
		permission.put("_description", c.opt("description"));
		return permission;
	}

	private Object findFriends(Call c) {
		Row me = c.user();
		List<Row> users = new ArrayList<>();
		if (c.opt("emails") != null) {
			for (Object email : c.list("emails")) {
				users.addAll(s.select("users", "_email", String.valueOf(email).trim().toLowerCase()));
			}
		} else {
			long service = c.num("api_service_id");
			for (Object appUserId : c.list("app_user_ids")) {
				for (Row p : s.select("permissions", "api_service_id", service, "app_user_id", String.valueOf(appUserId))) {
					users.add(s.table("users").get(p.get("_user")));
				}
			}
		}
		List<Object> found = new ArrayList<>();
		for (Row friend : users) {
			if (friend != null && !friend.equals(me)) {
				Row friendship = s.find("friendships", "_user", me.get("id"), "_friend", friend.get("id"));
				if (friendship == null) {
					friendship = s.insert("friendships", row("active", false, "_user", me.get("id"), "_friend", friend.get("id")));
				}
				found.add(row("id", friendship.get("id"), "friend", row("id", friend.get("id"), "email", friend.get("_email"),
						"permissions", s.select("permissions", "_user", friend.get("id"))), "active", friendship.get("active")));
			}
		}
		return ok("friendships", found);
	}

	/** Turning a friendship on invites the friend: they get a notification. */
	private Object updateFriendships(Call c) {
		Row me = c.user();
		for (Object item : c.list("friendships")) {
			Map<?, ?> change = (Map<?, ?>) item;
			Row friendship = s.owned("friendships", ((Number) change.get("id")).longValue(), me);
			boolean active = Boolean.TRUE.equals(change.get("active"));
			if (active && !Boolean.TRUE.equals(friendship.get("active"))) {
				notify(s, (Long) friendship.get("_friend"), 3, "New friend", me.get("name") + " added you as a friend", null);
			}
			friendship.put("active", active);
		}
		return ok();
	}

	// Notifications

	static Row notify(ApiServer s, long userId, int type, String title, String message, Object feedItemId) {
		return s.insert("notifications", row("title", title, "message", message, "notification_type", type, "_user", userId, "_feed_item", feedItemId,
				"_seen", false, "_received", false));
	}

	static Row notification(ApiServer s, Row n) {
		Row item = n.get("_feed_item") == null ? null : s.table("feed_items").get(n.get("_feed_item"));
		return row("id", n.get("id"), "title", n.get("title"), "message", n.get("message"),
				"feed_item", item == null ? null : Activities.feedItem(s, item), "notification_type", n.get("notification_type"));
	}

	private Object markNotification(Call c) {
		Row n = s.owned("notifications", c.id(2), c.user());
		for (String status : new String[] {"seen", "received"}) {
			if (c.opt(status) != null) {
				n.put("_" + status, c.flag(status));
				return ok();
			}
		}
		throw new Fail(400, "Unknown notification status");
	}

	// Rewards and withdrawals

	private Object addWithdrawAccount(Call c) {
		Row user = c.user();
		String email = user.get("paypalEmail") != null ? (String) user.get("paypalEmail") : (String) user.get("_email");
		user.put("paypalEmail", email);
		return ok("withdraw_account", payPalChecked(s.insert("withdraw_accounts", row("paypal_email", email,
				"_user", user.get("id"), "_code", c.str("code")))));
	}

	/** Sets the account's status from PayPal's: verified once its owner has verified it with PayPal. */
	private Row payPalChecked(Row account) {
		account.put("paypal_verified_status", s.find("paypal_verified", "_email", account.get("paypal_email")) != null);
		return account;
	}

	private Object withdraw(Call c) {
		Row user = c.user();
		Row account = s.owned("withdraw_accounts", c.num("withdraw_account_id"), user);
		BigDecimal amount = c.dec("amount");
		Row rewards = rewardAccount(s, user);
		BigDecimal balance = (BigDecimal) rewards.get("balance");
		if (amount.signum() <= 0) {
			throw new Fail(400, "Enter an amount to withdraw");
		}
		if (amount.compareTo(balance) > 0) {
			throw new Fail(400, "You can withdraw at most " + balance);
		}
		if (!Boolean.TRUE.equals(account.get("paypal_verified_status"))) {
			throw new Fail(400, "This PayPal account is not verified");
		}
		rewards.put("balance", balance.subtract(amount));
		s.insert("withdrawals", row("_user", user.get("id"), "_account", account.get("id"), "_amount", amount, "_time", s.utcNow()));
		return ok();
	}

	// Health

	private Object healthLogin(Call c) {
		Row user = s.find("users", "_email", c.str("email").trim().toLowerCase());
		if (user == null || !hash(c.str("password")).equals(user.get("_password"))) {
			throw new Fail(401, "Invalid email or password");
		}
		String token = s.token();
		s.healthTokens.put(token, new Object[] {user.get("id"), s.clock.millis() + 3600_000L});
		return row("access_token", token, "token_type", "bearer", "expires_in", 3600);
	}

	private Object addBankAccount(Call c) {
		Row user = c.healthUser();
		if (s.find("bank_accounts", "_user", user.get("id"), "_href", c.str("href")) != null) {
			throw new Fail(409, "This bank account is already added");
		}
		// An account that the Balanced stand-in created is saved with its bank name and masked number.
		Row created = s.find("balanced_accounts", "href", c.str("href"));
		if (created == null) {
			created = new Row();
		}
		return ok("bank_account", s.insert("bank_accounts", row("bank_name", created.get("bank_name"),
				"account_number", created.get("account_number"), "verified", false,
				"_user", user.get("id"), "_href", c.str("href"))));
	}

	private static List<Object> urls(Call c) {
		List<Object> urls = new ArrayList<>();
		for (Object url : c.list("images")) {
			urls.add(String.valueOf(url));
		}
		return urls;
	}

	/** Earnings lower the deductible; claims use it up. The base comes from the user's pool pacts. */
	private Object deductible(Call c) {
		Row user = c.healthUser();
		BigDecimal earned = BigDecimal.ZERO, claims = BigDecimal.ZERO;
		List<Object> events = new ArrayList<>();
		for (Row claim : s.select("claims", "_user", user.get("id"))) {
			BigDecimal paid = claim.get("pact_pays") == null ? BigDecimal.ZERO : (BigDecimal) claim.get("pact_pays");
			claims = claims.add(paid);
			events.add(row("id", claim.get("id"), "date", claim.get("created_at"), "title", claim.get("title"), "description", null,
					"amount", paid.negate(), "type", "claim"));
		}
		for (Row w : s.select("pact_weeks", "_user", user.get("id"))) {
			BigDecimal money = (BigDecimal) Activities.week(s, w, false).get("money_earned");
			if (money != null && money.signum() > 0) {
				earned = earned.add(money);
				events.add(row("id", w.get("id"), "date", w.get("end_date") + "T23:59:59", "title", "Pact earnings", "description", null,
						"amount", money, "type", "transaction"));
			}
		}
		for (Row e : s.select("health_earnings", "_user", user.get("id"))) {
			earned = earned.add((BigDecimal) e.get("amount"));
			events.add(row("id", e.get("id"), "date", e.get("date"), "title", e.get("title"), "description", null,
					"amount", e.get("amount"), "type", "transaction"));
		}
		BigDecimal base = BigDecimal.ZERO;
		for (Row source : s.select("payment_sources", "_user", user.get("id"))) {
			Row pool = source.get("_pool") == null ? null : s.table("pools").get(source.get("_pool"));
			if (pool != null && pool.get("_deductible") != null) {
				base = base.max((BigDecimal) pool.get("_deductible"));
			}
		}
		BigDecimal effective = base.subtract(earned).max(BigDecimal.ZERO);
		return ok("deductible_composite", row("id", user.get("id"), "base_deductible", base, "effective_deductible", effective,
				"remaining_deductible", effective.subtract(claims).max(BigDecimal.ZERO), "total_earned", earned, "total_claims", claims, "events", events));
	}
}
