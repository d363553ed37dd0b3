/*
 * Subclass that supplies the issue-report form's view, binds its widgets into inherited fields and
 * wires its controls to inherited handlers. onCreateView keeps the root in mRootView, and
 * onViewCreated then runs the binding. Every lookup goes through findViewById, which searches only
 * that root, so binding must follow onCreateView; before it, each lookup yields null.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralratra.android.view.ReselectableSpinner;

public final class IssueReporterFragment_
  extends IssueReporterFragment
{
  private View mRootView;
  
  /**
   * Empty, so onCreate adds nothing before the parent's onCreate.
   */
  private void injectArguments(Bundle savedInstanceState) {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    injectArguments(savedInstanceState);
    super.onCreate(savedInstanceState);
  }
  
  /**
   * Despite its name, this assigns every inherited widget field and click listener. It then runs
   * the parent's setup steps in a fixed order, so each step can rely on all fields being bound.
   */
  private void showDatePicker()
  {
    this.helpText = ((TextView)findViewById(2131296299));
    this.attendanceLabel = ((TextView)findViewById(2131296290));
    this.attendanceSpinner = ((ReselectableSpinner)findViewById(2131296295));
    this.categorySpinner = ((ReselectableSpinner)findViewById(2131296296));
    this.pactLabel = ((TextView)findViewById(2131296293));
    this.container = findViewById(2131296292);
    this.pactSpinner = ((ReselectableSpinner)findViewById(2131296297));
    this.commentsField = ((EditText)findViewById(2131296291));
    // The same view also gets a click listener below that calls backgroundClicked.
    this.mFragmentBackground = findViewById(2131296682);
    
    View view = findViewById(2131296298);
    // A missing view is skipped rather than failing, so a layout without this control has no
    // submit action.
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          IssueReporterFragment_.this.submitReport();
        }
      });
    }
    view = findViewById(2131296492);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          IssueReporterFragment_.this.backgroundClick();
        }
      });
    }
    view = findViewById(2131296682);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          IssueReporterFragment_.this.backgroundClicked();
        }
      });
    }
    focusComments();
    loadPacts();
    addOnTextChangedListener();
    setupHelpText();
    loadDispute();
    setupSpinners();
    disableButtonClick();
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.mRootView = super.onCreateView(inflater, container, savedInstanceState);
    // Inflates this fragment's own layout only when the parent supplies no view.
    if (this.mRootView == null) {
      this.mRootView = inflater.inflate(2130903153, container, false);
    }
    return this.mRootView;
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    showDatePicker();
  }
  
  public View findViewById(int id)
  {
    return this.mRootView == null ? null : this.mRootView.findViewById(id);
  }
}
