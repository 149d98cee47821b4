// Stand-in for the Fyber ads SDK's logger (an ad service, not rebuilt): while logging is on, the
// SDK's messages reach every listener.
package com.fyber.utils;

import java.util.concurrent.CopyOnWriteArrayList;

public class FyberLogger {
	public enum Level {
		INFO
	}

	private static boolean s_enabled;
	private static final CopyOnWriteArrayList<LoggerListener> s_listeners = new CopyOnWriteArrayList<>();

	public static void enableLogging(boolean enabled) {
		s_enabled = enabled;
	}

	public static void addLoggerListener(LoggerListener listener) {
		s_listeners.add(listener);
	}

	/**
	 * Reaches listeners only, always at INFO; the real logger also writes to Logcat.
	 */
	public static void log(String tag, String message) {
		if (s_enabled)
			for (LoggerListener listener : s_listeners)
				listener.log(Level.INFO, tag, message, null);
	}
}
