/*
 * Validation errors whose message comes from a string resource. The text view variant formats that
 * message with the view's content description, so a resource such as "%s is required" names the
 * field that failed.
 */
package com.jalsalio.droidvalidate;

import android.content.Context;
import android.widget.TextView;

public class DVExceptions {

    public static class ValidationException extends Exception {
        protected int mResourceId;
        protected String mErrorMsg;

        public ValidationException(Context context, int resourceId) {
            mResourceId = resourceId;
            // A resource id of -1 or lower leaves the message null.
            if (mResourceId > -1) {
                mErrorMsg = context.getString(mResourceId);
            }
        }

        @Override
        public String getMessage() {
            return mErrorMsg;
        }
    }

    public static class TextViewValidationException extends ValidationException {

        protected String mContentDescription;

        public TextViewValidationException(TextView v, int resourceId) {
            super(v.getContext(), resourceId);
            // The cast needs the content description to be a String or null.
            mContentDescription = (String) v.getContentDescription();
        }

        @Override
        public String getMessage() {
            // The resource string is the format pattern and the content description fills its
            // placeholder.
            return String.format(super.getMessage(), mContentDescription);
        }
    }
}
