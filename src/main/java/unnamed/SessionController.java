/*
 * Singleton that starts the recording library and runs its sessions. start stores the application
 * and API key, makes itself the ForegroundMonitor's listener, registers the monitor's callbacks
 * and queues a settings upload on TaskExecutor. startSession sets three pieces of state together:
 * session id, recording flag and output path. cleanup clears the same three.
 */
package unnamed;

import android.app.Application;

import java.util.UUID;

public class SessionController implements ForegroundMonitor.Listener
{
	private static SessionController instance;

	public static synchronized SessionController getInstance()
	{
		if (instance == null)
			instance = new SessionController();

		return instance;
	}

	private SessionController()
	{
	}

	public void start(Application application, String apiKey)
	{
		AppHolder.setApplication(application);
		AppSettings.getInstance().setApiKey(apiKey);
		ForegroundMonitor monitor = ForegroundMonitor.getInstance();
		monitor.setListener(this);
		monitor.registerCallbacks();
		TaskExecutor.submit(new Task()
		{
			@Override
			public void execute() throws Exception
			{
				UploadQueue.getInstance().uploadSettings();
			}
		});
	}

	public void startSession()
	{
		String sessionId = UUID.randomUUID().toString();
		SessionManager.getInstance().setSessionId(sessionId);
		Config.getInstance().setRecording(true);
		ColorBarRecorder.setOutputPath(sessionId + ".mp4");
	}

	public void cleanup()
	{
		SessionManager.getInstance().setSessionId(null);
		Config.getInstance().setRecording(false);
		ColorBarRecorder.setOutputPath(null);
	}

	@Override
	public void onForeground()
	{
		Logger.logMessage("The app came to the foreground", 1);
	}

	@Override
	public void onBackground()
	{
		// Moving to the background is what starts the upload queue.
		UploadQueue.getInstance().start();
	}
}
