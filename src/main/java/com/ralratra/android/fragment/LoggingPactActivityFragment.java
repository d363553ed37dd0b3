/*
 * Shows one attendance record: a month-day title from its start date and a step-count message, and
 * closes by popping itself from the back stack.
 */
package com.ralratra.android.fragment;

import android.content.res.Resources;
import android.widget.TextView;

import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.util.DateFormatter;

public class LoggingPactActivityFragment
  extends BasePactFragment
{
  private AttendanceModel attendance;
  protected TextView mTitle;
  protected TextView mMessage;
  
  /**
   * Builds the binding subclass, so views and handlers get wired; the record is held only in a
   * field.
   */
  public static LoggingPactActivityFragment newInstance(AttendanceModel attendance)
  {
    LoggingPactActivityFragment fragment = new LoggingPactActivityFragment_();
    fragment.attendance = attendance;
    return fragment;
  }
  
  protected void setup()
  {
    // Without a record, both views keep their layout text.
    if (attendance == null) {
      return;
    }
    mTitle.setText(DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.MONTH_DAY)
        .format(attendance.getStartDate().getTime()));
    Resources res = getResources();
    // The step count selects the plural form and also fills the format argument.
    mMessage.setText(res.getQuantityString(2131427335, attendance.getSteps(), new Object[] { Integer.valueOf(attendance.getSteps()) }));
  }
  
  protected void close()
  {
    popFromBackStack(getFragmentManager());
  }
}
