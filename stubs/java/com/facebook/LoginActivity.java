// Stand-in for the Facebook Android SDK's login screen: a plain activity that a Session starts for a
// result. "Log in" returns RESULT_OK with a new token for the app id; "Cancel" returns RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {
	static final String EXTRA_APP_ID = "com.facebook.APP_ID";
	static final String EXTRA_TOKEN = "com.facebook.TOKEN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String appId = getIntent().getStringExtra(EXTRA_APP_ID);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(this);
		tv.setText("Log in to Facebook app " + appId + "?");
		ll.addView(tv);

		Button login = new Button(this);
		login.setText("Log in");
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra(EXTRA_TOKEN, appId + "-" + Long.toHexString(System.currentTimeMillis()));
				setResult(RESULT_OK, result);
				finish();
			}
		});
		ll.addView(login);

		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		ll.addView(cancel);

		setContentView(ll);
	}
}
