package com.ijsbrandslob.appirater;

import android.app.Dialog;

/**
 * Replacement for Appirater's Config (not served by the registries here): when to ask for a
 * rating, and who builds the rating dialog.
 */
public class Config {

    public interface RatingDialogBuilder {
        Dialog buildRatingDialog();
    }

    public static class Builder {
        private RatingDialogBuilder dialogBuilder;

        public Builder setDialogBuilder(RatingDialogBuilder dialogBuilder) {
            this.dialogBuilder = dialogBuilder;
            return this;
        }

        public Config build() {
            return new Config(dialogBuilder);
        }
    }

    /** Days from the first launch of a version, and launches of it, before the first ask. */
    final int daysUntilPrompt = 30;
    final int usesUntilPrompt = 20;
    /** Days to wait after the user asked to be reminded later. */
    final int daysBeforeReminding = 1;
    final RatingDialogBuilder dialogBuilder;

    private Config(RatingDialogBuilder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
    }
}
