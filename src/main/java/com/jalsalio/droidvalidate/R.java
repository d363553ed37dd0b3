package com.jalsalio.droidvalidate;

public final class R {

	/**
	 * String resource id.
	 * 
	 */
	public final static class string {

		public static final int app_name = 2131100626;
		public static final int droidvalidate_error_textview_length_between = 2131099995;
		public static final int droidvalidate_error_textview_length_exact = 2131099996;
		public static final int droidvalidate_error_textview_too_short = 2131099998;
		public static final int droidvalidate_error_textview_too_long = 2131099997;
		public static final int droidvalidate_error_textview_cannot_be_empty = 2131099994;
		public static final int droidvalidate_default_field_name = 2131099992;
		public static final int droidvalidate_error_fields_must_match = 2131099993;
		public static final int droidvalidate_default_alert_message = 2131099990;
		public static final int droidvalidate_default_alert_title = 2131099991;
		public static final int droidvalidate_text_OK = 2131100698;

	}

}
