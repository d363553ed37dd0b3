/*
 * Subclass that supplies the message-input layout, binds the text field, wires the post control to
 * postClicked and the background to backgroundClicked, then applies the parent's setup.
 * onViewCreated triggers the binding only after onCreateView has stored mRootView, which every
 * findViewById lookup searches.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public final class MessageInputFragment_
  extends MessageInputFragment
{
  private View mRootView;
  
  /**
   * Empty; onCreate calls it before the parent's onCreate.
   */
  private void injectArguments(Bundle savedInstanceState) {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    injectArguments(savedInstanceState);
    super.onCreate(savedInstanceState);
  }
  
  private void bindViews()
  {
    this.mMessage = ((EditText)findViewById(2131296698));
    this.mFragmentBackground = findViewById(2131296682);
    
    View view = findViewById(2131296699);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          MessageInputFragment_.this.postClicked();
        }
      });
    }
    view = findViewById(2131296682);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          MessageInputFragment_.this.backgroundClicked();
        }
      });
    }
    // These run after mMessage is assigned. Both attach the clear-on-change helper to it, and
    // setUpMessage also applies the hint and content description.
    addOnTextChangedListener();
    setUpMessage();
    disableButtonClick();
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.mRootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.mRootView == null) {
      this.mRootView = inflater.inflate(2130903175, container, false);
    }
    return this.mRootView;
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    bindViews();
  }
  
  public View findViewById(int id)
  {
    // Yields null for every id until onCreateView has stored the root.
    return this.mRootView == null ? null : this.mRootView.findViewById(id);
  }
}
