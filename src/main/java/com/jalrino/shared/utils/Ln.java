/*
 * Writes debug-level messages to the Android log only when the shared config's minimum level is
 * DEBUG or lower: d formats the message, and Print adds a fixed prefix and the calling thread's
 * name, then tags the line with a scope built from the call stack. The config and printer are
 * static, so every caller shares them.
 */
package com.jalrino.shared.utils;

import android.util.Log;

public class Ln {

	protected static Print print = new Print();
	protected static BaseConfig config = new BaseConfig();

	public static int d(Object msgOrFormat, Object ... args) {
		int result = 0;

		if (config.minimumLogLevel <= android.util.Log.DEBUG) {

			String msg = Strings.toString(msgOrFormat);

			// Formatting runs only when arguments are given, so a message with a literal % and no
			// arguments is logged as is.
			if (args.length > 0) {
				msg = String.format(msg, args);
			}

			result = print.println(android.util.Log.DEBUG, msg);
		}

		return result;
	}

	public static class BaseConfig {
		protected String scope = "";
		protected String packageName = "";
		protected int minimumLogLevel = android.util.Log.VERBOSE;

		protected BaseConfig() {
		}
	}

	public static class Print {

		protected String processMessage(String msg) {
			if (config.minimumLogLevel <= android.util.Log.DEBUG) {
				return String.format("%s %s %s",
										"MFP",
										Thread.currentThread().getName(),
										msg);
			} else {
				return msg;
			}
		}
		
		protected static String getScope() {
			String scope;
			if (config.minimumLogLevel <= android.util.Log.DEBUG) {
				// The fixed index counts the frames of getStackTrace, getScope, println and d to
				// reach d's caller. Adding or removing a method in that chain shifts which file
				// and line are reported.
				final StackTraceElement currentStackTrace = Thread.currentThread().getStackTrace()[5];
				scope = config.scope + "/" + currentStackTrace.getFileName() + ":" + currentStackTrace.getLineNumber();
			} else {
				scope = config.scope;
			}
			return scope;
		}

		public int println(int priority, String msg) {
			return android.util.Log.println(priority, getScope(), processMessage(msg));
		}

	}

}
