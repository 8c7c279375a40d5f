/*
 * Runs a subclass's doInBackground work on a shared thread pool and reports back through a shared
 * Handler. execute moves the task from PENDING to RUNNING, calls onPreExecute on the caller's
 * thread, stores the params on the worker and queues the future, which wraps that worker.
 * handleMessage takes a what-1 message carrying an AsyncTaskResult, calls onPostExecute with the
 * first result value, or null if the future was cancelled, and marks the task FINISHED.
 */
package com.l9i.wpdl;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.loader.SerialExecutor;
import app.loader.TaskFuture;
import app.loader.WorkerCallable;

public abstract class MyAsyncTask<Params, Progress, Result> {
  private static final LinkedBlockingQueue workQueue = new LinkedBlockingQueue(30);
  private static final SerialExecutor serialExecutor = new SerialExecutor();
  /**
   * Fifteen core threads run at once; later tasks wait in the 30-slot queue, and extra threads, up
   * to 128, start only when that queue is full, ending after one idle second.
   */
  private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(15, 128, 1, TimeUnit.SECONDS, workQueue, serialExecutor);
  /**
   * Built during class initialization, so it is tied to the looper of the thread that first
   * initializes this class.
   */
  private static final MyAsyncTask.ResultHandler handler = new MyAsyncTask.ResultHandler();
  private volatile Status status;
  private final WorkerCallable worker;
  final TaskFuture future;
  private static int[] statusSwitchTable = null;

  // Maps each Status constant to the case number used in execute()
  private static int[] statusSwitchTable() {
    if(statusSwitchTable != null) {
      return statusSwitchTable;
    } else {
      int[] table = new int[Status.values().length];

      try {
        table[Status.FINISHED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
        ;
      }

      try {
        table[Status.PENDING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
        ;
      }

      try {
        table[Status.RUNNING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
        ;
      }

      statusSwitchTable = table;
      return statusSwitchTable;
    }
  }

  public static ResultHandler getHandler() {
    return handler;
  }

  public abstract Result doInBackground(Params... params);

  public void onPreExecute() {}

  public void onPostExecute(Result result) {}

  public final MyAsyncTask<Params, Progress, Result> execute(Params ... params) {
    // A RUNNING task maps to case 2 and a FINISHED one to case 3, so only a PENDING task gets past
    // this check.
    if(this.status != Status.PENDING) {
      switch(statusSwitchTable()[this.status.ordinal()]) {
      case 2:
        throw new IllegalStateException("Cannot execute task: the task is already running.");
      case 3:
        throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
      }
    }

    // Status changes before onPreExecute, so a repeated execute call made from that hook already
    // fails.
    this.status = Status.RUNNING;
    this.onPreExecute();
    // Params are set before the future is queued, so they are in place when the worker runs.
    this.worker.params = params;
    threadPool.execute(this.future);
    return this;
  }

  public MyAsyncTask() {
    this.status = Status.PENDING;
    this.worker = new WorkerCallable(this);
    this.future = new TaskFuture(this, this.worker);
  }

  public abstract static class CallableTask<Params, Result> implements Callable<Result> {
    protected Params[] params;

    private CallableTask() {}

    public CallableTask(CallableTask other) {
      this();
    }
  }

  public static final class ResultHandler extends Handler {
    private ResultHandler() {}

    @Override
    public final void handleMessage(Message message) {
      // Every message must carry an AsyncTaskResult in obj, since the cast runs before what is
      // checked.
      MyAsyncTask.AsyncTaskResult result = (MyAsyncTask.AsyncTaskResult)message.obj;
      switch(message.what) {
      case 1:
        MyAsyncTask task = result.task;
        task.onPostExecute(task.future.isCancelled()?null:result.data[0]);
        result.task.status = Status.FINISHED;
      default:
      }
    }
  }

  public static final class AsyncTaskResult<Data> {
    MyAsyncTask task;
    Data[] data;

    public AsyncTaskResult() {}

    public AsyncTaskResult(MyAsyncTask task, Data ... data) {
      this.task = task;
      this.data = data;
    }
  }

  public static enum Status {
    PENDING,
    RUNNING,
    FINISHED;
  }
}
