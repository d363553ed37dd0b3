package com.ralratra.android.constants;

import java.math.BigDecimal;

public class AppConstants {

    public enum AppMode {
        DEVELOPMENT(false),
        STAGING(true),
        PRODUCTION(true);

        private final boolean productionBehavior;

        AppMode(boolean productionBehavior) {
            this.productionBehavior = productionBehavior;
        }

        /**
         * False turns on the debug logging, debug broadcasts and relaxed checks of the app.
         */
        public boolean hasProductionBehavior() {
            return productionBehavior;
        }
    }

    public static final AppMode APP_MODE = AppMode.PRODUCTION;

    public static final int WORKOUT_LENGTH_MINUTES = 30;
    /**
     * The minimum workout time in milliseconds.
     */
    public static final long WORKOUT_LENGTH = WORKOUT_LENGTH_MINUTES * 60 * 1000L;

    public static final BigDecimal WITHDRAWAL_MINIMUM = new BigDecimal("10.00");
}
