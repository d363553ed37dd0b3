/*
 * Checked exception for a rejected auth token that carries a dialog title beside its message, and
 * always asks the fatal-error dialog to log out.
 */
package com.ralratra.android.exception;

public class BadAuthTokenException extends Exception implements PactException 
{
	private static final long serialVersionUID = -7685837346231630124L;
  protected final String mErrorTitle;
  public BadAuthTokenException(String title, String message) 
	{
		super(message);
    mErrorTitle = title;
	}

  @Override
  public String getTitle() {
    return mErrorTitle;
  }

  @Override
  public boolean shouldCauseLogout() {
    return true;
  }
}
