/*
 * Thread pool whose task starts can be held back. pause sets a flag under a lock; each worker
 * checks the flag in beforeExecute and waits on a condition until resume clears it and wakes all
 * waiters. Queued tasks stay queued while paused.
 */
package com.solsadex.basic.pausable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A ThreadPoolExecutor whose workers take no new task while it is paused; a running task goes on.
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {
	private final ReentrantLock pauseLock = new ReentrantLock();
	private final Condition unpaused = pauseLock.newCondition();
	private boolean paused;

	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		pauseLock.lock();
		try {
			// A loop rather than an if, because await may return without a signal, and the flag
			// must be checked again.
			while (paused) {
				unpaused.await();
			}
		} catch (InterruptedException ie) {
			// Restores the interrupt flag so the task and the pool can still see it; beforeExecute
			// then returns and the task runs anyway.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	public void pause() {
		pauseLock.lock();
		try {
			paused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	public void resume() {
		pauseLock.lock();
		try {
			paused = false;
			unpaused.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}
}
