/*
 * Runs submitted Runnables one at a time on a background worker thread; execute queues a task and
 * wakes the worker, shutdown sets a flag and wakes it so it exits.
 */
package utils;

import java.util.Vector;

public class SingleThread {
	private Vector<Runnable> task = new Vector<Runnable>();
	private Thread singleThread = null;
	private volatile boolean kill = false;

	private SingleThread() {
		this.singleThread = new Thread() {
			public void run() {
				// Run queued tasks one by one, waiting on this thread's monitor while the queue is empty
				while (!kill) {
					if (task.size() == 0) {
						synchronized (singleThread) {
							if (task.size() == 0) {
								try {
									// This waits on the worker Thread object itself, the same
									// monitor that execute and shutdown notify.
									wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// After shutdown's notify the queue may still be empty, so this returns to the
					// kill check.
					if (task.size() == 0) {
						continue;
					}

					Runnable obj = task.get(0);
					task.remove(obj);
					obj.run();
				}
			}
		};
		this.singleThread.start();
	}

	public static SingleThread getInstance() {
		// Each call starts a new worker thread with its own queue.
		return new SingleThread();
	}

	public void execute(Runnable runnable) {
		synchronized (singleThread) {
			task.add(runnable);
			singleThread.notify();
		}
	}
	public void shutdown()
	{
		this.kill=true;
		synchronized (singleThread) {
			singleThread.notify();
		}
	}
}
