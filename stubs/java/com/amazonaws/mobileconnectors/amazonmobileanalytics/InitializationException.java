// Stand-in for Amazon Mobile Analytics' start-up failure (the SDK is not served).
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {
	public InitializationException(String message) {
		super(message);
	}
}
