// Stand-in for Amazon Mobile Analytics' event client (the SDK is not served): recorded events
// queue until submitted, and with no service to send them to, submitting writes them to the log.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;

public class EventClient {
	private final ArrayList<AnalyticsEvent> m_queue = new ArrayList<>();

	public AnalyticsEvent createEvent(String eventType) {
		return new AnalyticsEvent(eventType);
	}

	public synchronized void recordEvent(AnalyticsEvent event) {
		m_queue.add(event);
	}

	public synchronized void submitEvents() {
		for (AnalyticsEvent event : m_queue)
			Log.i("MobileAnalytics", "submitted " + event);
		m_queue.clear();
	}
}
