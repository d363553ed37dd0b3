// Part of the replacement for the app's API server: pacts and breaks, pools and payment sources,
// gyms, attendances and votes, exercises, bug reports and the social feed.
package com.ralratra.server;

import com.ralratra.server.ApiServer.Fail;
import com.ralratra.server.ApiServer.Row;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ralratra.server.ApiServer.ok;
import static com.ralratra.server.ApiServer.row;

/**
 * A pact is a user's weekly commitment for one pact type (1 gym, 2 logging, 3 veggie), kept as a
 * plan; each week it covers gets its own row (id, dates, days and stakes), made when first asked
 * for. Attendance counts, earnings and status are worked out from the attendances when sent.
 */
class Activities {

	private static final int[] MAX_PER_DAY = {0, 1, 1, 5};
	private static final int VOTES_TO_DECIDE = 3;
	/** The app's minimum workout length (its AppConstants.WORKOUT_LENGTH_MINUTES), in seconds. */
	private static final long WORKOUT_SECONDS = 30 * 60;
	private static final int PAGE = 20;
	private final ApiServer s;

	Activities(ApiServer server) {
		s = server;
		s.route("POST", "api/pacts", this::createPact);
		s.route("PUT", "api/pacts/#/pool", this::addPool);
		s.route("GET", "api/pacts", c -> ok("pact", weeks(c.user(), c.date("date"), c.flag("include_activity"))));
		s.route("PUT", "api/pacts/#", this::changePact);
		s.route("POST", "api/breaks", this::scheduleBreak);
		s.route("DELETE", "api/breaks", this::cancelBreak);
		s.route("POST", "api/users/me/freeze", this::freeze);
		s.route("DELETE", "api/users/me", this::deleteUser);
		s.route("POST", "api/users/me/cancel_delete", this::cancelDelete);
		s.route("POST", "api/trials", this::trial);
		s.route("POST", "api/pools/join", this::joinPool);
		s.route("POST", "api/payment_sources", c -> ok("payment_source", source(c, c.user(), "", null)));
		s.route("PUT", "api/payment_sources/#", c -> ok("payment_source", source(c, c.user(), "", s.owned("payment_sources", c.id(2), c.user()))));
		s.route("POST", "api/payment_sources/paypal_preauth", c -> ok("preapproval_key",
				s.insert("preapprovals", row("_key", "PA-" + s.token(), "_user", c.user().get("id"))).get("_key")));
		s.route("GET", "api/gyms/nearby", this::nearbyGyms);
		s.route("GET", "api/gyms/#", c -> ok("gym", s.owned("gyms", c.id(2), null)));
		s.route("POST", "api/gyms", c -> ok("gym", s.insert("gyms", row("latitude", c.dbl("latitude"), "longitude", c.dbl("longitude"),
				"name", c.str("name"), "address", c.opt("address"), "city", null, "state", null, "zip", null, "radius", c.dbl("radius")))));
		s.route("POST", "api/attendances/check_in", this::checkIn);
		s.route("POST", "api/attendances/#/check_out", this::checkOut);
		s.route("POST", "api/attendances/home_workout", c -> ok("Activity", attendance(s, start(c.user(), "home workout", "accelerometer"), true)));
		s.route("POST", "api/attendances/veggie", this::veggie);
		s.route("GET", "api/attendances/voteable", this::voteable);
		s.route("GET", "api/attendances/#/votes", c -> ok("vote", votes(s, s.owned("attendances", c.id(2), null))));
		s.route("POST", "api/attendances/#/votes", this::vote);
		s.route("POST", "api/attendances/#/flags", this::flag);
		s.route("GET", "api/exercises", this::exercises);
		s.route("POST", "api/attendances/#/workout_details", this::saveWorkoutDetail);
		s.route("GET", "api/workout_details/#", c -> ok("workout_detail", s.owned("workout_details", c.id(2), null)));
		s.route("POST", "api/bug_reports", this::bugReport);
		s.route("GET", "api/feed_items", this::feed);
		s.route("POST", "api/feed_items", c -> ok("feed_item", feedItem(s, saveFeedItem(c, s.insert("feed_items", row("image_url", null,
				"created_at", s.utcNow(), "_user", c.user().get("id"), "_complete", false))))));
		s.route("PUT", "api/feed_items/#", c -> ok("feed_item", feedItem(s, saveFeedItem(c, s.owned("feed_items", c.id(2), c.user())))));
		s.route("POST", "api/feed_items/#/images", c -> {
			Row item = s.owned("feed_items", c.id(2), c.user());
			item.put("image_url", c.str("url"));
			item.put("_complete", true);
			return ok();
		});
	}

	// Pacts

	private static int typeOf(Row attendance) {
		Object type = attendance.get("activity_type");
		return "food photo".equals(type) ? 3 : "meal log".equals(type) ? 2 : 1;
	}

	private int pactType(Call c) {
		long type = c.num("pact_type");
		if (type < 1 || type > 3) {
			throw new Fail(400, "Unknown pact type");
		}
		return (int) type;
	}

	private Row plan(Row user, int type, boolean required) {
		Row plan = s.find("plans", "_user", user.get("id"), "_type", type);
		if (plan == null && required) {
			throw new Fail(400, "You have no pact of this type");
		}
		return plan;
	}

	private void commitment(Call c, int type, Row into) {
		long days = c.num("days_committed"), stakes = c.num("stakes");
		if (days < 1 || days > 7 * MAX_PER_DAY[type] || stakes < 0) {
			throw new Fail(400, "Days or stakes out of range");
		}
		into.put("days_committed", (int) days);
		into.put("stakes", (int) stakes);
	}

	private Object createPact(Call c) {
		Row user = c.user();
		int type = pactType(c);
		if (plan(user, type, false) != null) {
			throw new Fail(409, "You already have this pact");
		}
		Row plan = row("_user", user.get("id"), "_type", type, "_start", s.today().toString(), "_trial", false, "_signup", c.flag("signup"));
		commitment(c, type, plan);
		plan.put("_pool", pool(c, user));
		plan.put("_source", sourceParam(c, user));
		plan = s.insert("plans", plan);
		return ok("pact", week(s, weekRow(plan, s.today().with(DayOfWeek.MONDAY)), false));
	}

	/** The pool_id parameter: a pool the user has joined, or null. */
	private Long pool(Call c, Row user) {
		Long id = c.optNum("pool_id");
		if (id != null && s.find("payment_sources", "_user", user.get("id"), "_pool", id) == null) {
			throw new Fail(400, "You have not joined this pool");
		}
		return id;
	}

	private Object addPool(Call c) {
		Row user = c.user();
		Row plan = s.table("plans").get(s.owned("pact_weeks", c.id(2), user).get("_plan"));
		plan.put("_pool", pool(c, user));
		Object source = sourceParam(c, user);
		if (source != null) {
			plan.put("_source", source);
		}
		return ok();
	}

	/** The rows of the week holding that date: each pact not fully on a break, then the breaks in that week. */
	private List<Object> weeks(Row user, LocalDate date, boolean activity) {
		LocalDate monday = date.with(DayOfWeek.MONDAY), sunday = monday.plusDays(6);
		List<Object> out = new ArrayList<>();
		for (Row plan : s.select("plans", "_user", user.get("id"))) {
			Row pause = s.find("breaks", "_user", user.get("id"), "pact_type", plan.get("_type"));
			boolean paused = pause != null && !LocalDate.parse((String) pause.get("start_date")).isAfter(monday)
					&& (pause.get("end_date") == null || !LocalDate.parse((String) pause.get("end_date")).isBefore(sunday));
			if (!LocalDate.parse((String) plan.get("_start")).isAfter(sunday) && !paused) {
				out.add(week(s, weekRow(plan, monday), activity));
			}
		}
		for (Row pause : s.select("breaks", "_user", user.get("id"))) {
			if (!LocalDate.parse((String) pause.get("start_date")).isAfter(sunday)
					&& (pause.get("end_date") == null || !LocalDate.parse((String) pause.get("end_date")).isBefore(monday))) {
				out.add(pause);
			}
		}
		return out;
	}

	private Row weekRow(Row plan, LocalDate monday) {
		Row week = s.find("pact_weeks", "_plan", plan.get("id"), "_monday", monday.toString());
		if (week == null) {
			LocalDate planStart = LocalDate.parse((String) plan.get("_start"));
			String start = (planStart.isAfter(monday) ? planStart : monday).toString();
			week = s.insert("pact_weeks", row("start_date", start, "end_date", monday.plusDays(6).toString(), "lock_date", start, "skipped", false,
					"days_committed", plan.get("days_committed"), "stakes", plan.get("stakes"), "pact_type", plan.get("_type"),
					"_plan", plan.get("id"), "_user", plan.get("_user"), "_monday", monday.toString()));
		}
		return week;
	}

	/** A week as PactModel reads it, with what was attended, earned and its processing status. */
	static Row week(ApiServer s, Row week, boolean activity) {
		Row plan = s.table("plans").get(week.get("_plan"));
		Row user = s.table("users").get(week.get("_user"));
		int type = (Integer) plan.get("_type"), days = (Integer) week.get("days_committed"), stakes = (Integer) week.get("stakes");
		LocalDate start = LocalDate.parse((String) week.get("start_date")), end = LocalDate.parse((String) week.get("end_date"));
		List<Object> activities = new ArrayList<>();
		Map<LocalDate, Integer> perDay = new HashMap<>();
		int attended = 0;
		for (Row a : s.select("attendances", "_user", week.get("_user"))) {
			LocalDate day = LocalDateTime.parse((String) a.get("enter"), ApiServer.DATETIME_T).toLocalDate();
			if (typeOf(a) == type && !day.isBefore(start) && !day.isAfter(end)) {
				activities.add(attendance(s, a, false));
				if (Integer.valueOf(1).equals(a.get("status_code")) && perDay.merge(day, 1, Integer::sum) <= MAX_PER_DAY[type]) {
					attended++;
				}
			}
		}
		boolean paid = plan.get("_source") != null;
		for (Row source : s.select("payment_sources", "_user", week.get("_user"))) {
			paid |= String.valueOf(source.get("type")).matches("StripePaymentSource|PaypalPaymentSource");
		}
		boolean past = end.isBefore(s.today());
		BigDecimal earned = new BigDecimal(past ? -stakes * Math.max(0, days - attended) : 0).setScale(2);
		int status = past ? (attended >= days ? 2 : 4) : user != null && user.get("delete_request_time") != null ? 52 : 0;
		Row out = row("id", week.get("id"), "start_date", week.get("start_date"), "end_date", week.get("end_date"),
				"lock_date", week.get("lock_date"), "skipped", false, "days_committed", days, "days_attended", attended, "stakes", stakes,
				"money_earned", earned, "is_health", plan.get("_pool") != null, "pact_type", type,
				"program_type", paid ? 1 : Boolean.TRUE.equals(plan.get("_trial"))
						|| user != null && "free_trial".equals(user.get("_program_type")) ? 2 : 0, "processing_status", status);
		if (activity) {
			out.put("activity", activities);
		}
		return out;
	}

	/** Changes the week itself up to its lock date, else from the next week on; later weeks follow. */
	private Object changePact(Call c) {
		Row user = c.user();
		Row week = s.owned("pact_weeks", c.id(2), user);
		Row plan = s.table("plans").get(week.get("_plan"));
		commitment(c, (Integer) plan.get("_type"), plan);
		LocalDate monday = LocalDate.parse((String) week.get("_monday"));
		boolean open = !s.today().isAfter(LocalDate.parse((String) week.get("lock_date")));
		for (Row w : s.select("pact_weeks", "_plan", plan.get("id"))) {
			LocalDate m = LocalDate.parse((String) w.get("_monday"));
			if (m.isAfter(monday) || open && m.equals(monday)) {
				w.put("days_committed", plan.get("days_committed"));
				w.put("stakes", plan.get("stakes"));
			}
		}
		return ok("pact", weeks(user, open ? monday : monday.plusDays(7), false));
	}

	private Row pause(Row user, Row plan, String start, String end) {
		Row pause = s.find("breaks", "_user", user.get("id"), "pact_type", plan.get("_type"));
		if (pause == null) {
			pause = s.insert("breaks", row("pact_type", plan.get("_type"), "_user", user.get("id")));
		}
		pause.putAll(row("start_date", start, "end_date", end, "skipped", false, "days_committed", plan.get("days_committed"),
				"stakes", plan.get("stakes"), "is_health", plan.get("_pool") != null, "processing_status", 41));
		return pause;
	}

	private Object scheduleBreak(Call c) {
		Row user = c.user();
		Row plan = plan(user, pactType(c), true);
		LocalDate start = c.date("start_date"), end = c.opt("end_date") == null ? null : c.date("end_date");
		if (end != null && end.isBefore(start)) {
			throw new Fail(400, "The break ends before it starts");
		}
		return ok("pact", pause(user, plan, start.toString(), end == null ? null : end.toString()));
	}

	private Object cancelBreak(Call c) {
		Row user = c.user();
		Row pause = s.find("breaks", "_user", user.get("id"), "pact_type", pactType(c));
		if (pause == null) {
			throw new Fail(400, "No break is scheduled");
		}
		s.table("breaks").remove(pause.get("id"));
		return ok("pact", weeks(user, s.today(), false));
	}

	/** Every pact goes on an open-ended break once the current week is over. */
	private Object freeze(Call c) {
		Row user = c.user();
		List<Object> breaks = new ArrayList<>();
		for (Row plan : s.select("plans", "_user", user.get("id"))) {
			breaks.add(pause(user, plan, s.today().with(DayOfWeek.MONDAY).plusDays(7).toString(), null));
		}
		return ok("pact", breaks);
	}

	/** Without pacts the account goes at once; with pacts it is marked and goes when they end. */
	private Object deleteUser(Call c) {
		Row user = c.user();
		if (!s.select("plans", "_user", user.get("id")).isEmpty()) {
			user.put("delete_request_time", s.utcNow());
			return ok("deleteScheduled", true);
		}
		s.table("users").remove(user.get("id"));
		s.sessions.values().removeIf(user.get("id")::equals);
		return ok("deleteScheduled", false);
	}

	private Object cancelDelete(Call c) {
		Row user = c.user();
		if (user.get("delete_request_time") == null) {
			throw new Fail(400, "No account deletion is scheduled");
		}
		user.put("delete_request_time", null);
		return ok();
	}

	private Object trial(Call c) {
		Row plan = plan(c.user(), pactType(c), true);
		if (Boolean.TRUE.equals(plan.get("_trial"))) {
			throw new Fail(409, "You have already had a trial for this pact");
		}
		plan.put("_trial", true);
		return ok();
	}

	// Pools and payment sources

	private Object joinPool(Call c) {
		Row user = c.user();
		Row pool = s.find("pools", "_identifier", c.str("identifier").trim());
		if (pool == null) {
			throw new Fail(400, "No pool has this identifier");
		}
		Row source = s.find("payment_sources", "_user", user.get("id"), "_pool", pool.get("id"));
		if (source == null) {
			source = s.insert("payment_sources", row("balance", new BigDecimal("0.00"), "type", ((List<?>) pool.get("payment_source_types")).get(0),
					"pact_types", pool.get("pact_types"), "pool_ids", new ArrayList<>(Collections.singletonList(pool.get("id"))), "_user", user.get("id"), "_pool", pool.get("id")));
		}
		return ok("pool", pool, "payment_source", source);
	}

	/** The payment_source[...] parameters: an existing source by id, or a new one from a card token or PayPal key. */
	private Object sourceParam(Call c, Row user) {
		if (c.opt("payment_source[id]") != null) {
			return s.owned("payment_sources", c.num("payment_source[id]"), user).get("id");
		}
		boolean given = c.opt("payment_source[stripe_token]") != null || c.opt("payment_source[paypal_preapproval_key]") != null;
		return given ? source(c, user, "payment_source", null).get("id") : null;
	}

	/** Creates or updates a card (Stripe token) or PayPal source from the parameters under the given prefix. */
	private Row source(Call c, Row user, String prefix, Row source) {
		String p = prefix.isEmpty() ? "" : prefix + "[", q = prefix.isEmpty() ? "" : "]";
		Row values;
		if (c.opt(p + "stripe_token" + q) != null) {
			values = row("type", "StripePaymentSource", "_stripe_token", c.str(p + "stripe_token" + q), "_cc_country", c.opt(p + "cc_country" + q),
					"_cc_fingerprint", c.opt(p + "cc_fingerprint" + q));
		} else {
			String key = c.str(p + "paypal_preapproval_key" + q);
			if (s.find("preapprovals", "_key", key, "_user", user.get("id")) == null) {
				throw new Fail(400, "This PayPal preapproval is not known");
			}
			values = row("type", "PaypalPaymentSource", "_paypal_key", key);
		}
		if (source == null) {
			source = s.insert("payment_sources", row("balance", new BigDecimal("0.00"), "pact_types", new ArrayList<>(Arrays.asList(1, 2, 3)), "pool_ids", new ArrayList<>(),
					"_user", user.get("id")));
		}
		source.putAll(values);
		return source;
	}

	// Gyms and attendances

	private Object nearbyGyms(Call c) {
		double lat = c.dbl("latitude"), lng = c.dbl("longitude");
		List<Row> near = new ArrayList<>();
		for (Row gym : s.table("gyms").values()) {
			if (miles(lat, lng, gym) <= c.dbl("radius")) {
				near.add(gym);
			}
		}
		near.sort(Comparator.comparingDouble(g -> miles(lat, lng, g)));
		return ok("Gym", near);
	}

	private static double miles(double lat1, double lng1, Row gym) {
		double lat2 = (Double) gym.get("latitude"), lng2 = (Double) gym.get("longitude"), dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A new workout in progress (status 0); one at a time. */
	private Row start(Row user, String type, String source) {
		for (Row a : s.select("attendances", "_user", user.get("id"), "exit", null)) {
			if (typeOf(a) == 1) {
				throw new Fail(409, "A workout is already in progress");
			}
		}
		return s.insert("attendances", row("activity_type", type, "source", source, "enter", s.now().format(ApiServer.DATETIME_T), "exit", null,
				"status_code", 0, "user_id", user.get("id"), "_user", user.get("id")));
	}

	private Object checkIn(Call c) {
		Row user = c.user();
		Row gym = s.owned("gyms", c.num("gym_id"), null);
		Row a = start(user, "gym", "gps");
		a.putAll(row("gym_id", gym.get("id"), "checkin_latitude", c.dbl("latitude"), "checkin_longitude", c.dbl("longitude"),
				"_accuracy", c.opt("accuracy")));
		return ok("Activity", attendance(s, a, true));
	}

	/** Ends the workout after the given seconds; one of the minimum length counts (status 1) and is checked out again when it ends for good, a shorter one fails as too short (20). */
	private Object checkOut(Call c) {
		Row a = s.owned("attendances", c.id(2), c.user());
		if (a.get("exit") != null && !Integer.valueOf(1).equals(a.get("status_code"))) {
			throw new Fail(409, "This workout is already over");
		}
		long seconds = c.num("timestamp");
		if (seconds < 0) {
			throw new Fail(400, "timestamp is not valid");
		}
		LocalDateTime enter = LocalDateTime.parse((String) a.get("enter"), ApiServer.DATETIME_T);
		LocalDateTime exit = enter.plusSeconds(seconds);
		a.put("exit", (exit.isAfter(s.now()) ? s.now() : exit).format(ApiServer.DATETIME_T));
		a.put("status_code", seconds >= WORKOUT_SECONDS ? 1 : 20);
		if (c.opt("checkout_latitude") != null) {
			a.put("checkout_latitude", c.dbl("checkout_latitude"));
			a.put("checkout_longitude", c.dbl("checkout_longitude"));
			a.put("_checkout_accuracy", c.opt("checkout_accuracy"));
		}
		a.put("_data", c.opt("data"));
		return ok("Activity", attendance(s, a, true));
	}

	/** A food photo waits (status 2) for other users' votes. */
	private Object veggie(Call c) {
		Row user = c.user();
		String time = c.time("time", ApiServer.DATETIME_T).format(ApiServer.DATETIME_T);
		return ok("Activity", attendance(s, s.insert("attendances", row("activity_type", "food photo", "source", "photo", "enter", time, "exit", time,
				"status_code", 2, "photo_url", c.str("photo_url"), "message", c.opt("message"), "user_id", user.get("id"), "_user", user.get("id"))), true));
	}

	static Row person(ApiServer s, Object id) {
		Row user = s.table("users").get(id);
		return user == null ? null : row("id", id, "name", user.get("name"), "profile_picture", user.get("profile_picture"));
	}

	/** An attendance as AttendanceModel reads it; with its feed item when asked. */
	static Row attendance(ApiServer s, Row a, boolean withFeedItem) {
		Row out = row();
		for (Map.Entry<String, Object> e : a.entrySet()) {
			if (e.getValue() != null) {
				out.put(e.getKey(), e.getValue());
			}
		}
		out.put("user", person(s, a.get("_user")));
		out.put("votes", votes(s, a));
		Row item = withFeedItem ? s.find("feed_items", "_object", a.get("id")) : null;
		if (item != null) {
			out.put("feed_item", feedItem(s, item, false));
		}
		return out;
	}

	private static List<Object> votes(ApiServer s, Row a) {
		List<Object> out = new ArrayList<>();
		for (Row v : s.select("votes", "_attendance", a.get("id"))) {
			out.add(row("id", v.get("id"), "message", v.get("message"), "opinion", v.get("opinion"), "user", person(s, v.get("user_id")), "user_id", v.get("user_id")));
		}
		return out;
	}

	private Object voteable(Call c) {
		Row user = c.user();
		List<Object> out = new ArrayList<>();
		for (Row a : s.select("attendances", "activity_type", "food photo", "status_code", 2)) {
			if (!a.get("_user").equals(user.get("id")) && s.find("votes", "_attendance", a.get("id"), "user_id", user.get("id")) == null) {
				out.add(attendance(s, a, true));
			}
		}
		return ok("Activity", out);
	}

	/** Three votes one way decide a waiting photo: verified (1) or rejected (0); the owner is told. */
	private Object vote(Call c) {
		Row user = c.user();
		Row a = s.owned("attendances", c.id(2), null);
		if (a.get("_user").equals(user.get("id"))) {
			throw new Fail(400, "You can't vote on your own activity");
		}
		if (s.find("votes", "_attendance", a.get("id"), "user_id", user.get("id")) != null) {
			throw new Fail(409, "You have already voted on this activity");
		}
		Row vote = s.insert("votes", row("message", c.opt("message") == null ? "" : c.opt("message"), "opinion", c.flag("opinion"),
				"user_id", user.get("id"), "_attendance", a.get("id")));
		int same = s.select("votes", "_attendance", a.get("id"), "opinion", vote.get("opinion")).size();
		if (Integer.valueOf(2).equals(a.get("status_code")) && same >= VOTES_TO_DECIDE) {
			a.put("status_code", c.flag("opinion") ? 1 : 0);
			Row item = s.find("feed_items", "_object", a.get("id"));
			Accounts.notify(s, (Long) a.get("_user"), 1, c.flag("opinion") ? "Activity verified" : "Activity rejected",
					c.flag("opinion") ? "Your food photo was verified" : "Your food photo was not accepted", item == null ? null : item.get("id"));
		}
		List<Object> votes = votes(s, a);
		return ok("vote", votes.get(votes.size() - 1));
	}

	private Object flag(Call c) {
		Row user = c.user();
		Row a = s.owned("attendances", c.id(2), null);
		if (c.num("user_id") != (Long) a.get("_user")) {
			throw new Fail(400, "This user did not post this activity");
		}
		s.insert("flags", row("_attendance", a.get("id"), "_user", user.get("id"), "_flagged", a.get("_user"), "_reason", c.num("reason")));
		return ok();
	}

	// Exercises, workout details and bug reports

	private Object exercises(Call c) {
		LocalDateTime since = c.opt("since") == null ? null : c.time("since", ApiServer.DATETIME);
		List<Object> changed = new ArrayList<>();
		for (Row e : s.table("exercises").values()) {
			if (since == null || LocalDateTime.parse((String) e.get("_updated"), ApiServer.DATETIME).isAfter(since)) {
				changed.add(e);
			}
		}
		int offset = c.opt("offset") == null ? 0 : (int) c.num("offset");
		List<Object> page = changed.subList(Math.min(offset, changed.size()), Math.min(offset + 100, changed.size()));
		return ok("current_time", s.now().format(ApiServer.DATETIME), "Exercise", new ArrayList<>(page));
	}

	private Object saveWorkoutDetail(Call c) {
		Row user = c.user();
		Row a = s.owned("attendances", c.id(2), user);
		List<Object> details = new ArrayList<>();
		for (Object item : c.list("exercise_details")) {
			Map<?, ?> d = (Map<?, ?>) item;
			Row exercise = d.get("exercise_id") == null ? null : s.table("exercises").get(((Number) d.get("exercise_id")).longValue());
			if (exercise == null) {
				throw new Fail(400, "Unknown exercise");
			}
			Row detail = s.insert("exercise_details", row());
			for (String key : new String[] {"sets", "reps", "distance_in_mtrs", "time_in_mins"}) {
				detail.put(key, d.get(key) == null ? 0 : Math.round(Double.parseDouble(d.get(key).toString())));
			}
			detail.put("exercise", row("id", exercise.get("id"), "name", exercise.get("name")));
			details.add(detail);
		}
		Row detail = s.insert("workout_details", row("exercise_details", details, "_title", c.opt("title"),
				"_workout_type", c.opt("workout_type"), "_notes", c.opt("notes"), "_attendance", a.get("id"), "_user", user.get("id")));
		a.put("workout_detail_id", detail.get("id"));
		return ok("id", detail.get("id"));
	}

	private Object bugReport(Call c) {
		Row user = c.user();
		Long pact = c.optNum("pact_id"), attendance = c.optNum("attendance_id");
		if (pact != null) {
			s.owned("pact_weeks", pact, user);
		}
		if (attendance != null && attendance != 0) { // 0: a manual date, not on the server
			s.owned("attendances", attendance, user);
		}
		return ok("id", s.insert("bug_reports", row("_user", user.get("id"), "_category", c.num("category"), "_pact", pact, "_attendance", attendance,
				"_comment", c.opt("comment"), "_has_payment_source", c.flag("has_payment_source"), "_time", s.utcNow())).get("id"));
	}

	// Feed

	static Row feedItem(ApiServer s, Row item) {
		return feedItem(s, item, true);
	}

	private static Row feedItem(ApiServer s, Row item, boolean withAttendance) {
		Row a = item.get("_object") == null ? null : s.table("attendances").get(item.get("_object"));
		return row("id", item.get("id"), "user", person(s, item.get("_user")), "title", item.get("title"), "message", item.get("message"),
				"image_url", item.get("image_url"), "created_at", item.get("created_at"), "privacy", item.get("privacy"), "type", item.get("type"),
				"related_object_type", a == null ? 0 : 1, "attendance", a == null || !withAttendance ? null : attendance(s, a, false));
	}

	private Row saveFeedItem(Call c, Row item) {
		Long object = c.optNum("object_id");
		if (object != null && object.equals(item.get("id"))) { // an item shared as itself keeps its attendance
			object = (Long) item.get("_object");
		} else if (object != null) {
			s.owned("attendances", object, c.user());
		}
		long privacy = c.num("privacy");
		if (privacy != 0 && privacy != 1) {
			throw new Fail(400, "Unknown privacy");
		}
		item.putAll(row("title", c.opt("title"), "message", c.opt("message"), "privacy", (int) privacy, "type", (int) c.num("type"),
				"_object", object, "_complete", c.flag("complete")));
		return item;
	}

	/** Newest first: the user's own items, and the finished public items of the users they follow. */
	private Object feed(Call c) {
		Row user = c.user();
		List<Object> visible = new ArrayList<>();
		for (Row item : s.table("feed_items").values()) {
			boolean mine = item.get("_user").equals(user.get("id"));
			if (mine || Boolean.TRUE.equals(item.get("_complete")) && Integer.valueOf(0).equals(item.get("privacy"))
					&& s.find("friendships", "_user", user.get("id"), "_friend", item.get("_user"), "active", true) != null) {
				visible.add(0, feedItem(s, item));
			}
		}
		int offset = c.opt("offset") == null ? 0 : (int) c.num("offset");
		return ok("feed_items", new ArrayList<>(visible.subList(Math.min(offset, visible.size()), Math.min(offset + PAGE, visible.size()))));
	}
}
