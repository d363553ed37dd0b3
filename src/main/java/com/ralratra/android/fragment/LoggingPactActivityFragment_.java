/*
 * Subclass that supplies the logging-activity layout when the parent gives no view, binds the
 * title and message fields, and wires the close control and the background to the parent's
 * handlers. Binding runs from onViewCreated, after onCreateView has stored mRootView. It ends by
 * calling setup, which needs mTitle and mMessage already set.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class LoggingPactActivityFragment_
  extends LoggingPactActivityFragment
{
  private View mRootView;
  
  /**
   * Empty hook; onCreate runs it before the parent's onCreate.
   */
  private void injectArguments(Bundle savedInstanceState) {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    injectArguments(savedInstanceState);
    super.onCreate(savedInstanceState);
  }
  
  private void bindViews()
  {
    this.mTitle = ((TextView)findViewById(2131296394));
    this.mMessage = ((TextView)findViewById(2131296393));
    this.mFragmentBackground = findViewById(2131296682);
    
    View view = findViewById(2131296392);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          LoggingPactActivityFragment_.this.close();
        }
      });
    }
    view = findViewById(2131296682);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          LoggingPactActivityFragment_.this.backgroundClicked();
        }
      });
    }
    // This must follow the field assignments above, because setup dereferences mTitle and mMessage
    // whenever attendance is non-null.
    setup();
    disableButtonClick();
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.mRootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.mRootView == null) {
      this.mRootView = inflater.inflate(2130903156, container, false);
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
    // Returns null for every id until onCreateView has run.
    return this.mRootView == null ? null : this.mRootView.findViewById(id);
  }
}
