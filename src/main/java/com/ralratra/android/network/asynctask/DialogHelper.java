package com.ralratra.android.network.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {

	/**
	 * An indeterminate progress dialog the user cannot cancel or tap away, like BlockingTask's.
	 * Callers set the title and message and show it.
	 */
	public static ProgressDialog createDefaultProgressDialog(Context context) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		return progress;
	}
}
