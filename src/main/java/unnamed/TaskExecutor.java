package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class TaskExecutor
{
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread(runnable, "recording-tasks");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void submit(final Task task)
	{
		executor.execute(new Runnable()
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
