/*
 * Lists one APK asset directory as a ';'-separated string, marking entries that can't be opened as
 * files with a trailing '/'; e.g. path "/maps/" becomes "maps", and entries a.png and sub give
 * "a.png;sub/".
 */
package org.galrovel.android;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class AllegroAPKList {

	static String list(AllegroActivity a, String path) {

		String l = "";

		while (path.startsWith("/"))
			path = path.substring(1);
		while (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);

		try {
			String[] files = a.getResources().getAssets().list(path);

			for (String f : files) {
				if (!l.isEmpty())
					l += ";";
				l += f;
				try {
					String s = path + "/" + f;
					// For the root path, which is empty after trimming, s begins with '/', which
					// is stripped here.
					while (s.startsWith("/")) {
						s = s.substring(1);
					}
					InputStream st = a.getResources().getAssets().open(s);
					st.close();
				}
				// Entries that can't be opened are treated as directories.
				catch (IOException ex) {
					l += "/";
				}
			}
		}
		catch (IOException ex) {
			Log.d("APK", ex.toString());
			// A failed listing gives the same empty result as an empty directory.
			l = "";
		}

		return l;

	}
}
