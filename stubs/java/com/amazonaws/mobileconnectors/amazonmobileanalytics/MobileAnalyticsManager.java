// Stand-in for Amazon Mobile Analytics, which no registry serves and whose service can't be reached
// here: one instance per app id, with an event client that writes what it submits to the log.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class MobileAnalyticsManager {
	private static final HashMap<String, MobileAnalyticsManager> s_instances = new HashMap<>();
	private final EventClient m_eventClient = new EventClient();
	private final SessionClient m_sessionClient = new SessionClient(m_eventClient);

	public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId, String identityPoolId)
			throws InitializationException {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(identityPoolId))
			throw new InitializationException("The app id and the identity pool id must not be empty.");
		return s_instances.computeIfAbsent(appId, id -> new MobileAnalyticsManager());
	}

	public EventClient getEventClient() {
		return m_eventClient;
	}

	public SessionClient getSessionClient() {
		return m_sessionClient;
	}
}
