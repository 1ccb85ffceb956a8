// Stand-in for the Facebook Android SDK's WebDialog (feed and app requests): a plain Dialog showing
// the parameters with Send and Cancel. Send completes with post_id (feed) or request (requests) made
// from the parameters; Cancel with FacebookOperationCanceledException; showing it for a session that
// is not open completes with a FacebookException instead.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	private final Session m_session;
	private final String m_resultKey;
	private final String m_resultId;
	private final OnCompleteListener m_listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context m_context;
		private final Session m_session;
		private final Bundle m_params;
		private final String m_action;
		private final String m_resultKey;
		private OnCompleteListener m_listener;

		Builder(Context context, Session session, Bundle params, String action, String resultKey) {
			m_context = context;
			m_session = session;
			m_params = params != null ? params : new Bundle();
			m_action = action;
			m_resultKey = resultKey;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			m_listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(m_context, m_session, m_action, m_params, m_resultKey, m_listener);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params, "feed", "post_id");
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params, "apprequests", "request");
		}
	}

	WebDialog(Context context, Session session, String action, Bundle params, String resultKey, OnCompleteListener listener) {
		super(context);
		m_session = session;
		m_resultKey = resultKey;
		m_listener = listener;

		StringBuilder text = new StringBuilder(action);
		for (String key : params.keySet()) {
			text.append('\n').append(key).append(": ").append(params.get(key));
		}
		m_resultId = Integer.toHexString(text.toString().hashCode());
		setTitle("Facebook " + action);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(context);
		tv.setText(text);
		ll.addView(tv);

		Button send = new Button(context);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle values = new Bundle();
				values.putString(m_resultKey, m_resultId);
				complete(values, null);
			}
		});
		ll.addView(send);

		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				complete(null, new FacebookOperationCanceledException("Dialog cancelled"));
			}
		});
		ll.addView(cancel);

		setContentView(ll);
	}

	@Override
	public void show() {
		// The SDK's dialog builders throw FacebookException for a session that is not open. Here
		// the builder accepts it, and the error only reaches the listener when show() is called.
		// No dialog appears in that case.
		if (m_session == null || !m_session.isOpened()) {
			complete(null, new FacebookException("Attempted to use a Session that was not open"));
			return;
		}
		super.show();
	}

	private void complete(Bundle values, FacebookException error) {
		dismiss();
		if (m_listener != null) {
			m_listener.onComplete(values, error);
		}
	}
}
