/*
 * Runs Tasks off the caller's thread on two single-thread daemon executors. Priority tasks get
 * their own executor; all others share one and run one at a time in submission order. A failing
 * task is reported, not rethrown, so later tasks still run.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class TaskExecutor
{
	private static final ExecutorService executor = newExecutor("recording-tasks");
	// A Priority task waits for the lifecycle tasks (ForegroundMonitor.waitAndCheck), so it runs on a thread of its own
	private static final ExecutorService priorityExecutor = newExecutor("recording-priority");

	private static ExecutorService newExecutor(final String name)
	{
		return Executors.newSingleThreadExecutor(new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable runnable)
			{
				Thread thread = new Thread(runnable, name);
				// Daemon, so a queued or blocked task never keeps the process from exiting.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static void submit(final Task task)
	{
		(task instanceof Priority ? priorityExecutor : executor).execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					task.execute();
				}
				catch (Exception e)
				{
					ErrorReporter.report(e, "Task failed: " + task);
				}
			}
		});
	}
}
