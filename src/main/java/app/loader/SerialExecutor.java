package app.loader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Rejection handler of MyAsyncTask's pool: a task that finds the pool and its queue full runs
 * later on one background thread, one task after another.
 */
public final class SerialExecutor implements RejectedExecutionHandler {
	private final ExecutorService serial = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "MyAsyncTask serial");
		// A daemon thread, so queued overflow tasks never keep the process alive at exit.
		thread.setDaemon(true);
		return thread;
	});

	public SerialExecutor() {
	}

	@Override
	public void rejectedExecution(Runnable task, ThreadPoolExecutor pool) {
		// The single-thread executor's queue is unbounded, so overflow tasks wait their turn
		// instead of failing.
		serial.execute(task);
	}
}
