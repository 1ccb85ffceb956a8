// Stand-in for the Facebook Android SDK's Session: one app id's login state and access token.
// A built session is CREATED, or CREATED_TOKEN_LOADED when a token for its app id was kept (in the
// context's SharedPreferences). Opening without a token starts LoginActivity for a result;
// onActivityResult then opens it (token kept) or fails it. State changes reach the callbacks on
// the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Session {
	static final String PREFS = "com.facebook.Session";
	public static final int LOGIN_REQUEST_CODE = 0xface;

	private final Context m_context;
	private final String m_appId;
	private final List<StatusCallback> m_callbacks = new ArrayList<StatusCallback>();
	private final Set<String> m_permissions = new HashSet<String>();
	private SessionState m_state;
	private String m_token;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context m_context;
		private String m_appId;

		public Builder(Context context) {
			m_context = context;
		}

		public Builder setApplicationId(String applicationId) {
			m_appId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(m_context, m_appId);
		}
	}

	public static class OpenRequest {
		final Activity m_activity;
		SessionLoginBehavior m_loginBehavior;

		public OpenRequest(Activity activity) {
			m_activity = activity;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			m_loginBehavior = loginBehavior;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> m_permissions;

		/**
		 * The activity is ignored here. The SDK's request uses it to show the user a permission
		 * screen.
		 */
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			m_permissions = permissions;
		}
	}

	Session(Context context, String appId) {
		m_context = context;
		m_appId = appId;
		m_token = prefs().getString(appId, null);
		m_state = m_token != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	private SharedPreferences prefs() {
		return m_context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public SessionState getState() {
		return m_state;
	}

	public String getAccessToken() {
		return m_token;
	}

	public boolean isOpened() {
		return m_state == SessionState.OPENED || m_state == SessionState.OPENED_TOKEN_UPDATED;
	}

	boolean hasPublishPermission() {
		for (String permission : m_permissions) {
			if (permission.startsWith("publish_")) return true;
		}
		return false;
	}

	public void addCallback(StatusCallback callback) {
		synchronized (m_callbacks) {
			m_callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		synchronized (m_callbacks) {
			m_callbacks.remove(callback);
		}
	}

	public void openForRead(OpenRequest request) {
		if (m_state == SessionState.CREATED_TOKEN_LOADED) {
			changeState(SessionState.OPENED, null);
		} else if (m_state == SessionState.CREATED) {
			Intent intent = new Intent(request.m_activity, LoginActivity.class);
			intent.putExtra(LoginActivity.EXTRA_APP_ID, m_appId);
			request.m_activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
		} else {
			Log.w("Session", "openForRead in state " + m_state);
		}
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || m_state != SessionState.CREATED) {
			return false;
		}
		String token = data != null ? data.getStringExtra(LoginActivity.EXTRA_TOKEN) : null;
		if (resultCode == Activity.RESULT_OK && token != null) {
			m_token = token;
			prefs().edit().putString(m_appId, token).commit();
			changeState(SessionState.OPENED, null);
		} else {
			changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in cancelled"));
		}
		return true;
	}

	/**
	 * Every permission asked for is granted at once, with no screen and nothing sent to
	 * onActivityResult. The SDK asks the user first and reports the outcome through the login
	 * activity's result.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		m_permissions.addAll(request.m_permissions);
		changeState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public void closeAndClearTokenInformation() {
		prefs().edit().remove(m_appId).commit();
		m_token = null;
		m_permissions.clear();
		changeState(SessionState.CLOSED, null);
	}

	private void changeState(final SessionState state, final Exception exception) {
		m_state = state;
		final List<StatusCallback> callbacks;
		synchronized (m_callbacks) {
			callbacks = new ArrayList<StatusCallback>(m_callbacks);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (StatusCallback callback : callbacks) {
					callback.call(Session.this, state, exception);
				}
			}
		});
	}
}
