/*
 * Checked exception for an HTTP status failure that carries a dialog title with its message; it
 * never asks for logout, so its dialog only informs.
 */
package com.ralratra.android.exception;

public class HTTPStatusException extends Exception implements PactException 
{
	private static final long serialVersionUID = 5461916897272079268L;
  protected final String mErrorTitle;
  public HTTPStatusException(String title, String message) 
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
    return false;
  }
}
