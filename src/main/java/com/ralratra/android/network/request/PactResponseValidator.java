package com.ralratra.android.network.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.R;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.exception.HTTPStatusException;

/**
 * Turns the HTTP status and body success into a boolean or an exception. The wrappers turn
 * failures into dialogs or toasts.
 */
public class PactResponseValidator {

	protected enum HttpStatusValue {
		VALID,
		IS_500,
		AUTH_FAILURE,
		UNREACHABLE,
		INVALID,
		OTHER
	}

	public interface PactResponseValidatable {

		/**
		 * Did the response deserialize successfully and return a OK result.
		 * @return true if the response reports success.
		 */
		public boolean responseSuccess();

		/**
		 * A better description of the server error message.
		 * @return Could be null.
		 */
		public String getResponseErrorMessage();
	}

	protected final Context mContext;

	public PactResponseValidator(Context context) {
		mContext = context;
	}

	/**
	 * Validates that the response didn't throw an error and that it is a valid PactResponse
	 * @param model
	 * @param status
	 * @return true if the model is valid
	 * @throws {@link BadAuthTokenException} If the response code is 401 or 403.
	 * @throws {@link HTTPStatusException} if the request was rejected, the server failed or could not be reached.
	 */
	public boolean validate(PactResponseValidatable model, final AjaxStatus status) throws BadAuthTokenException, HTTPStatusException {
		boolean responseIsValid = false;
		HttpStatusValue statusSuccess = httpStatusSuccess(status.getCode());

		// A 2xx code alone is not enough. The body must also be present and report success.
		if(statusSuccess == HttpStatusValue.VALID) {
			//OK! Response is valid!
			responseIsValid = (model != null && model.responseSuccess());
		} else {

			// Codes classified as OTHER match none of these branches and return false without
			// throwing.
			if(statusSuccess == HttpStatusValue.IS_500) {
				String title = mContext.getString(R.string.dialog_title_error);
				String msgText = mContext.getString(R.string.error_server_error);
				throw new HTTPStatusException(title, msgText);
			} else if(statusSuccess == HttpStatusValue.INVALID) {
				String title = mContext.getString(R.string.dialog_title_error);

				String msgText;
				// For 400 and 409 the server's own message is preferred over the generic server
				// error.
				if (model != null) {
					msgText = model.getResponseErrorMessage();
				} else {
					msgText = null;
				}

				if(msgText == null) {
					msgText = mContext.getString(R.string.error_server_error);
				}
				throw new HTTPStatusException(title, msgText);
			} else if(statusSuccess == HttpStatusValue.AUTH_FAILURE) {

				String title = mContext.getString(R.string.dialog_title_auth_failed);
				String msgText = mContext.getString(R.string.dialog_auth_failed_text);

				//throw an "auth failure" error and let the caller handle it
				throw new BadAuthTokenException(title, msgText);

			} else if(statusSuccess == HttpStatusValue.UNREACHABLE) {
				String title = mContext.getString(R.string.dialog_title_error);

				String msgText = null;
				if (model != null) {
					msgText = model.getResponseErrorMessage();
				}

				// Falls back to a fixed string resource when the body supplies no message.
				if(msgText == null) {
					msgText = mContext.getString(2131099847);
				}
				throw new HTTPStatusException(title, msgText);
			}
		}

		return responseIsValid;
	}

	/**
	 * Wrapper for {@link validate} to catch
	 * @param model
	 * @param status
	 * 
	 * @return Returns false and shows an error to the user if the model isn't valid.
	 */
	public boolean validateSafely(PactResponseValidatable model, final AjaxStatus status) {
		// -1 means no fixed text, so the dialog shows the server message or the generic error.
		return validateSafely(model, status, R.string.dialog_title_error, -1);
	}

	/**
	 * Wrapper for {@link validateSafely(PactResponseModel, AjaxStatus)} which
	 * allows the user of this class to set the error message on failure.
	 * @param model
	 * @param status
	 * 
	 * @return Returns false and shows an error to the user if the model isn't valid.
	 */
	public boolean validateSafely(PactResponseValidatable model,
			final AjaxStatus status, int errorTextResourceId)
	{	
		return validateSafely(model, status, R.string.dialog_title_error, errorTextResourceId);
	}
	
	
	/**
	 * Wrapper for {@link validate} to catch
	 * @param model
	 * @param status
	 * @param titleResourceId resource ID of the title to display
	 * @param errTextResourceId resource id of the string to show (set to -1 for default message)
	 * 
	 * @return Returns false and shows an error to the user if the model isn't valid.
	 */
	public boolean validateSafely(PactResponseValidatable model, 
			final AjaxStatus status, int titleResourceId, int errTextResourceId)
	{		
		// The dialog is built before validating, so its text comes from the model even when
		// validation succeeds and the dialog is never shown.
		AlertDialog.Builder errDialog = buildErrorDialog(model, titleResourceId, errTextResourceId);
		
		return validateSafely(model, status, errDialog);
	}

	public boolean validateSafelyWithToastError(PactResponseValidatable model, final AjaxStatus status) {
		boolean responseValid;

		try {

			// No dialog is built here. HTTP errors go to a short toast instead.
			responseValid = validate(model, status);

		} catch (BadAuthTokenException bade) {

			if(mContext instanceof Activity)
				FatalExceptionHandler.showFatalExceptionDialog((Activity) mContext, bade);

			responseValid = false;
		} catch (HTTPStatusException httpe) {

			Toast.makeText(mContext, httpe.getMessage(), Toast.LENGTH_SHORT).show();
			responseValid = false;
		}

		return responseValid;
	}
	
	/**
	 * Shows the given {@link AlertDialog} if the validation fails.
	 * @param model
	 * @param status
	 * @param errorDialog
	 * @return Returns false and shows the given error dialog
	 * to the user if the model isn't valid.
	 */
	public boolean validateSafely(PactResponseValidatable model, 
			final AjaxStatus status, AlertDialog.Builder errorDialog)
	{
		boolean responseValid;
		
		try {
		
			responseValid = validate(model, status);
			
			// A null dialog lets callers fail quietly when the status is fine but the body reports
			// failure.
			if(!responseValid && errorDialog != null) {
				errorDialog.show();
			}
		} catch (BadAuthTokenException bade) {
			
			// The fatal dialog can only be shown from an Activity. Other contexts just get false.
			if(mContext instanceof Activity)
				FatalExceptionHandler.showFatalExceptionDialog((Activity) mContext, bade);
			
			responseValid = false;
		} catch (HTTPStatusException httpe) {

			// A non-null errorDialog acts as the opt-in for the fatal dialog, though a different
			// dialog is shown.
			if(errorDialog != null && mContext instanceof Activity) {
				FatalExceptionHandler.showFatalExceptionDialog((Activity) mContext, httpe);
			}

			responseValid = false;
		}
		
		return responseValid;
	}

	/**
     * The caller must handle an auth failure itself.
     * @param model
     * @param status
     * @return true if the model is valid, else false with an alert
     * @throws {@link BadAuthTokenException} Caller is responsible for handling it.
     */
    public boolean validateWithAlert(PactResponseValidatable model, final AjaxStatus status) throws BadAuthTokenException
    {
        // Unlike validateSafely, this does not catch BadAuthTokenException, so it reaches the
        // caller.
        AlertDialog.Builder errorDialog = buildErrorDialog(model, R.string.dialog_title_error, -1);
        boolean responseValid = false;
        
        try {
        
            responseValid = validate(model, status);
            
            if(!responseValid && errorDialog != null) {
                errorDialog.show();
            }
        } catch (HTTPStatusException httpe) {

            // buildErrorDialog never returns null, so in practice only the Activity check decides.
            if(errorDialog != null && mContext instanceof Activity) {
                FatalExceptionHandler.showFatalExceptionDialog((Activity) mContext, httpe);
            }

            responseValid = false;
        }
        
        return responseValid;
    }


	/**
	 * Compares the HTTP status code of a response and makes sure it is valid
	 * @param statusCode
	 * @return Light enumeration of what the status code means.
	 */
	protected HttpStatusValue httpStatusSuccess(int statusCode) {
		HttpStatusValue ret;
		// Only 200–299 is VALID, e.g. 204 is VALID, 302 is OTHER, 404 is UNREACHABLE and 503 is
		// IS_500.
		if(statusCode < 200 || statusCode >= 300) {
			if(statusCode == 400 || statusCode == 409) {
				ret = HttpStatusValue.INVALID;
			} else if(statusCode == 403 || statusCode == 401) {
				ret = HttpStatusValue.AUTH_FAILURE;
			} else if(statusCode >= 500 && statusCode < 600) {
				ret = HttpStatusValue.IS_500;
			} else if(statusCode == 404 || statusCode == -101) {
				// -101 is handled the same as 404.
				ret = HttpStatusValue.UNREACHABLE;
			} else {
				ret = HttpStatusValue.OTHER;
			}
		} else {
			ret = HttpStatusValue.VALID;
		}
		
		return ret;
	}

	private AlertDialog.Builder buildErrorDialog(PactResponseValidatable model,
			int titleResourceId, int errTextResourceId)
	{
		AlertDialog.Builder errDialog = new AlertDialog.Builder(mContext);
		errDialog.setTitle(titleResourceId);
		errDialog.setPositiveButton(R.string.dialog_ok_button, null);
		
		// -1 is the sentinel for "no fixed text". Any other value is used as a string resource id.
		if(errTextResourceId != -1) {
			errDialog.setMessage(errTextResourceId);
		} else { //try and get the error message from the server, then default message
			// The generic message is set first, so a null model or a null server message leaves it
			// in place.
			errDialog.setMessage(R.string.error_server_error);
			if(model != null) {
				String msgText = model.getResponseErrorMessage();
				
				if(msgText != null) {
					errDialog.setMessage(msgText);
				}
			}
		}
		
		return errDialog;
	}
}
