/*
 * Subclass that supplies the tutorial overlay's layout, binds the background view, and wires the
 * start control to startClicked and the background to backgroundClicked. The parent's view from
 * onCreateView is used if present; otherwise the layout is inflated. onViewCreated then binds
 * against that stored root.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class OverlayTutorialFragment_
  extends OverlayTutorialFragment
{
  private View mRootView;
  
  /**
   * Empty; onCreate runs it before the parent's onCreate.
   */
  private void injectArguments(Bundle savedInstanceState) {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    injectArguments(savedInstanceState);
    super.onCreate(savedInstanceState);
  }
  
  private void bindViews()
  {
    this.mFragmentBackground = findViewById(2131296682);
    
    View view = findViewById(2131296402);
    // Absent views are skipped, so binding never throws on a layout that lacks one of them.
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          OverlayTutorialFragment_.this.startClicked();
        }
      });
    }
    view = findViewById(2131296682);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          OverlayTutorialFragment_.this.backgroundClicked();
        }
      });
    }
    disableButtonClick();
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.mRootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.mRootView == null) {
      this.mRootView = inflater.inflate(2130903187, container, false);
    }
    return this.mRootView;
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    bindViews();
  }
  
  /**
   * Yields null for every id until onCreateView has run.
   */
  public View findViewById(int id)
  {
    return this.mRootView == null ? null : this.mRootView.findViewById(id);
  }
}
