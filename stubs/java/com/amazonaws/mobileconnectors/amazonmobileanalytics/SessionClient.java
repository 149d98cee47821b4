// Stand-in for Amazon Mobile Analytics' session client (the SDK is not served): pausing and
// resuming the session each record a session event.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {
	private final EventClient m_eventClient;

	SessionClient(EventClient eventClient) {
		m_eventClient = eventClient;
	}

	public void pauseSession() {
		m_eventClient.recordEvent(m_eventClient.createEvent("session.pause"));
	}

	public void resumeSession() {
		m_eventClient.recordEvent(m_eventClient.createEvent("session.resume"));
	}
}
