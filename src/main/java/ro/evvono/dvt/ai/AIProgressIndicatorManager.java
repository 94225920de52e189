/*
 * Runs a background Job of unknown length whose thread polls a latch every 200 ms, and the job
 * ends when the latch is released or the job is cancelled. Each start first releases the previous
 * latch, so a new start replaces the job that is running. Both methods are synchronized on
 * INSTANCE, which keeps stopSignal consistent across threads.
 */
package ro.evvono.dvt.ai;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Shows one indeterminate progress job at a time, from start until stop. Both calls return at
 * once, whatever the thread.
 */
public enum AIProgressIndicatorManager {
	INSTANCE;

	private static final long POLL_MILLISECONDS = 200;

	private CountDownLatch stopSignal;

	public synchronized Void startProgressIndicator(String message) {
		stopProgressIndicator();

		CountDownLatch signal = new CountDownLatch(1);
		stopSignal = signal;
		String name = message == null || message.isEmpty() ? "DVT AI Assistant" : message;
		Job job = Job.create(name, monitor -> {
			monitor.beginTask(name, IProgressMonitor.UNKNOWN);
			try {
				boolean stopped = false;
				while (!stopped && !monitor.isCanceled()) {
					stopped = signal.await(POLL_MILLISECONDS, TimeUnit.MILLISECONDS);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			monitor.done();
			return Status.OK_STATUS;
		});
		job.setPriority(Job.SHORT);
		job.schedule();

		return null;
	}

	public synchronized void stopProgressIndicator() {
		if (stopSignal != null) {
			stopSignal.countDown();
			stopSignal = null;
		}
	}
}
