// Stand-in for Amazon Mobile Analytics' event (the SDK is not served): a type with named text
// attributes and numeric metrics.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.TreeMap;

public class AnalyticsEvent {
	private final String m_type;
	private final TreeMap<String, String> m_attributes = new TreeMap<>();
	private final TreeMap<String, Double> m_metrics = new TreeMap<>();

	AnalyticsEvent(String type) {
		m_type = type;
	}

	public void addAttribute(String name, String value) {
		m_attributes.put(name, value);
	}

	public void addMetric(String name, Double value) {
		m_metrics.put(name, value);
	}

	@Override
	public String toString() {
		return m_type + " " + m_attributes + " " + m_metrics;
	}
}
