/*
 * Tutorial overlay dismissed by its start control; when built with warnOnBack, it blocks the back
 * button and shows a toast instead.
 */
package com.ralratra.android.fragment;

import android.widget.Toast;

import com.ralratra.android.fragment.abs.BasePactFragment;

public class OverlayTutorialFragment
  extends BasePactFragment
{
  private boolean warnOnBack;
  
  public static OverlayTutorialFragment newInstance(boolean warnOnBack)
  {
    OverlayTutorialFragment fragment = new OverlayTutorialFragment_();
    fragment.warnOnBack = warnOnBack;
    return fragment;
  }
  
  public boolean shouldFinishOnBackButton()
  {
    if (warnOnBack) {
      Toast.makeText(getActivity(), 2131100138, 0).show();
    }
    // Returns false exactly when the toast was shown.
    return !warnOnBack;
  }
  
  protected void startClicked()
  {
    popFromBackStack(getFragmentManager());
  }
}
