/*
 * Plays a host app against AdServerStub: it points the prefs at the server, starts ServiceHolder
 * and waits for the float window, prints that window's grid, then builds a banner Gallery and a
 * pick grid from the stored ad data and prints them.
 */
package com.ralbera;

import android.app.Application;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;

import com.sk.adapter.GalleryAdapter;
import com.sk.adapter.LikeGridAdapter;
import com.sk.data.AdData;
import com.sk.data.AdDataLoader;
import com.sk.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServerStub;

/** The README's start: a host app's part, against the ad server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
	@Test
	public void run() throws Exception {
		// Eight ads at six per page: page 1 holds ids 101 to 106, and page 2 holds 107 and 108.
		AdServerStub server = new AdServerStub(8);
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the service started next already sees these values.
		PrefsUtils.getPrefs(app).edit().putString("types", "4").putString("server", server.origin()).commit();
		Robolectric.buildService(ServiceHolder.class).create().startCommand(0, 1);
		// Idles the main looper until FloatService has a float view, and fails after ten seconds.
		TestHost.waitFor(() -> FloatService.floatView != null);

		GridView grid = (GridView) FloatService.floatView.findViewById(1006);
		System.out.println("The float window's grid shows:");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("  " + TestHost.text(grid.getAdapter().getView(i, null, grid), 0x1002));
		}

		// a screen of the host app with a banner gallery and a grid of ads to pick
		HostContext host = new HostContext(app);
		AdData ads = new AdDataLoader().load(app, app.getFilesDir() + "/zan_addata");
		Gallery gallery = new Gallery(app);
		gallery.setAdapter(new GalleryAdapter(host, ads));
		GridView likeGrid = new GridView(app);
		likeGrid.setAdapter(new LikeGridAdapter(host, ads));
		// HostScreenTest checks that a banner's tag is its ad's bigPic, so this prints a banner
		// URL on the server.
		System.out.println("The gallery's first banner: " + gallery.getAdapter().getView(0, null, gallery).getTag());
		Adapter adapter = likeGrid.getAdapter();
		System.out.println("The grid of ads to pick shows:");
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, likeGrid);
			// A row gets an x when its 0x1004 check box is checked; the 0x1002 and 0x1003 texts
			// hold the name and the intro, as HostScreenTest checks.
			System.out.println("  [" + (((CheckBox) row.findViewById(0x1004)).isChecked() ? "x" : " ") + "] "
					+ TestHost.text(row, 0x1002) + " - " + TestHost.text(row, 0x1003));
		}
		server.stop();
	}
}
