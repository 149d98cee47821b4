/*
 * Reads the log lines Robolectric captured for a tag, and waits for a line to appear.
 */
package org.galberen.drdestructo2;

import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lines logged under a tag: "game" holds the native stand-in's calls.
 */
public class Logs {
	public static List<String> of(String tag) {
		// Message text only, in the order it was logged.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * Runs the main looper until a line of the tag holds the text: work of other threads ends there.
	 */
	public static void await(String tag, String text) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds; each round runs the main looper's pending
		// tasks so that callbacks posted from other threads can log.
		for (int i = 0; i < 500 && of(tag).stream().noneMatch(line -> line.contains(text)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// On a timeout the failure shows every line the tag holds.
		assertTrue(of(tag) + " lacks " + text, of(tag).stream().anyMatch(line -> line.contains(text)));
	}
}
