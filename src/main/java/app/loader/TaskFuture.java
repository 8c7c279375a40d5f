package app.loader;

import com.l9i.wpdl.MyAsyncTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The pool's unit of work for a MyAsyncTask. When it ends, finished or cancelled, its result (null
 * when cancelled) goes to the task's handler, which calls onPostExecute on the main thread.
 */
public final class TaskFuture extends FutureTask<Object> {
	private final MyAsyncTask task;

	public TaskFuture(MyAsyncTask task, WorkerCallable worker) {
		super(worker);
		this.task = task;
	}

	@Override
	protected void done() {
		Object result = null;
		try {
			// done() runs after completion, so this get() does not block.
			result = get();
		} catch (CancellationException e) {
			result = null;
		} catch (InterruptedException e) {
			result = null;
		} catch (ExecutionException e) {
			// A doInBackground failure is rethrown with its own cause, and no result message is
			// posted.
			throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
		}
		// What code 1 marks a result message for the task's handler.
		MyAsyncTask.getHandler().obtainMessage(1, new MyAsyncTask.AsyncTaskResult(task, result)).sendToTarget();
	}
}
