/*
 * Bad-token exception variant that keeps the title and message handling but returns false for
 * logout, so dismissing its dialog keeps the user signed in.
 */
package com.ralratra.android.exception;

public class BadHealthAuthTokenException extends BadAuthTokenException implements PactException
{
  private static final long serialVersionUID = -76858376231630124L;
  public BadHealthAuthTokenException(String title, String message) 
  {
    super(title, message);
  }

  @Override
  public boolean shouldCauseLogout()
  {
    return false;
  }
}
