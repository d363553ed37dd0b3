/*
 * Contract that the fatal-error dialog reads: title, message and whether to log out.
 */
package com.ralratra.android.exception;

public interface PactException 
{
  public String getTitle();
  public boolean shouldCauseLogout();
  public String getMessage();
}
