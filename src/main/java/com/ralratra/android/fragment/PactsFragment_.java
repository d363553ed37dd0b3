/*
 * Subclass for the pacts screen: it supplies the layout when the parent gives none, binds the
 * list, week navigation, deletion and error views, and wires eight click targets. It then runs the
 * parent's loading and setup steps in order. It also overrides three parent methods so that
 * callers return at once: handleAWSFailure and submitProfilePictureUrl are posted to a Handler,
 * while sendProfilePictureToAws runs on BackgroundExecutor. In all three, a RuntimeException from
 * the parent's code is logged and not passed on.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.ralratra.android.view.pacts.PactListView;

import java.io.File;

public final class PactsFragment_
  extends PactsFragment
{
  private View mRootView;
  /**
   * Created with the fragment, so it posts to the Looper of the thread that constructed it; the
   * no-argument Handler constructor needs that thread to have a Looper.
   */
  private Handler handler = new Handler();
  
  private void injectArguments(Bundle savedInstanceState) {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    injectArguments(savedInstanceState);
    super.onCreate(savedInstanceState);
  }
  
  /**
   * Despite its name, this binds views and listeners; the calls at its end depend on the fields
   * being assigned first.
   */
  private void shouldRefreshUser()
  {
    this.mDeletionWrapper = findViewById(2131296419);
    this.mWeekNext = ((ImageView)findViewById(2131296436));
    this.mDeletionMessage = ((TextView)findViewById(2131296418));
    this.mErrorMessage = ((TextView)findViewById(2131296420));
    this.mWeekPrevious = ((ImageView)findViewById(2131296437));
    this.mPactsList = ((PactListView)findViewById(2131296426));
    this.mDeletionCancel = ((TextView)findViewById(2131296417));
    this.mWeekCurrent = ((TextView)findViewById(2131296435));
    this.mFragmentBackground = findViewById(2131296682);
    
    // Same view as mDeletionCancel, so tapping that text cancels the deletion.
    View view = findViewById(2131296417);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          PactsFragment_.this.cancelDeletion();
        }
      });
    }
    view = findViewById(2131296432);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          PactsFragment_.this.takeProfilePicture();
        }
      });
    }
    // Same view as mWeekPrevious; mWeekNext and mErrorMessage below are likewise both bound fields
    // and click targets.
    view = findViewById(2131296437);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          PactsFragment_.this.previousWeekClicked();
        }
      });
    }
    view = findViewById(2131296430);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          PactsFragment_.this.onProfileInfoClicked();
        }
      });
    }
    view = findViewById(2131296420);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          PactsFragment_.this.errorMessageClicked();
        }
      });
    }
    view = findViewById(2131296273);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          PactsFragment_.this.addPact();
        }
      });
    }
    view = findViewById(2131296436);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          PactsFragment_.this.nextWeekClicked();
        }
      });
    }
    view = findViewById(2131296682);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          PactsFragment_.this.backgroundClicked();
        }
      });
    }
    loadInitialUser();
    addUnderlineToCancel();
    refreshDates();
    setUpList();
    disableButtonClick();
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.mRootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.mRootView == null) {
      this.mRootView = inflater.inflate(2130903199, container, false);
    }
    return this.mRootView;
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    shouldRefreshUser();
  }
  
  public View findViewById(int id)
  {
    return this.mRootView == null ? null : this.mRootView.findViewById(id);
  }
  
  /**
   * Returns before the failure handling runs. The parent's version executes later on the handler's
   * thread, so this can be called from a background thread.
   */
  public void handleAWSFailure()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          PactsFragment_.super.handleAWSFailure();
        }
        catch (RuntimeException e)
        {
          Log.e("PactsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    });
  }
  
  /**
   * The arguments are final so the Runnable can capture them; the parent's method later runs on
   * the handler's thread with those same references.
   */
  public void submitProfilePictureUrl(final Activity activity, final String profileUrl, final PactsFragment.SaveProfilePictureHandler pictureHandler)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          PactsFragment_.super.submitProfilePictureUrl(activity, profileUrl, pictureHandler);
        }
        catch (RuntimeException e)
        {
          Log.e("PactsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    });
  }
  
  /**
   * Runs the parent's method on BackgroundExecutor instead of the caller's thread and returns at
   * once, so none of its work is finished when this call returns.
   */
  public void sendProfilePictureToAws(final Activity activity, final File file, final String profileUrl, final PactsFragment.SaveProfilePictureHandler pictureHandler)
  {
    BackgroundExecutor.execute(new Runnable()
    {
      public void run()
      {
        try
        {
          PactsFragment_.super.sendProfilePictureToAws(activity, file, profileUrl, pictureHandler);
        }
        catch (RuntimeException e)
        {
          Log.e("PactsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    });
  }
}
