/*
 * Checks the banner gallery and pick grid adapters against eight ads from AdServerStub. The tests
 * cover the endless banner sample, row and tile layouts, counts and preselection, what a tap
 * selects, reports, queues or launches, and how a recycled row follows its new position. Each test
 * gets a fresh TestHost, which clears the shared static state. The flags pref is set per test.
 */
package com.ralbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.adapter.GalleryAdapter;
import com.sk.adapter.LikeGridAdapter;
import com.sk.data.AdData;
import com.sk.data.AdInfo;
import com.sk.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HostScreenTest {
	TestHost host;
	HostContext context;
	AdData ads;
	GridView grid;

	@Before
	public void setUp() throws Exception {
		host = new TestHost(8);
		context = new HostContext(host.app);
		// Pages 1 and 2 together give all eight ads, 101 to 108, because page 1 alone stops at
		// six.
		ads = host.page(1);
		ads.append(host.page(2).ads);
		grid = new GridView(host.app);
	}

	@After
	public void tearDown() {
		host.server.stop();
	}

	void setFlags(String flags) {
		PrefsUtils.getPrefs(host.app).edit().putString("flags", flags).commit();
	}

	@Test
	public void galleryShowsEndlessSampleOfBanners() throws Exception {
		GalleryAdapter adapter = new GalleryAdapter(context, ads);
		// The count is expected to be Integer.MAX_VALUE so the gallery never ends. Items repeat
		// every five positions: the first five are distinct and item 7 equals item 2.
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		HashSet<AdInfo> sample = new HashSet<AdInfo>();
		for (int i = 0; i < 5; i++) {
			sample.add((AdInfo) adapter.getItem(i));
		}
		assertEquals(5, sample.size());
		assertEquals(adapter.getItem(2), adapter.getItem(7));
		ImageView banner = (ImageView) adapter.getView(7, null, new Gallery(host.app));
		// The banner shows a background until its image arrives, and once waitFor sees a bitmap
		// the background is expected to be gone.
		assertNotNull(banner.getBackground());
		assertEquals(((AdInfo) adapter.getItem(2)).bigPic, banner.getTag());
		TestHost.waitFor(() -> TestHost.bitmap(banner) != null);
		assertNull(banner.getBackground());
	}

	@Test
	public void likeGridRowsTilesCountsAndPreselection() throws Exception {
		LikeGridAdapter rows = new LikeGridAdapter(context, ads, false);
		// With the false argument, all six rows of eight ads are expected, with nothing
		// preselected. The two-argument adapter shows two and preselects the second, until
		// multiSelect turns it into six tiles with no check boxes.
		assertEquals(6, rows.getCount());
		assertEquals(0, rows.selected[0] + rows.selected[1]);
		View row = rows.getView(0, null, grid);
		assertNotNull(row.findViewById(0x1004));
		assertEquals("App 101", TestHost.text(row, 0x1002));
		assertEquals("Intro of App 101", TestHost.text(row, 0x1003));
		assertEquals(2, ((TextView) row.findViewById(0x1003)).getMaxLines());

		LikeGridAdapter limited = new LikeGridAdapter(context, ads);
		assertEquals(2, limited.getCount());
		assertEquals(1, limited.selected[1]);
		limited.multiSelect = true;
		assertEquals(6, limited.getCount());
		View tile = limited.getView(0, null, grid);
		assertNull(tile.findViewById(0x1004));
		assertEquals("App 101", TestHost.text(tile, 0x1002));
		// A one-ad sample is expected to preselect its only ad, and flags "3" to preselect the
		// second ad even with the false argument.
		assertEquals(1, new LikeGridAdapter(context, ads.sample(1)).selected[0]);

		setFlags("3");
		assertEquals(1, new LikeGridAdapter(context, ads, false).selected[1]);
	}

	@Test
	public void tapsSelectOrReportAndHandle() throws Exception {
		setFlags("3");
		LikeGridAdapter adapter = new LikeGridAdapter(context, ads);
		View row = adapter.getView(0, null, grid);
		// Under flags "3" a tap toggles the selection: the first tap selects and checks the row,
		// and the second clears it.
		row.performClick();
		assertEquals(1, adapter.selected[0]);
		assertTrue(((CheckBox) row.findViewById(0x1004)).isChecked());
		row.performClick();
		assertEquals(0, adapter.selected[0]);

		// The new flags reach the adapter built earlier. Its next tap is expected to report a
		// click for 101, store 3 for that package in install_type and queue a task for 101.
		setFlags("");
		adapter.getView(0, null, grid).performClick();
		TestHost.waitFor(() -> host.requests("/report.php", "action=clikc", "id=101") == 1);
		assertEquals(3, host.app.getSharedPreferences("install_type", 0).getInt("com.example.app101", 0));
		assertEquals("101", DownloadTasks.taskQueue.peek().id);

		int[] refreshed = {0};
		ScrollHost screen = new ScrollHost(host.app) {
			@Override
			public void refresh() {
				refreshed[0]++;
			}
		};
		LikeGridAdapter tiles = new LikeGridAdapter(screen, ads);
		tiles.multiSelect = true;
		// A tile tap on a ScrollHost is expected to call refresh once and also report, storing 5
		// rather than 3.
		tiles.getView(1, null, grid).performClick();
		assertEquals(1, refreshed[0]);
		TestHost.waitFor(() -> host.requests("/report.php", "action=clikc", "id=102") == 1);
		assertEquals(5, host.app.getSharedPreferences("install_type", 0).getInt("com.example.app102", 0));

		host.install("com.example.app103");
		// With app103 installed, handling its ad is expected to start that package's launcher
		// activity and leave two tasks in the queue.
		context.handleItem(ads.ads[2], 3);
		assertEquals("com.example.app103", shadowOf(host.app).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(2, DownloadTasks.taskQueue.size());
	}

	@Test
	public void recycledRowShowsAndActsOnItsCurrentPosition() throws Exception {
		setFlags("3");
		LikeGridAdapter adapter = new LikeGridAdapter(context, ads);
		View row = adapter.getView(0, null, grid);
		// Passing the row back as convertView must reuse it, so it then shows App 102. Its taps
		// and its check box must act on position 1, not 0, as the selected counts show.
		assertEquals(row, adapter.getView(1, row, grid));
		assertEquals("App 102", TestHost.text(row, 0x1002));
		CheckBox check = (CheckBox) row.findViewById(0x1004);
		assertTrue(check.isChecked());
		row.performClick();
		assertEquals(0, adapter.selected[1]);
		assertFalse(check.isChecked());
		check.setChecked(true);
		assertEquals(1, adapter.selected[1]);
		assertEquals(0, adapter.selected[0]);
	}
}
