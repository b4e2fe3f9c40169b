/*
 * Lazy singleton that reports whether the audio mode shows a call.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

class DeviceState
{
	private static DeviceState instance;

	public static synchronized DeviceState getInstance()
	{
		if (instance == null)
			instance = new DeviceState();

		return instance;
	}

	// True while a phone call holds the device
	public boolean isInUse()
	{
		AudioManager audio = (AudioManager) AppHolder.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int mode = audio.getMode();
		// Covers both carrier calls and VoIP or video calls, which use MODE_IN_COMMUNICATION;
		// needs AppHolder set first.
		return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
	}
}
