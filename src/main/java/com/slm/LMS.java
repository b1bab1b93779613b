/*
 * An Android service that drains DownloadTasks on one worker thread. For each ad it posts a
 * notification, downloads the app file into the files dir, retries a few times on failure and
 * opens the installer. Pref "run_task" holds the id of the ad in progress, and -1 once the queue
 * is empty; the service then stops itself.
 */
package com.slm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import com.ralbera.DownloadTasks;
import com.sk.data.AdInfo;
import com.sk.data.AdRequest;
import com.sk.util.Logger;

import java.io.File;
import java.io.IOException;

/** The download service: downloads the apps queued in DownloadTasks one at a time and installs them. */
public class LMS extends Service {
	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only a start with extra "type" 0 begins work, and only when no worker is running; other
		// starts are ignored.
		if (intent != null && intent.getIntExtra("type", -1) == 0 && (worker == null || !worker.isAlive())) {
			worker = new Thread() {
				@Override
				public void run() {
					work();
				}
			};
			worker.start();
		}
		// The system does not restart the service after it is killed.
		return START_NOT_STICKY;
	}

	private void work() {
		SharedPreferences runTask = getSharedPreferences("run_task", MODE_PRIVATE);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		AdInfo ad;
		// peek leaves the ad at the head of the queue while it is worked on; it is removed only
		// after success or after giving up.
		while ((ad = DownloadTasks.taskQueue.peek()) != null) {
			runTask.edit().putInt("id", Integer.parseInt(ad.id)).commit();
			SharedPreferences retryPrefs = getSharedPreferences("ad_retry" + ad.id, MODE_PRIVATE);
			// The notification id is the ad id, and the ticker is the ad's stored "tickerText",
			// else its name.
			nm.notify(Integer.parseInt(ad.id), new Notification.Builder(this)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker(retryPrefs.getString("tickerText", ad.name))
					.setContentTitle(ad.name)
					.build());
			// The file takes the last path segment of appUrl, for example app102.apk.
			File file = new File(getFilesDir(), ad.appUrl.substring(ad.appUrl.lastIndexOf("/") + 1));
			while (true) {
				try {
					AdRequest.download(this, ad.appUrl, file);
					install(file);
					break;
				} catch (IOException e) {
					// The count lives in "ad_retry" + id and is kept across runs. Starting from 0,
					// failures store 1, 2 and 3, and the fourth failure sees 3 and gives up, so
					// there are four requests in all.
					int retry = retryPrefs.getInt("retry", 0);
					Logger.error("LMS.work() " + ad.appUrl + " retry " + retry + ": " + e);
					if (retry >= 3) {
						break;
					}
					retryPrefs.edit().putInt("retry", retry + 1).commit();
				}
			}
			DownloadTasks.taskQueue.poll();
		}
		runTask.edit().putInt("id", -1).commit();
		// stopSelf runs on the worker thread once the queue is empty.
		stopSelf();
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The apk MIME type on a file uri opens the system package installer; NEW_TASK is needed
		// because a service starts it.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
