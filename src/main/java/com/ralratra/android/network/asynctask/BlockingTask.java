/*
 * Base for background tasks that can block the screen with a modal, non-cancelable, indeterminate
 * progress dialog. The dialog is built once in the constructor, shown on the UI thread before the
 * work runs and dismissed after it, but only while mShowProgress is true.
 */
package com.ralratra.android.network.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralratra.android.R;

public abstract class BlockingTask <Params, Progress, Result>
extends AsyncTask<Params, Progress, Result>{


	protected final ProgressDialog mProgress;
	/**
	 * This starts false, so the dialog stays hidden unless a subclass sets it before execute is
	 * called.
	 */
	protected boolean mShowProgress;
	protected Context mContext;

	public BlockingTask(Context context) {
		mProgress = new ProgressDialog(context);
		mProgress.setIndeterminate(true);
		mProgress.setCancelable(false);
		mProgress.setInverseBackgroundForced(false);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setTitle(R.string.pact_on_loading);
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mShowProgress)
			mProgress.show();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if(mShowProgress)
			mProgress.dismiss();
	}
}
