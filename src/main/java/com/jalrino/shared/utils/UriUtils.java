/*
 * Converts between URL-encoded key=value strings and Bundles of strings: urlDecode splits on & and
 * =, urlEncode joins the String entries back, and getQueryParams merges a URI's query and fragment
 * into one Bundle.
 */
package com.jalrino.shared.utils;

import android.net.Uri;
import android.os.Bundle;

import java.net.URLDecoder;
import java.net.URLEncoder;

public final class UriUtils {
	public final static Bundle getQueryParams(Uri uri) {
		Bundle params;

		if (uri != null) {
			params = UriUtils.urlDecode(uri.getQuery());
			// putAll runs after the query is decoded, so a key found in both the query and the
			// fragment keeps the fragment's value.
			params.putAll(UriUtils.urlDecode(uri.getFragment()));
		} else {
			params = new Bundle();
		}

		return params;
	}

	public final static Bundle getQueryParams(String url) {
		return getQueryParams(Uri.parse(url.replaceFirst(".*:\\/\\/", "http://")));
	}

	public static String urlEncode(Bundle bundle) {
		if (bundle == null) {
			return "";
		}

		final StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (final String key : bundle.keySet()) {
			// Non-String values are skipped, and the & separator is written only between pairs
			// that are kept.
			if (bundle.get(key) instanceof String) {
				if (first) {
					first = false;
				} else {
					builder.append("&");
				}

				builder.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(bundle.getString(key)));
			}
		}

		return builder.toString();
	}

	public static Bundle urlDecode(String string) {
		final Bundle bundle = new Bundle();
		if (string != null) {
			final String[] keyValuePairs = string.split("&");
			for (final String kv : keyValuePairs) {
				final String[] keyValue = kv.split("=");
				// Pieces without exactly one = are dropped. For example, "a=b=c" splits into three
				// parts, and "a=" splits into just ["a"] because split drops trailing empty
				// strings.
				if (keyValue.length == 2) {
					bundle.putString(URLDecoder.decode(keyValue[0]), URLDecoder.decode(keyValue[1]));
				}
			}
		}
		return bundle;
	}
}
