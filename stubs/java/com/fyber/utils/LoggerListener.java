// Stand-in for the Fyber ads SDK's log listener (an ad service, not rebuilt).
package com.fyber.utils;

public interface LoggerListener {
	void log(FyberLogger.Level level, String tag, String message, Exception exception);
}
