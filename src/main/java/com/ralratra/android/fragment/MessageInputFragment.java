/*
 * Text entry that hides the main tabs while attached, focuses its field and shows the keyboard on
 * resume, and validates on post before passing the text to a callback. Validation is done by
 * DVProcessor over this fragment. On failure, an alert lists the errors and the callback is not
 * called.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.widget.EditText;

import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.ralratra.android.activity.MainTabActivity;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.util.Utils;

import java.util.List;

@DroidValidate
public class MessageInputFragment
  extends BasePactFragment
{
  private MessageInputCallback callback;
  private String hint;
  private String contentDescription;
  protected EditText mMessage;
  
  public static MessageInputFragment newInstance(String hint, String contentDescription, MessageInputCallback callback)
  {
    MessageInputFragment fragment = new MessageInputFragment_();
    fragment.hint = hint;
    fragment.contentDescription = contentDescription;
    fragment.callback = callback;
    return fragment;
  }
  
  /**
   * The host must be a MainTabActivity, or the cast fails. Tabs hidden here are shown again in
   * onDetach.
   */
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    ((MainTabActivity)getActivity()).toggleTabs(false);
  }
  
  public void onResume()
  {
    super.onResume();
    // mMessage is bound in onViewCreated, which runs before onResume, so it is set by this point.
    this.mMessage.requestFocusFromTouch();
    
    showKeyboard(this.mMessage);
  }
  
  public void onDetach()
  {
    ((MainTabActivity)getActivity()).toggleTabs(true);
    super.onDetach();
  }
  
  protected void addOnTextChangedListener()
  {
    Utils.addClearOnTextChangeToEditText(this.mMessage);
  }
  
  protected void setUpMessage()
  {
    this.mMessage.setHint(this.hint);
    Utils.addClearOnTextChangeToEditText(this.mMessage);
    
    this.mMessage.setContentDescription(this.contentDescription);
  }
  
  protected void postClicked()
  {
    DVProcessor dvp = new DVProcessor();
    
    List<Exception> errors = dvp.validate(this);
    // An empty error list is taken as success: the keyboard is hidden and the text is handed over.
    if (errors.isEmpty())
    {
      hideKeyboard(this.mMessage);
      // callback is set only by newInstance, so a recreated instance has none.
      if (this.callback != null)
        this.callback.messagePosted(this.mMessage.getText().toString());
    }
    else
    {
      dvp.getValidationAlert(getActivity(), errors).show();
    }
  }
  
  /**
   * Receives the entered text after validation passes; it is called from the click handler that
   * triggered the post.
   */
  public static abstract interface MessageInputCallback
  {
    public abstract void messagePosted(String paramString);
  }
}
