package app.loader;

import com.l9i.wpdl.MyAsyncTask;

/**
 * The background call of a MyAsyncTask: runs doInBackground with the params that execute() set.
 */
public final class WorkerCallable extends MyAsyncTask.CallableTask {
	private final MyAsyncTask task;

	public WorkerCallable(MyAsyncTask task) {
		super(null);
		this.task = task;
	}

	@Override
	public Object call() {
		// params is read at call time, so execute() must set it before the work is submitted.
		return task.doInBackground(params);
	}
}
