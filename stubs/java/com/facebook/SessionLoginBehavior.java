// Stand-in for the Facebook Android SDK's SessionLoginBehavior: how a Session logs in (the stand-in
// always uses its own LoginActivity).
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
