// Part of the replacement for the app's API server: one request as the handlers read it.
package com.ralratra.server;

import com.ralratra.server.ApiServer.Fail;
import com.ralratra.server.ApiServer.Row;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Path segments, query and form parameters, the session cookie and the health bearer token. */
class Call {

	final ApiServer server;
	final String[] seg;
	final Map<String, String> params = new HashMap<>();
	private final HttpExchange ex;
	/** A new session token to hand out with Set-Cookie. */
	String setCookie;

	Call(ApiServer server, HttpExchange ex, String[] seg) throws IOException {
		this.server = server;
		this.ex = ex;
		this.seg = seg;
		ApiServer.form(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(ApiServer.read(ex.getRequestBody()), StandardCharsets.UTF_8);
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			ApiServer.form(body, params);
		}
	}

	long id(int segment) {
		return Long.parseLong(seg[segment]);
	}

	String opt(String name) {
		String value = params.get(name);
		return value == null || value.isEmpty() ? null : value;
	}

	String str(String name) {
		String value = opt(name);
		if (value == null) {
			throw new Fail(400, name.replace('_', ' ') + " is required");
		}
		return value;
	}

	long num(String name) {
		try {
			return dec(name).longValueExact();
		} catch (ArithmeticException e) {
			throw bad(name, "number");
		}
	}

	double dbl(String name) {
		return dec(name).doubleValue();
	}

	BigDecimal dec(String name) {
		try {
			return new BigDecimal(str(name));
		} catch (NumberFormatException e) {
			throw bad(name, "number");
		}
	}

	Long optNum(String name) {
		return opt(name) == null ? null : num(name);
	}

	boolean flag(String name) {
		return "true".equals(opt(name)) || "1".equals(opt(name));
	}

	LocalDate date(String name) {
		try {
			return LocalDate.parse(str(name));
		} catch (DateTimeParseException e) {
			throw bad(name, "date");
		}
	}

	LocalDateTime time(String name, DateTimeFormatter format) {
		try {
			return LocalDateTime.parse(str(name), format);
		} catch (DateTimeParseException e) {
			throw bad(name, "time");
		}
	}

	/** A form field holding a JSON array. */
	List<?> list(String name) {
		try {
			return ApiServer.JSON.readValue(str(name), List.class);
		} catch (IOException e) {
			throw bad(name, "list");
		}
	}

	private static Fail bad(String name, String what) {
		return new Fail(400, name.replace('_', ' ') + " is not a valid " + what);
	}

	/** The user of the session cookie, or null. */
	Row session() {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(ApiServer.COOKIE) && server.sessions.containsKey(pair[1])) {
					return server.table("users").get(server.sessions.get(pair[1]));
				}
			}
		}
		return null;
	}

	/** The signed-in user; a 401 reply without one. */
	Row user() {
		Row user = session();
		if (user == null) {
			throw new Fail(401, "Please sign in again");
		}
		return user;
	}

	/** The user of the health bearer token; a 401 reply when it is missing or has expired. */
	Row healthUser() {
		String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
		Object[] token = server.healthTokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : "");
		if (token == null || (Long) token[1] < server.clock.millis() || !server.table("users").containsKey(token[0])) {
			throw new Fail(401, "Please sign in to your health account again");
		}
		return server.table("users").get(token[0]);
	}
}
