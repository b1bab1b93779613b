/*
 * Runs image tasks on a fixed pool of background threads.
 */
package com.sk.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs image tasks on a small pool of background threads. */
public class TaskRunner {
	/**
	 * There are two threads, and further tasks wait in the pool's queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(2);

	public void execute(Runnable task, int flag) {
		pool.execute(task);
	}

	public void shutdown() {
		pool.shutdown();
	}
}
