/*
 * A form for changing the account password. submit runs the annotation-driven validator over this
 * fragment. With no errors it sends the current, new and confirm texts to the server; otherwise it
 * shows an alert built from the errors. On a valid reply, the callback stores the new auth token
 * taken from the reply's cookies. It then shows a dialog, and dismissing it clears all three
 * fields and pops this fragment.
 */
package com.ralratra.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;

import java.util.List;

import org.apache.http.cookie.Cookie;

@DroidValidate
public class ChangePasswordFragment extends BasePactFragment {

	/**
	 * Package-private, which lets ChangePasswordFragment_ in the same package assign the three
	 * fields.
	 */
	EditText currentPassword;

	EditText newPassword;

	EditText confirmPassword;

	/**
	 * One processor per fragment, reused on every submit.
	 */
	private final DVProcessor validator = new DVProcessor();

	public static ChangePasswordFragment newInstance() {
		return new ChangePasswordFragment_();
	}

	void submit() {
		try {
			// Sits inside the try because changePassword can throw BadAuthTokenException.
			List<Exception> validatorErrors = validator.validate(this);

			if (validatorErrors.isEmpty()) {
				new PactRequestManager(getActivity()).changePassword(currentPassword.getText().toString(), newPassword.getText().toString(), confirmPassword.getText().toString(),
						new ChangePasswordCallback());
			} else {
				validator.getValidationAlert(getActivity(), validatorErrors).show();
			}
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
		}
	}

	private class ResetOnDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			currentPassword.setText("");
			newPassword.setText("");
			confirmPassword.setText("");
			popFromBackStack(getActivity().getSupportFragmentManager());
		}
	}

	private class ChangePasswordCallback extends PactCallback {
		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			handleResponse(url, (PactResponse) json, status);
		}

		public void handleResponse(String url, PactResponse json, AjaxStatus status) {
			super.callback(url, json, status);
			PactResponseValidator validator = new PactResponseValidator(getActivity());
			if (validator.validateSafely(json, status, 2131099842)) {
				// The server issues a new auth token once the password has changed
				PreferencesModel prefs = PreferencesModel.getInstance(getActivity());
				// Takes the first cookie with the token name and stops. If there is none, the
				// stored token stays as it was, but commit still runs.
				for (Cookie cookie : status.getCookies()) {
					if (cookie.getName().equals("iphone_auth_token")) {
						prefs.setAuthToken(cookie.getValue());
						break;
					}
				}
				prefs.commit();

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(2131099833);
				builder.setMessage(2131099832);
				builder.setPositiveButton(2131099850, null);
				// The dialog is created, given its listener and only then shown, so a dismissal
				// can't happen before the reset is attached.
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new ResetOnDismissListener());
				dialog.show();
			}
		}
	}
}
