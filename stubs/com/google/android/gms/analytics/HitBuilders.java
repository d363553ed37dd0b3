/*
 * Each builder starts its parameter map with the hit type under &t and skips any null value that
 * is set later. build() hands back a copy, so further set calls don't change a map that was
 * already built.
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics HitBuilders (not served by the registries here):
 * build() gives the hit's parameters, keyed as in the Measurement Protocol, for Tracker.send.
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<>();

        HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        /** Takes the utm_ campaign parameters of a URL, as Google Analytics reads them. */
        public T setCampaignParamsFromUrl(String url) {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                set("&cs", uri.getQueryParameter("utm_source"));
                set("&cm", uri.getQueryParameter("utm_medium"));
                set("&cn", uri.getQueryParameter("utm_campaign"));
                set("&ck", uri.getQueryParameter("utm_term"));
                set("&cc", uri.getQueryParameter("utm_content"));
            }
            return set("&dl", url);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }
}
