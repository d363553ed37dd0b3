package com.ralratra.android.network.request;

import android.text.TextUtils;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.constants.AppConstants;

public class PactCallback<T> extends AjaxCallback<T> {

	/*
	 * When the response has no data but carries an error body below 500,
	 * the error body is transformed instead
	 */
	@Override
	protected T transform(String url, byte[] data, AjaxStatus status) {
		if(!AppConstants.APP_MODE.hasProductionBehavior()) {
			if(data != null && data.length > 0) {
				Log.d("AQuery", new String(data));	
			} else {
				Log.d("AQuery", "AQuery data was NULL!");
			}
		}
		
		T val;
		// Only a null body qualifies, so an empty non-null array takes the normal path. The error
		// text of codes 500 and above is never parsed as a model.
		if(data == null && !TextUtils.isEmpty(status.getError()) && status.getCode() < 500) {
			Log.d("AQuery", "Treating error as data in transformation");
			val = super.transform(url, status.getError().getBytes(), status);
		} else {
			val = super.transform(url, data, status);
		}
		
		return val;
	}
	
	@Override
    public void callback(String url, T jo,  AjaxStatus status){
            super.callback(url, jo, status);
    }
	
	public static class PactEmptyCallback extends PactCallback<PactResponse.PactEmptyResponse> {
		@Override
		protected PactResponse.PactEmptyResponse transform(String url, byte[] data, AjaxStatus status) {
			
			PactResponse.PactEmptyResponse emptyResp;
			// Any 2xx or 3xx code yields a fresh empty response whatever the body. Its message
			// defaults to an empty string, which reports success.
			if(status.getCode() < 400 && status.getCode() >= 200) {
				//the response may have no body to transform, so assume an empty success
				//We need this for response validation
				emptyResp = new PactResponse.PactEmptyResponse();
			} else if (status.getError() == null || status.getError().replace(" ", "").length() == 0) {
				//no error body to transform
				emptyResp = null;
			} else {
				// Lets the parent transform parse the error text in place of a null body when the
				// code is below 500.
				emptyResp = super.transform(url, data, status);	
			}
			return emptyResp;
		}
	};
}
