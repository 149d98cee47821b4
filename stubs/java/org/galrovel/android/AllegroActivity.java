// Stand-in for the Allegro engine's activity, which is not in this repository: it only gives the
// game its drawing surface as the content view.
package org.galrovel.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

public class AllegroActivity extends Activity {
	protected SurfaceView surface;

	public AllegroActivity(String nativeLibraryName) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surface = new SurfaceView(this);
		setContentView(surface);
	}
}
