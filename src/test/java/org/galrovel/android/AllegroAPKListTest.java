/*
 * Checks that AllegroAPKList.list joins a folder's entries with ';', writes an entry with a
 * trailing '/' as "sub/", and gives an empty string for a path that doesn't exist.
 */
package org.galrovel.android;

import static org.junit.Assert.assertEquals;

import org.galberen.drdestructo2.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllegroAPKListTest {
	@Test
	public void listsFilesAndFolders() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("file;sub/", AllegroAPKList.list(activity, "/list/"));
		assertEquals("", AllegroAPKList.list(activity, "missing"));
	}
}
