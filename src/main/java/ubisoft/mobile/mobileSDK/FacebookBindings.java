/*
 * Bridges native game code to the Facebook Android SDK's Session API: native code calls the static
 * methods to log in, auto-connect, log out, run Graph requests and open feed or request dialogs,
 * and results return through the native callback methods tagged with the caller's request ID byte.
 * One static session and one static SessionCallBack are shared by all of these methods.
 * FacebookAuthorize or FacebookAutoConnect must run first, because logout, Graph requests and
 * dialogs read s_session, and permission retries reuse s_sessionCallBack. Graph requests run on
 * new threads. When a request fails for lack of a permission, a publish permission is requested
 * and SessionCallBack reruns or fails that request once the session state changes. Dialogs are
 * built and shown on the game activity's main looper through single Handler messages.
 */
package ubisoft.mobile.mobileSDK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class FacebookBindings {
	/**
	 * Replaced by a newly built session each time FacebookAuthorize or FacebookAutoConnect runs
	 * with a non-null activity.
	 */
	static private Session s_session;
	/**
	 * Replaced only when a login is actually opened; GraphApiRequestRunnable reuses it to track
	 * permission requests.
	 */
	static private SessionCallBack s_sessionCallBack;
	
	public static native void InitEnv();

	// Native callback
	public static native void FacebookCallback(String p_status, byte p_requestID, String p_appId, String p_token, boolean p_autoconnect);
	/**
	 * The status is 0 for a successful post, 1 for a cancel or a post with no id, and 2 for any
	 * other error.
	 */
	public static native void FacebookRequestDialogCallback(byte p_requestID, int p_status);
	/**
	 * The status follows the same coding: 0 sent, 1 cancelled or no request id returned, 2 error.
	 */
	public static native void FacebookInviteCallback(byte p_requestID, int p_status);
	public static native void GraphAPICallback(boolean p_requestStatus, String p_response, byte p_requestID);

	/**
	 * With no pending request, reports the login outcome once and unregisters. After
	 * AfterNewPermissionLaunchRequest it instead reruns or fails that stored Graph request, and
	 * unregisters.
	 */
	private static class  SessionCallBack implements Session.StatusCallback {
		/**
		 * The request ID from the login call, reported through FacebookCallback.
		 */
		private byte 		m_requestId;
		/**
		 * The request ID of the pending Graph request, reported through GraphAPICallback.
		 */
		private byte 		m_reqId;
		/**
		 * Null selects login reporting in call(); once set it is never cleared, so later calls on
		 * this object take the Graph branch.
		 */
		private Request 	m_req;
		private String 		m_appId;
		private boolean 	m_autoconnect;

		public SessionCallBack(byte p_requestId, String p_appId, boolean p_autoconnect) {
			m_requestId = p_requestId;
			m_appId = p_appId;
			m_autoconnect = p_autoconnect;
			m_req = null;
		}
		
		/**
		 * Re-adds this object as a session callback before the permission request is sent, so that
		 * the resulting state change reaches call().
		 */
		public void AfterNewPermissionLaunchRequest(Request p_req, byte p_reqId) {
			m_req = p_req;
			m_reqId = p_reqId;
			s_session.addCallback(this);
		}

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d("MobileSDKAPI", "Facebook : Status of the session changed: " + state.name());
            if(m_req != null) {
            	session.removeCallback(this);
            	// Only a token update counts as the permission being granted; any other state
            	// fails the stored request with an empty response.
            	if (state == SessionState.OPENED_TOKEN_UPDATED) {
            		new Thread(new GraphApiRequestRunnable(m_req, m_reqId)).start();
                }
                else {
                	GraphAPICallback(false, "", m_reqId);
                }
            }
            else {
				// States other than open or closed, such as an opening state, leave the callback
				// registered so a later transition is still reported.
				if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
	                Log.d("MobileSDKAPI", "Facebook login success");
	                FacebookCallback("success", m_requestId, m_appId, session.getAccessToken(), m_autoconnect);
	                session.removeCallback(this);
	            }   
	            else if  (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
	                Log.d("MobileSDKAPI", "Facebook login fail");
	                FacebookCallback("fail", m_requestId, m_appId, session.getAccessToken(), m_autoconnect);
	                session.removeCallback(this);
	            }
            }	
		}
	}
	
	// N.B. This method has to be added to the GameActivity.onActivityResult();
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MobileSDKAPI", "-> FacebookBindings.onActivityResult");
		if(s_session != null){
			s_session.onActivityResult(Utils.GetGameActivity(), requestCode, resultCode, data);
		}
		Log.d("MobileSDKAPI", "<- FacebookBindings.onActivityResult");
	}
	
	/**
	 * Builds a new session for the given app id and opens it for reading only when it is in
	 * CREATED or CREATED_TOKEN_LOADED; in any other state it only logs, and native code gets no
	 * FacebookCallback.
	 */
	static public void FacebookAuthorize(String p_appID, byte p_requestId) {
		Log.v("MobileSDKAPI", "Enter FacebookBindings.FacebookAuthorize("+ p_appID+ ", "+ p_requestId+")");
		
		Activity c = Utils.GetGameActivity();
		if (c != null) {
			Session.Builder sb = new Session.Builder(c);
			sb.setApplicationId(p_appID);
			s_session = sb.build();

			if (s_session.getState() == SessionState.CREATED || s_session.getState() == SessionState.CREATED_TOKEN_LOADED) {

				Session.OpenRequest openRequest = new Session.OpenRequest(c);
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

				// The autoconnect flag is false here, so native code can tell an interactive login
				// from an auto-connect.
				s_sessionCallBack = new SessionCallBack(p_requestId, p_appID, false);
				s_session.addCallback(s_sessionCallBack);

				s_session.openForRead(openRequest);
			}
			else {
				Log.w("MobileSDKAPI", "Invalid state while creating facebook Session instance : " + s_session.getState().name());
			}
		}
		else {
			Log.e("MobileSDKAPI", "Null Activity : You need to initialise the mobile SDK before calling: FacebookBindings.FacebookAuthorize");
		}
		Log.v("MobileSDKAPI", "Leave FacebookBindings.FacebookAuthorize");
	}

	/**
	 * Opens only when a cached token was loaded into the new session; otherwise it reports "fail"
	 * immediately with the autoconnect flag set.
	 */
	static public void FacebookAutoConnect(String p_appID, byte p_requestId) {
		Log.v("MobileSDKAPI", "Enter FacebookBindings.FacebookAutoConnect("+ p_appID+ ", "+ p_requestId+")");

		Activity c = Utils.GetGameActivity();
		if (c != null) {
			Session.Builder sb = new Session.Builder(c);
			sb.setApplicationId(p_appID);
			s_session = sb.build();

			if (s_session.getState() == SessionState.CREATED_TOKEN_LOADED)  {

				Session.OpenRequest openRequest = new Session.OpenRequest(c);
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

				s_sessionCallBack = new SessionCallBack(p_requestId, p_appID, true);
				s_session.addCallback(s_sessionCallBack);

				s_session.openForRead(openRequest);
			}
			else {
				Log.w("MobileSDKAPI", "Impossible to autoconnect !!");
				FacebookCallback("fail", p_requestId, p_appID, s_session.getAccessToken(), true);
			}
		}
		else {
			Log.e("MobileSDKAPI", "Null Activity : You need to initialise the mobile SDK before calling: FacebookBindings.FacebookAuthorize");
		}
		Log.v("MobileSDKAPI", "Leave FacebookBindings.FacebookAuthorize");
	}

	/**
	 * Requires a session from an earlier authorize or auto-connect call; it closes the session and
	 * clears its stored token information.
	 */
	static public void FacebookLogout() {
		s_session.closeAndClearTokenInformation();
	}

	/**
	 * Executes a Graph request synchronously on the thread it is started on and reports the result
	 * through GraphAPICallback.
	 */
	private static class GraphApiRequestRunnable implements Runnable
	{		
		Request m_req;
		byte 	m_reqId;
		
		GraphApiRequestRunnable(Request p_req, byte p_reqId)
		{
			m_req = p_req;
			m_reqId = p_reqId;
		}

		public void run() 
		{
			Log.i("MobileSDKAPI", "Running facebook request ID : " + m_reqId);
			Response res = m_req.executeAndWait();
			FacebookRequestError  err = res.getError();
			if (err == null) {
				Log.i("MobileSDKAPI","Success of the facebook request ID : " + m_reqId);
				// On success the inner JSON of the graph object is sent as a string.
				GraphAPICallback(true, res.getGraphObject().getInnerJSONObject().toString(), m_reqId);
			}
			else {
				Log.e("MobileSDKAPI","Error description : " + err.getErrorMessage());
				// A permission error reports nothing yet; the outcome arrives later through
				// SessionCallBack after the permission request.
				if (err.getCategory() == FacebookRequestError.Category.PERMISSION) {

					String message = err.getErrorMessage();

					int index = message.indexOf("permission:");
					if (index > -1)
					{
						// The offset skips the marker and one more character; for "...permission:
						// publish_actions" this yields "publish_actions". Only names starting with
						// "publish_" are requested, and for any other name the runnable ends
						// without calling GraphAPICallback.
						String perm = message.substring(index + "permission:".length() + 1);
						Log.d("MobileSDKAPI", "Try to add the permission : " + perm + " to the facebook session");
						if (perm.startsWith("publish_"))
						{
							// Registered before the request is made, so the token update triggered
							// by the grant cannot be missed.
							s_sessionCallBack.AfterNewPermissionLaunchRequest(m_req, m_reqId);
							List<String> perms = new LinkedList<String>();
							perms.add(perm);
							Session.NewPermissionsRequest permReq = new Session.NewPermissionsRequest(Utils.GetGameActivity(), perms);
							s_session.requestNewPublishPermissions(permReq);
						}
					}
					else {
						// When the message names no permission, "publish_stream" is requested by
						// default.
						Log.d("MobileSDKAPI", "Try to add the permission : \"publish_stream\" to the facebook session");
						s_sessionCallBack.AfterNewPermissionLaunchRequest(m_req, m_reqId);
						List<String> perms = new LinkedList<String>();
						perms.add("publish_stream");
						Session.NewPermissionsRequest permReq = new Session.NewPermissionsRequest(Utils.GetGameActivity(), perms);
						s_session.requestNewPublishPermissions(permReq);
					}
				}
				else {
					Log.e("MobileSDKAPI","Fail of the facebook request ID : " + m_reqId + " error code(" + err.getErrorCode() + ", " + err.getSubErrorCode() + ")");
					GraphAPICallback(false, "", m_reqId);
				}
			}
		}
	}

	/**
	 * The match is case-sensitive: "GET" and "DELETE" map directly, and anything else, including
	 * "get", becomes POST. The request is bound to the s_session present at this moment.
	 */
	static public void GraphAPIRequest(String p_request, Bundle p_requestParams, String p_httpMethod, byte p_requestId)
	{
		HttpMethod httpMode;
		if(p_httpMethod.equals("GET")) {
			httpMode = HttpMethod.GET;
		}
		else if(p_httpMethod.equals("DELETE")) {
			httpMode = HttpMethod.DELETE;
		}
		else {
			httpMode = HttpMethod.POST;
		}
		Request req = new Request(s_session, p_request, p_requestParams, httpMode);

		new Thread(new GraphApiRequestRunnable(req, p_requestId)).start();
	}

	/**
	 * Shows a feed dialog on the looper it is given, with the parameters captured when it is
	 * constructed.
	 */
	static class OpenFacebookFeedDialogHandler extends Handler  {
		byte 	m_requestId;
		Bundle  m_params;
		OpenFacebookFeedDialogHandler (Looper p_looper, byte p_requestId, Bundle p_params) {
			super(p_looper);
			m_requestId = p_requestId;
			m_params = p_params;
		}

		public void handleMessage(Message msg) 
		{
			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(Utils.GetGameActivity(), s_session, m_params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							// Status 0: posted, 1: cancelled, 2: error
							if (error == null) {
								// A completed dialog without a post_id is reported as cancelled
								// rather than posted.
								final String postId = values.getString("post_id");
								if (postId != null) {
									FacebookRequestDialogCallback(m_requestId, 0);
								} 
								else {
									FacebookRequestDialogCallback(m_requestId, 1);
								}    
							} 
							else if (error instanceof FacebookOperationCanceledException) {
								FacebookRequestDialogCallback(m_requestId, 1);
							} 
							else {
								FacebookRequestDialogCallback(m_requestId, 2);
							}
						}
					})
					.build();

			feedDialog.show();
		}
	}

	static public void OpenFeedDialog(Bundle p_params, byte p_requestId)
	{
		Log.i("MobileSDKAPI", "Enter FacebookBindings.OpenFeedDialog(3" + p_params + ", " + p_requestId + ")");

		// The dialog is built on the main looper, which requires the game activity to exist; this
		// method only queues the message and returns before the dialog shows.
		Handler myHandler = new OpenFacebookFeedDialogHandler(Utils.GetGameActivity().getMainLooper(), p_requestId, p_params);
		myHandler.sendMessage(myHandler.obtainMessage());

		Log.i("MobileSDKAPI", "Leave FacebookBindings.OpenFeedDialog");
	}

	static class OpenFacebookRequestDialogHandler extends Handler  {
		byte 	 		m_requestId;
		String 	 		m_message;
		String 	 		m_title;
		String[] 		m_extraDatas;

		OpenFacebookRequestDialogHandler (Looper p_looper, byte p_requestId, String p_message, String p_title, String[] p_extraDatas){
			super(p_looper);
			m_requestId = p_requestId;
			m_message = p_message;
			m_title = p_title;
			m_extraDatas = p_extraDatas;
		}

		public void handleMessage(Message msg) 
		{
			// The message and title are passed to the requests dialog, and the extras are added
			// only when present.
			Bundle params = new Bundle();
			params.putString("message", m_message);
			params.putString("title" , m_title);

			String extraDataStr = null;

			// The extras are read as alternating key and value entries and need an even count;
			// {"a","1","b","2"} becomes {"a":"1", "b":"2"}, with every value quoted as a string.
			if(m_extraDatas != null && m_extraDatas.length > 0) {
				extraDataStr = "{";
				for(int i = 0; i < m_extraDatas.length; i+=2) {
					if(i > 0)
						extraDataStr += ", ";

					String key = m_extraDatas[i];
					String val = m_extraDatas[i + 1];// TODO: value can be everything not only a string
					extraDataStr += JSONObject.quote(key) + ":" + JSONObject.quote(val);
				}
				extraDataStr += "}";

				Log.v("MobileSDKAPI", "Extra data: " + extraDataStr);
			}

			if(extraDataStr != null)
				params.putString("data", extraDataStr);

			final WebDialog requestsDialog = ( new WebDialog.RequestsDialogBuilder(Utils.GetGameActivity(), s_session, params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() 
					{				
						public void onComplete(Bundle values,
								FacebookException error) {
							// Status 0: sent, 1: cancelled, 2: error
							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {
									FacebookInviteCallback(m_requestId, 1);
								} 
								else {
									FacebookInviteCallback(m_requestId, 2);    
								}                
							} 
							else {
								// A "request" value present in the result means the invitation was
								// sent; its absence without an error is reported as cancelled.
								final String requestId = values.getString("request");
								if (requestId != null) {
									FacebookInviteCallback(m_requestId, 0);
								} 
								else {
									FacebookInviteCallback(m_requestId, 1);
								}
							}   
						}
					})
					.build();
			requestsDialog.show();
		}
	}

	/**
	 * Queues one message so that the requests dialog is built and shown on the game activity's
	 * main thread.
	 */
	static public void OpenFacebookRequestDialog(byte p_requestId, String p_message, String p_title, String[] p_extraDatas) 
	{
		Handler myHandler = new OpenFacebookRequestDialogHandler(Utils.GetGameActivity().getMainLooper(), p_requestId, p_message, p_title, p_extraDatas);
		myHandler.sendMessage(myHandler.obtainMessage());
	}
}
