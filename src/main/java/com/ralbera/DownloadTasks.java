/*
 * Holds one queue of ads, shared by the code that queues them and by LMS's worker thread.
 */
package com.ralbera;

import com.sk.data.AdInfo;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The ads waiting for LMS to download their apps, first in first out. */
public class DownloadTasks {
	/**
	 * A concurrent queue, since LMS reads it on its own thread.
	 */
	public static Queue<AdInfo> taskQueue = new ConcurrentLinkedQueue<AdInfo>();
}
