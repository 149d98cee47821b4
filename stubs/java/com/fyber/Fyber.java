// Stand-in for the Fyber ads SDK (an ad service, not rebuilt): it starts for an app id and user,
// and its requesters serve ads once it has started. The ads themselves are not written.
package com.fyber;

import android.app.Activity;

import com.fyber.utils.FyberLogger;

public class Fyber {
	private static boolean s_started;
	private final String m_appId;
	private String m_userId;

	private Fyber(String appId) {
		m_appId = appId;
	}

	public static Fyber with(String appId, Activity activity) {
		return new Fyber(appId);
	}

	/**
	 * The token is ignored here, unlike the real SDK, which keeps it.
	 */
	public Fyber withSecurityToken(String securityToken) {
		return this;
	}

	public Fyber withUserId(String userId) {
		m_userId = userId;
		return this;
	}

	public Settings start() {
		s_started = true;
		FyberLogger.log("Fyber", "SDK started for app " + m_appId + " and user '" + m_userId + "'");
		return new Settings();
	}

	public static boolean isStarted() {
		return s_started;
	}

	public static class Settings {
		public Settings notifyUserOnCompletion(boolean notify) {
			return this;
		}
	}
}
