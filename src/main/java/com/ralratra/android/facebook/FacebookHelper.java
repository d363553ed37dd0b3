package com.ralratra.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.facebook.opengraph.FinishAction;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.attendance.AttendanceModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper 
{

  public interface FacebookAuthListener
  {
    /**
     * Override this method to handle authentication events. 
     * The passed token may be null
     * @param token
     */
    public void facebookAuthComplete(String token);
  }
  /**
   * Singleton instance of the FacebookHelper
   */
  private static FacebookHelper sharedHelper = null;
  /**
   * Set by the constructor, so the first context passed to getSharedHelper supplies it.
   */
  private static PreferencesModel preferences = null;

  /**
   * Basic permissions needed by the app
   */
  public static final String[] READ_PERMISSIONS = new String[] 
  {
    "email",
    "public_profile"
  };

  /**
   * Permissions needed when posting updates to Facebook
   */
  public static final String[] WRITE_PERMISSIONS = new String[] 
  {
    "publish_actions"
  };


  /**
   * Lazily created and not synchronized; later context arguments are ignored once the helper
   * exists.
   */
  public static FacebookHelper getSharedHelper(Context context)
  {
    if (sharedHelper == null)
    {
      sharedHelper = new FacebookHelper(context);
    }
    return sharedHelper;
  }

  /**
   * Uses the application context so the new session is not tied to the caller's activity.
   */
  public static Session getOrCreateSession(Context context)
  {
    // is there an active session?
    Session session = Session.getActiveSession();
    if (session == null)
    {
      // otherwise create a new session
      session = new Session(context.getApplicationContext());
      Session.setActiveSession(session);
    }
    return session;
  }

  public static boolean hasPermissions(Session session, String[] permissions)
  {
    List<String> sessionPermissions = session.getPermissions();
    // A null permission list counts as missing; every requested permission must be present.
    return sessionPermissions != null && sessionPermissions.containsAll(Arrays.asList(permissions));
  }

  public static String emailForUser(GraphUser user)
  {
    return String.format("%s@facebook.com", user.getUsername());
  }

  public static Request getFriendsRequest(Request.GraphUserListCallback callback)
  {
    Request request = Request.newMyFriendsRequest(Session.getActiveSession(), callback);
    Bundle parameters = request.getParameters();
    parameters.putString("fields", "name,id,installed");
    request.setParameters(parameters);
    return request;    
  }

  /**
   * Reports to the listener at most once, clearing it after the first report.
   */
  private class ReadAuthCallback implements Session.StatusCallback
  {
    private Activity activity;
    private boolean allowLoginUi;
    private FacebookAuthListener listener;
    public ReadAuthCallback(Activity activity, boolean allowLoginUi, FacebookAuthListener listener)
    {
      this.activity = activity;
      this.allowLoginUi = allowLoginUi;
      this.listener = listener;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) 
    {
      // Any error reports a null token.
      if (exception != null)
      {
        if (listener != null)
        {
          listener.facebookAuthComplete(null);
          listener = null;
        }
        return;
      }
      // Sessions that are neither failed nor open report nothing and keep waiting.
      if (session != null && session.isOpened())
      {
        if (hasPermissions(session, READ_PERMISSIONS))
        {                
          if (listener != null)
          {
            listener.facebookAuthComplete(session.getAccessToken());
            listener = null;
          }
        }
        else // missing some permissions
        {
          // token only update is sneaky
          if (session.getState() == SessionState.OPENED_TOKEN_UPDATED)
          {
            // return a vague "success" here
            if (listener != null)
            {
              // A token-only update without the permissions reports null; other states retry with
              // the same listener through a new callback.
              listener.facebookAuthComplete(null);
              listener = null;
            }
          }
          else
          {
            // try again?
            openForReadWithPermissionsIfNotOpen(activity, allowLoginUi, listener);
          }
        }
      }
    }
  }

  /**
   * Same reporting rules as the read callback, but checks and retries for publish permissions.
   */
  private class WriteAuthCallback implements Session.StatusCallback
  {
    private Activity activity;
    private FacebookAuthListener listener = null;

    public WriteAuthCallback(Activity activity, FacebookAuthListener listener)
    {
      this.activity = activity;
      this.listener = listener;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) 
    {
      if (exception != null)
      {
        if (listener != null)
        {
          listener.facebookAuthComplete(null);
          listener = null;
        }
        return;
      }
      if (session.isOpened())
      {
        if (hasPermissions(session, WRITE_PERMISSIONS))
        {
          if (listener != null)
          {
            listener.facebookAuthComplete(session.getAccessToken());
            listener = null;
          }
        }
        else
        {
          // token only update is sneaky
          if (session.getState() == SessionState.OPENED_TOKEN_UPDATED)
          {
            // return a vague "success" here
            if (listener != null)
            {
              // Token-only update reports null; any other state lacking publish permission asks
              // again.
              listener.facebookAuthComplete(null);
              listener = null;
            }
          }
          else
          {
            // try again?
            requestWritePermissionsIfNecessary(activity, listener);
          }
        }
      }
    }
  }


  private FacebookHelper(Context context)
  {
    preferences = PreferencesModel.getInstance(context);
    // Outside production, the SDK logs raw responses, requests and access tokens.
    if (!AppConstants.APP_MODE.hasProductionBehavior())
    {
      Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
      Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
      Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
    }
  }

  /**
   * Opens a session from a stored token if no session is active
   * Pass a reference to the application context
   */
  public void loadFBTokenIfNecessary(Context context)
  {
    // Does nothing when a session is already active.
    Session session = Session.getActiveSession();
    if (session == null)
    {
      // fully start up a session
      session = new Session(context.getApplicationContext());
      // try to read a token into the session
      String token = preferences.getFacebookAccessToken();

      // The stored token is cleared before opening, so it is restored at most once; with no stored
      // token no session is set.
      if (!TextUtils.isEmpty(token))
      {
        // clear the stored token so the session starts fresh
        preferences.setFacebookAccessToken(null);
        preferences.setFacebookAccessExpires(0L);
        preferences.commit();
        // open the session with a generated token
        session.open(AccessToken.createFromExistingAccessToken(token, null, null, null, null), new Session.StatusCallback() {
          @Override
          public void call(Session session, SessionState state, Exception exception) {
          }
        });
        // Made active right away; the empty callback ignores the open result.
        Session.setActiveSession(session);
      }
    }
  }

  public String getAccessToken()
  {
    Session session = Session.getActiveSession();
    // Null when no session is active.
    return (session != null ? session.getAccessToken() : null);
  }

  /**
   * Attempts to open a session for read permissions
   * @param activity we MUST pass an open activity for a UI to pop out
   * @param allowLoginUI Whether we allow the Facebook login UI take over and pop open for the user
   * @return true if you may proceed with authentication steps, false if you should wait for the session to return
   */
  public boolean openForReadWithPermissionsIfNotOpen(Activity activity, boolean allowLoginUI, FacebookAuthListener listener)
  {
    // True only when an already open session has a token and read permissions; otherwise the
    // result arrives through the listener.
    boolean isReady = false;

    Session session = getOrCreateSession(activity);
    ReadAuthCallback readAuthCallback = new ReadAuthCallback(activity, allowLoginUI, listener);
    // open a session for read
    if (session.isOpened() || session.isClosed())
    {
      // if we don't have a token, we probably need to regenerate our credentials
      if (TextUtils.isEmpty(session.getAccessToken()))
      {
        // No token: reopen the active session, showing the login UI only if allowed.
        Session.openActiveSession(activity, allowLoginUI, readAuthCallback);
      }
      else if (hasPermissions(session, READ_PERMISSIONS))
      {
        // this session already has read permissions            
        // do not call the callback
        if (session.isOpened())
        {
          isReady = true;
        }
        else // we should open this session with a login
        {
          // A closed session with a token and permissions still needs reopening.
          Session.openActiveSession(activity, allowLoginUI, readAuthCallback);
        }
      }
      else // does not have permissions
      {
        // An open or closed session lacking read permissions asks for them with a friends
        // audience.
        session.requestNewReadPermissions(new Session.NewPermissionsRequest(activity, READ_PERMISSIONS).setCallback(readAuthCallback).setDefaultAudience(SessionDefaultAudience.FRIENDS));
      }
    }
    else // session needs to be initialized
    {
      // Neither open nor closed: first open, requesting read permissions.
      session.openForRead(new Session.OpenRequest(activity).setCallback(readAuthCallback).setPermissions(READ_PERMISSIONS));
    }
    return isReady;
  }



  /**
   * Grabs a Facebook token if necessary to publish the Facebook post
   * After calling this method, check the status of the write permissions of the active session
   * pass any FacebookAuthListener to get updates on the result of this method call
   * @param activity
   * @return boolean signifying whether you can execute the Facebook post immediately
   */
  public boolean requestWritePermissionsIfNecessary(Activity activity, FacebookAuthListener listener)
  {
    // True only when an open session with a token already has publish permission; the listener is
    // then not called.
    boolean hasWritePermission = true;
    Session session = getOrCreateSession(activity);
    WriteAuthCallback writeAuthCallback = new WriteAuthCallback(activity, listener);

    // we have a valid token already
    if (!TextUtils.isEmpty(session.getAccessToken()) && session.isOpened())
    {
      if (!hasPermissions(session, FacebookHelper.WRITE_PERMISSIONS))
      {
        session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, FacebookHelper.WRITE_PERMISSIONS).setCallback(writeAuthCallback));
        hasWritePermission = false;
      }
    }
    else // need to open, pop the UI
    {
      // No token or not open: always opens with the login UI allowed.
      Session.openActiveSession(activity, true, writeAuthCallback);
      hasWritePermission = false;
    }
    return hasWritePermission;
  }

  /**
   * Posts to the current user's Facebook wall
   * @param status the string of text to post
   */
  public void makeFBPost(String status, Bitmap photo, Request.Callback callback)
  {
    // build the request object
    Request request;
    if (photo != null)
    {
      request = Request.newUploadPhotoRequest(Session.getActiveSession(), photo, callback);
      Bundle requestParameters = request.getParameters();
      // makeFBRequest sets the same message again before sending.
      requestParameters.putString("message", status);
      request.setParameters(requestParameters);
    }
    else
    {
      request = Request.newStatusUpdateRequest(Session.getActiveSession(), status, callback);
    }
    makeFBRequest(request, status);
  }

  /**
   * Posts to the current user's Facebook wall
   * @param status the string of text to post
   */
  public void makeFBPost(String status, String photoPath, Request.Callback callback)
  {
    // build the request object
    Request request;
    // A null path or a missing file both fall back to a text-only post with the same callback.
    if (photoPath != null)
    {
      try
      {
        request = Request.newUploadPhotoRequest(Session.getActiveSession(), new File(photoPath), callback);
        Bundle requestParameters = request.getParameters();
        requestParameters.putString("message", status);
        request.setParameters(requestParameters);
        makeFBRequest(request, status);
        return;
      }
      catch (FileNotFoundException e)
      {
        // fail over to plain status post
      }
    }
    request = Request.newStatusUpdateRequest(Session.getActiveSession(), status, callback);
    makeFBRequest(request, status);
  }

  public void makeFBPost(String status, Request.Callback callback)
  {
    Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), status, callback);
    makeFBRequest(request, status);
  }

  /**
   * Adds message and actions, then sends asynchronously; results arrive only through the request's
   * callback.
   */
  protected void makeFBRequest(Request request, String status)
  {
    // add the link to the request object
    Bundle requestParameters = request.getParameters();
    // Overwrites any message already set, so every post carries the status text.
    requestParameters.putString("message", status);
    JSONArray actionsArray = new JSONArray();
    JSONObject actionObject = new JSONObject();
    try
    {
      actionObject.put("name", "Get Fitline");
      actionObject.put("link", "http://www.fitline.example/");
    }
    catch (JSONException e)
    {
      // A JSON failure is only logged; the post is still sent with whatever fields were set.
      Log.e(FacebookHelper.class.getCanonicalName(), e.getMessage());
    }
    actionsArray.put(actionObject);
    // The actions parameter is a JSON array holding one object with a name and a link.
    requestParameters.putString("actions", actionsArray.toString());
    request.setParameters(requestParameters);

    // do the request on an async thread
    request.executeAsync();
  }

  public void publishFinishActivityAction(AttendanceModel attendanceModel, String imageUrl, Request.Callback callback)
  {
    FinishAction action = GraphObject.Factory.create(FinishAction.class);
    attendanceModel.populateOpenGraphAction(action);
    action.setExplicitlyShared(true);
    // Without an image URL the action is posted with no image.
    if (imageUrl != null)
    {
      GraphObject image = GraphObject.Factory.create();
      image.setProperty("url", imageUrl);
      // The image is sent as a one-element list marked as user generated.
      image.setProperty("user_generated", true);
      List<JSONObject> listImages = new ArrayList<JSONObject>();
      listImages.add(image.getInnerJSONObject());
      action.setImage(listImages);
    }
    // Parameters are null; the action object set below forms the request body.
    Request request = new Request(Session.getActiveSession(),
        FinishAction.ACTION_PATH,
        null,
        HttpMethod.POST, 
        callback);
    request.setGraphObject(action);
    request.executeAsync();
  }
}
