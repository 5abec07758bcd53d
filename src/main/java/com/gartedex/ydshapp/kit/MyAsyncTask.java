package com.gartedex.ydshapp.kit;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * 异步任务：onPreExecute 在调用线程，doInBackground 在线程池，onPostExecute / onCancelled 在主线程
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

	/** 并行执行（守护线程，不阻止进程退出） */
	public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// The cached pool creates threads on demand and reuses idle ones; all of them carry
			// this name.
			Thread thread = new Thread(r, "MyAsyncTask");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** 串行执行：任务按提交顺序一个接一个在线程池里运行 */
	public static final Executor SERIAL_EXECUTOR = new Executor() {
		// Both execute and scheduleNext are synchronized on this anonymous executor, which guards
		// tasks and active.
		private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
		private Runnable active;

		@Override
		public synchronized void execute(final Runnable r) {
			tasks.offer(new Runnable() {
				@Override
				public void run() {
					// finally ensures the next queued task starts even if this one throws.
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			// active is null only when no task is running. The first submission starts the chain;
			// later submissions wait in the queue.
			if (active == null) {
				scheduleNext();
			}
		}

		private synchronized void scheduleNext() {
			// When the queue is empty, active becomes null, which lets the next execute start the
			// chain again.
			if ((active = tasks.poll()) != null) {
				THREAD_POOL_EXECUTOR.execute(active);
			}
		}
	};

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set before the future is handed to the executor, so the pool thread sees it through that
	 * handoff.
	 */
	private Params[] params;

	private final FutureTask<Result> future = new FutureTask<Result>(new Callable<Result>() {
		@Override
		public Result call() {
			return doInBackground(params);
		}
	}) {
		@Override
		protected void done() {
			Result result = null;
			// get on a cancelled future would throw CancellationException, so the result stays
			// null and onCancelled receives null.
			if (!isCancelled()) {
				try {
					result = get();
				} catch (Exception e) {
					// 与 AsyncTask 一样：doInBackground 出错即抛给线程的异常处理器
					throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
				}
			}
			final Result r = result;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isCancelled()) {
						onCancelled(r);
					} else {
						onPostExecute(r);
					}
				}
			});
		}
	};

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	public final MyAsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	public final MyAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
		// Runs on whatever thread calls execute, before the params are stored and the task is
		// queued.
		onPreExecute();
		this.params = params;
		// The FutureTask itself is the Runnable; once it has completed, running it again does
		// nothing, so each instance does its work once.
		exec.execute(future);
		return this;
	}

	public final Result get() throws InterruptedException, ExecutionException {
		// Blocks the caller until doInBackground finishes; throws CancellationException if the
		// task was cancelled.
		return future.get();
	}
}
