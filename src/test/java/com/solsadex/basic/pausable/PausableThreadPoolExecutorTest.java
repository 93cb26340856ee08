package com.solsadex.basic.pausable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class PausableThreadPoolExecutorTest {

	@Test
	void pausedExecutorHoldsItsTasksUntilResumed() throws Exception {
		PausableThreadPoolExecutor executor = new PausableThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<>(), Executors.defaultThreadFactory());
		CountDownLatch done = new CountDownLatch(2);
		executor.pause();
		executor.submit(done::countDown);
		executor.submit(done::countDown);
		assertFalse(done.await(300, TimeUnit.MILLISECONDS));
		assertEquals(2, done.getCount());

		executor.resume();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		executor.shutdown();
	}
}
