/*
 * Groups the client ids, secrets, keys and URLs for each outside sign-in service in its own nested
 * class. Every field is static final. The String ones are compile-time constants copied into the
 * classes that read them, while VERIFY_INFO_URL is a Uri built when its class is first
 * initialized.
 */
package com.ralratra.android.constants;

import android.net.Uri;

public class OAuthConstants {

    public static class PayPal {
        /**
         * The authorize endpoint is on the sandbox host, so sign-in runs against test accounts.
         */
        public static final String AUTH_URL = "https://www.sandbox.paypal.com/webapps/auth/protocol/openidconnect/v1/authorize";
        public static final String CLIENT_ID = "PAYPAL_CLIENT_ID_PLACEHOLDER";
        /**
         * The OAuth redirect URI; under the OAuth standard it must match the one registered for
         * CLIENT_ID, or the authorize step rejects the request.
         */
        public static final String CALLBACK_URI = "gpoauth://paypal";
        /**
         * A Uri, not a String, so it is built once at class initialization and is not inlined into
         * callers.
         */
        public static final Uri VERIFY_INFO_URL = Uri.parse("https://www.paypal.com/verified");
    }

    public static class Fitbit {
        public static final String CLIENT_ID = "FITBIT_CLIENT_ID_PLACEHOLDER";
        public static final String CONSUMER_KEY = "FITBIT_CONSUMER_KEY_PLACEHOLDER";
        public static final String CONSUMER_SECRET = "FITBIT_CONSUMER_SECRET_PLACEHOLDER";
    }

    public static class Jawbone {
        public static final String CLIENT_ID = "JAWBONE_CLIENT_ID_PLACEHOLDER";
        public static final String CLIENT_SECRET = "JAWBONE_CLIENT_SECRET_PLACEHOLDER";
    }

    public static class RunKeeper {
        public static final String CLIENT_ID = "RUNKEEPER_CLIENT_ID_PLACEHOLDER";
        public static final String CLIENT_SECRET = "RUNKEEPER_CLIENT_SECRET_PLACEHOLDER";
    }

    public static class Moves {
        public static final String CLIENT_ID = "MOVES_CLIENT_ID_PLACEHOLDER";
        public static final String CLIENT_SECRET = "MOVES_CLIENT_SECRET_PLACEHOLDER";
    }

    public static class MapMyFitness {
        public static final String CONSUMER_KEY = "MAPMYFITNESS_CONSUMER_KEY_PLACEHOLDER";
        public static final String CONSUMER_SECRET = "MAPMYFITNESS_CONSUMER_SECRET_PLACEHOLDER";
    }

    public static class JalriNo {
        public static final String CLIENT_ID = "JALRINO_CLIENT_ID_PLACEHOLDER";
        /**
         * The OAuth scope requested when authorizing with this service.
         */
        public static final String SCOPE = "diary";
    }
}
