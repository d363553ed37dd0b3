/*
 * Shows an error dialog for a failure and, once it is dismissed, may sign the user out. The
 * exception overload unpacks the title, message and logout flag from a PactException. The dismiss
 * listener then calls handleFatalException, which does nothing unless the flag is set.
 */
package com.ralratra.android.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralratra.android.Pact;
import com.ralratra.android.activity.SignInActivity_;

public class FatalExceptionHandler 
{
  
  public static void showFatalExceptionDialog(final Activity activity, final PactException e)
  {
    showFatalExceptionDialog(activity, e.getTitle(), e.getMessage(), e.shouldCauseLogout());
  }
  
  public static void showFatalExceptionDialog(final Activity activity, String title, String message, final boolean causeLogout)
  {
    DialogInterface.OnDismissListener dismissHandler = new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        FatalExceptionHandler.handleFatalException(activity, causeLogout);
      }};
   
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(title).setMessage(message);
    builder.setPositiveButton(2131099850, null);
    AlertDialog dialog = builder.create();
    // Set on dismiss rather than on the button, so back-press or other dismissals also run the
    // logout handling.
    dialog.setOnDismissListener(dismissHandler);
    dialog.show();

  }

  protected static void handleFatalException(Activity activity, boolean causeLogout)
  {
    if (causeLogout) 
    {
      Intent intent = new Intent(activity, SignInActivity_.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // Opens sign-in with request code 10, deletes the stored user model, then finishes this
      // activity with RESULT_CANCELED.
      activity.startActivityForResult(intent, 10);
      Pact.dataManager.deleteUserModel();
      activity.setResult(Activity.RESULT_CANCELED);
      activity.finish();
    }
  }
}
