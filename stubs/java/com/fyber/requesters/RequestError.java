// Stand-in for the Fyber ads SDK's request errors (an ad service, not rebuilt).
package com.fyber.requesters;

public enum RequestError {
	SDK_NOT_STARTED("The SDK has not been started.");

	private final String m_description;

	RequestError(String description) {
		m_description = description;
	}

	public String getDescription() {
		return m_description;
	}
}
