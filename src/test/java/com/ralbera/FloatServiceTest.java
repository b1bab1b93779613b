/*
 * Drives the float through ServiceHolder against a stub ad server. It checks when the float is
 * shown or skipped, and how the first page is fetched, saved and shown. It also checks what is
 * reported, how the ball is dragged, snapped, tapped and expanded, and how the window's place
 * survives a restart. Each test makes a host with the given number of server ads and stops its
 * server afterwards.
 */
package com.ralbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sk.data.AdData;
import com.sk.data.AdDataLoader;
import com.sk.util.PrefsUtils;
import com.slm.tools.SaveFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
	TestHost host;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		host = new TestHost(8);
		prefs = PrefsUtils.getPrefs(host.app);
	}

	@After
	public void tearDown() {
		host.server.stop();
	}

	@Test
	public void savedAdsAreShownWithoutRequest() throws Exception {
		// The leading "/" is needed because SaveFile joins the files dir and the name as they are.
		SaveFile.saveFile(host.app, "/zan_addata", "{\"size\":2,\"ads\":[{\"id\":\"7\",\"name\":\"Saved A\"},{\"id\":\"8\",\"name\":\"Saved B\"}]}");
		host.startAndShow();
		assertTrue(FloatService.floatView.isAttachedToWindow());
		assertEquals(2, host.grid().getAdapter().getCount());
		assertEquals("Saved B", host.label(1));
		// Saved data is shown as it is: two ads in file order, with no request to the server.
		assertEquals(0, host.requests("/getAds"));
	}

	@Test
	public void startShowsNothingWithoutNetworkOrWhenShownOrNotEnabled() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Without a network, a start shows nothing and leaves "float_is_show" false.
		host.start(0).destroy();
		assertFalse(prefs.getBoolean("float_is_show", true));
		ServiceHolder holder = host.start(0).get();
		// Without a network onStartCommand returns START_NOT_STICKY; with a network and
		// "float_is_show" set, it returns START_REDELIVER_INTENT.
		assertEquals(Service.START_NOT_STICKY, holder.onStartCommand(null, 0, 2));
		shadowOf(cm).setActiveNetworkInfo(network);
		prefs.edit().putBoolean("float_is_show", true).commit();
		assertEquals(Service.START_REDELIVER_INTENT, holder.onStartCommand(null, 0, 3));
		// Types "1,2" lack "4", so no float is made.
		prefs.edit().putString("types", "1,2").putBoolean("float_is_show", false).commit();
		holder.onStartCommand(null, 0, 4);
		TestHost.waitFor(() -> true);
		assertNull(FloatService.floatView);

		// With "4" in types, the float shows after a single fetch.
		prefs.edit().putString("types", "1,4").commit();
		holder.onStartCommand(null, 3, 5);
		TestHost.waitFor(() -> FloatService.floatView != null);
		assertEquals(1, host.requests("/getAds"));
	}

	@Test
	public void fetchesFirstPageSavesAndShows() throws Exception {
		host.startAndShow();
		// The first request asks for page 1 of type float. Of the 8 ads, six are shown and the
		// saved file keeps those six, with the server's "size", 8, as its total.
		assertEquals(1, host.requests("/getAds.php?", "page=1", "type=float"));
		assertEquals(6, host.grid().getAdapter().getCount());
		assertEquals(AdServerStub.name(106), host.label(5));
		assertTrue(prefs.getLong("getadtime", 0) > 0);
		AdData saved = new AdDataLoader().load(host.app, host.app.getFilesDir() + "/zan_addata");
		assertEquals(6, saved.ads.length);
		assertEquals(8, saved.total);
	}

	@Test
	public void showsFewerThanSixWhenServerHasNoMore() throws Exception {
		host.server.stop();
		// A server with only 4 ads gives 4 cells and still one request.
		host = new TestHost(4);
		host.startAndShow();
		assertEquals(4, host.grid().getAdapter().getCount());
		assertEquals(1, host.requests("/getAds"));
	}

	@Test
	public void messageOrFailedRequestShowsToastAndResetsFlag() throws Exception {
		host.server.stop();
		// With no ads the server answers with a message, which is shown as a toast; with the
		// server stopped, the exception text is shown instead. Both cases clear "float_is_show"
		// and make no float.
		host = new TestHost(0);
		host.start(0);
		TestHost.waitFor(() -> "no more ads".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs.getBoolean("float_is_show", true));

		host.server.stop();
		host.start(1);
		TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("ConnectException"));
		assertFalse(prefs.getBoolean("float_is_show", true));
		assertNull(FloatService.floatView);
	}

	@Test
	public void showingTheFloatReportsEachAd() throws Exception {
		host.startAndShow();
		// There is one show report per cell, with type 4, and each ad id appears once.
		TestHost.waitFor(() -> host.requests("/report.php", "action=show", "type=4") == 6);
		assertEquals(1, host.requests("/report.php", "id=103"));
	}

	@Test
	public void ballDragsSnapsExpandsAndCollapses() throws Exception {
		FloatService service = host.startAndShow();
		ImageView ball = service.spiritIcon;
		int x = FloatService.layoutParams.x, y = FloatService.layoutParams.y;
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		// Pressing the ball changes its drawn color.
		assertEquals(0xffef6c00, color(ball));
		touch(ball, MotionEvent.ACTION_MOVE, 200, 40);
		// A move shifts the window by the touch delta: going from (10,10) to (200,40) adds 190 and
		// 30.
		assertEquals(x + 190, FloatService.layoutParams.x);
		assertEquals(y + 30, FloatService.layoutParams.y);
		touch(ball, MotionEvent.ACTION_UP, 200, 40);
		// Letting go after a drag snaps the window to the display width, and the ball's color
		// changes again.
		assertEquals(FloatService.windowManager.getDefaultDisplay().getWidth(), FloatService.layoutParams.x);
		assertEquals(0xff1565c0, color(ball));
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		// A 10 pixel move before release does not expand the float, while a 3 by 2 move does.
		touch(ball, MotionEvent.ACTION_UP, 20, 10);
		assertEquals(0xff2e7d32, color(ball));
		assertFalse(service.expanded);

		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		touch(ball, MotionEvent.ACTION_UP, 13, 12);
		assertTrue(service.expanded);
		assertEquals(View.VISIBLE, service.panel.getVisibility());
		assertEquals(View.GONE, ball.getVisibility());
		// When expanded, the panel shows, the ball hides and the window is centered.
		assertEquals(Gravity.CENTER, FloatService.layoutParams.gravity);

		((ViewGroup) service.panel.getChildAt(0)).getChildAt(1).performClick();
		// Clicking the second child of the panel's first child collapses the float.
		assertFalse(service.expanded);
		assertEquals(View.GONE, service.panel.getVisibility());
		assertEquals(View.VISIBLE, ball.getVisibility());

		service.expand();
		// Clicking the ball while expanded also collapses it.
		ball.performClick();
		assertFalse(service.expanded);
		service.rootLayout.performClick();
		assertEquals("floatservice on clikc 123", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void destroyRemovesWindowAndNextShowKeepsPlace() throws Exception {
		host.startAndShow();
		View first = FloatService.floatView;
		FloatService.layoutParams.y = 123;
		ServiceController<ServiceHolder> controller = host.start(0);
		controller.destroy();
		assertFalse(first.isAttachedToWindow());
		// Destroying the service removes the window and saves its y in pref "y", and the next show
		// restores 123.
		assertEquals(123, prefs.getInt("y", 0));
		host.start(0);
		TestHost.waitFor(() -> FloatService.floatView != first && FloatService.floatView != null);
		assertEquals(123, FloatService.layoutParams.y);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// Idling the main looper runs posted work before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int color(ImageView view) {
		// Samples one pixel of the ball's bitmap.
		return TestHost.bitmap(view).getPixel(24, 24);
	}
}
