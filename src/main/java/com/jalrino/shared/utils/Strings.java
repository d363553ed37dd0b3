package com.jalrino.shared.utils;

public final class Strings {

	/**
	 * The text of an object for a log line: null gives an empty string.
	 */
	public static String toString(Object o) {
		return o == null ? "" : o.toString();
	}
}
