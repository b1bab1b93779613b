/*
 * Checks the float's ad grid against a stub server with 8 ads. Icons are cached and read back, and
 * a tap opens an installed app or queues a download once. A reused cell acts on its new ad, and
 * LMS works through the queue, installing one app and giving up on a missing one. Each test starts
 * and shows the float first and stops the server afterwards.
 */
package com.ralbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;

import com.sk.data.AdInfo;
import com.sk.image.ImageLoader;
import com.sk.util.InstallDb;
import com.slm.LMS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdGridTest {
	TestHost host;
	FloatService service;
	Adapter adapter;

	@Before
	public void setUp() throws Exception {
		host = new TestHost(8);
		service = host.startAndShow();
		adapter = host.grid().getAdapter();
	}

	@After
	public void tearDown() {
		host.server.stop();
	}

	@Test
	public void iconIsLoadedIntoCacheThenReadFromIt() throws Exception {
		ImageView icon = (ImageView) adapter.getView(0, null, host.grid()).findViewById(0x1001);
		TestHost.waitFor(() -> TestHost.bitmap(icon) != null);
		// The cache name is the last url segment + "_pic".
		assertTrue(new File(service.imageLoader.getCacheDir() + "icon101.png_pic").exists());
		long fetched = host.requests("icon101");
		// A fresh loader has an empty memory map, so the second view must decode the file on disk.
		// The unchanged request count shows that nothing was downloaded again.
		service.imageLoader = new ImageLoader(host.app);
		ImageView again = (ImageView) adapter.getView(0, null, host.grid()).findViewById(0x1001);
		assertNotNull(TestHost.bitmap(again));
		assertEquals(fetched, host.requests("icon101"));
	}

	@Test
	public void tapLaunchesInstalledAppElseDownloadsOnce() throws Exception {
		ComponentName main = host.install("com.example.app101");
		// Ad 101's package is installed, so the tap launches its main activity and queues nothing.
		adapter.getView(0, null, host.grid()).performClick();
		assertEquals(main, shadowOf(host.app).getNextStartedActivity().getComponent());
		assertTrue(DownloadTasks.taskQueue.isEmpty());

		service.expand();
		View cell = adapter.getView(1, null, host.grid());
		cell.performClick();
		// A tap on an ad to download collapses the expanded float and reports a click with type 4.
		// It also records the ad in InstallDb, queues it and starts LMS with type 0.
		assertFalse(service.expanded);
		assertEquals("开下下载", ShadowToast.getTextOfLatestToast());
		TestHost.waitFor(() -> host.requests("/report.php", "action=click", "id=102", "type=4") == 1);
		assertTrue(InstallDb.open(host.app, "zan_install.db").isInstalled("com.example.app102"));
		assertEquals("102", DownloadTasks.taskQueue.peek().id);
		Intent started = shadowOf(host.app).getNextStartedService();
		assertEquals(LMS.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("type", -1));
		assertEquals(4, host.app.getSharedPreferences("install_type", 0).getInt("com.example.app102", 0));

		// A second tap on the same ad leaves the queue at one entry.
		cell.performClick();
		assertEquals(1, DownloadTasks.taskQueue.size());
	}

	@Test
	public void recycledCellActsOnItsCurrentAd() throws Exception {
		View cell = adapter.getView(0, null, host.grid());
		// Reusing the cell for position 2 returns the same view with ad 103's label, and its click
		// queues 103, not 101.
		assertEquals(cell, adapter.getView(2, cell, host.grid()));
		assertEquals("App 103", TestHost.text(cell, 0x1002));
		cell.performClick();
		assertEquals("103", DownloadTasks.taskQueue.peek().id);
	}

	@Test
	public void lmsDownloadsQueuedAppsOneAtATimeRetriesThenStops() throws Exception {
		AdInfo missing = new AdInfo();
		missing.id = "999";
		missing.packageName = "com.example.missing";
		missing.appUrl = host.server.origin() + "/files/missing.apk";
		// Ad 102 is queued by a tap and the missing ad directly through the adapter, so LMS sees
		// two entries.
		adapter.getView(1, null, host.grid()).performClick();
		FloatService.adapter.startDownload(missing);
		// The service is built from the intent the tap started and run with flags 0 and start id
		// 1.
		LMS lms = Robolectric.buildService(LMS.class, shadowOf(host.app).getNextStartedService()).create().startCommand(0, 1).get();
		TestHost.waitFor(() -> shadowOf(lms).isStoppedBySelf());
		assertEquals(-1, host.app.getSharedPreferences("run_task", 0).getInt("id", 0));
		assertTrue(DownloadTasks.taskQueue.isEmpty());

		Intent install = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(host.app.getFilesDir(), "app102.apk"), apk);
		// The body is the stub server's text for that path.
		assertEquals("apk of /files/app102.apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Intro of App 102", shadowOf(nm).getNotification(102).tickerText.toString());

		assertNull(shadowOf(host.app).getNextStartedActivity());
		// The missing file gets a first try plus three retries and leaves the stored count at 3,
		// and no second installer starts.
		assertEquals(4, host.requests("missing.apk"));
		assertEquals(3, host.app.getSharedPreferences("ad_retry999", 0).getInt("retry", 0));
	}
}
