/*
 * Encodes bitmap frames with a native encoder into a temporary file, then muxes that stream into
 * the output file using the jcodec AVCMP4Mux. configure has to run first: it stores the settings,
 * clears the frame count and timestamp list, passes the codec options and preset from AppSettings
 * to the native side, and sets ready. encodeFrame appends one timestamp per frame in call order.
 * finish closes the native encoder, muxes with those timestamps and deletes the temporary file.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;
import com.appsee.AppseeNativeExtensions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.AVCMP4Mux;

class NativeVideoEncoder implements VideoEncoder
{
	private int width;
	private int height;
	private int bitRate;
	private int frameRate;
	private boolean finishing;
	private String outputPath;
	private String tempPath;
	private boolean ready;
	private boolean verbose;
	/**
	 * Times only the work inside encodeFrame, across all frames; it is reported once, at the start
	 * of finish.
	 */
	private PerfTimer encodeTimer = PerfTimers.getInstance().getTimer(AppseeBackgroundUploader.decodeString(""));
	private int frameCount = 0;
	/**
	 * Holds one entry per encoded frame in call order, so entry i is the timestamp of frame i when
	 * muxing; configure clears it so a reused encoder starts empty.
	 */
	private List<Long> timestamps = new ArrayList<Long>();
	
	public NativeVideoEncoder()
	{
	}

	@Override
	public void configure(int width, int height, int bitRate, int frameRate, String outputPath, boolean verbose) throws Exception
	{
		this.width = width;
		this.height = height;
		this.bitRate = bitRate;
		this.frameRate = frameRate;
		this.outputPath = outputPath;
		this.tempPath = AppSettings.getInstance().getStorageDirectory() + AppseeBackgroundUploader.decodeString("") + "";
		this.verbose = verbose;
		timestamps.clear();
		frameCount = 0;

		Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);
		
		// The native call takes arrays, so the options are flattened into two parallel arrays
		// where names[i] pairs with values[i].
		List<CodecOption> options = AppSettings.getInstance().getCodecOptions();
		String[] names = new String[options.size()];
		int[] values = new int[options.size()];
		
		for (int i = 0; i < options.size(); i++)
		{
			names[i] = options.get(i).name;
			values[i] = options.get(i).value;
		}
		
		// ready is true only if native setup succeeds; encodeFrame and finish throw while it is
		// false.
		ready = AppseeNativeExtensions.initEncoder(FileUtils.getFile(this.tempPath).getAbsolutePath(), width, height, frameRate, bitRate, names, values, AppSettings.getInstance().getEncoderPreset(), Logger.getLogLevel() <= 1, this.verbose);
		if (!ready)
			throw new Exception(AppseeBackgroundUploader.decodeString(""));
	}

	@Override
	public void finish() throws Exception
	{
		encodeTimer.report();
		
		if (ready)
		{
			Logger.logMessage(AppseeBackgroundUploader.decodeString("") + frameCount, 1);
			
			// A failed native finish does not stop the mux; its exception is raised only after
			// muxing, and the finishing flag has been reset by then.
			boolean success = AppseeNativeExtensions.finishEncoder();
			if (!success)
				Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);
			
			Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);
			
			try
			{	
				// finishing is true only while the mux runs; the finally block clears it even if
				// muxing throws, so isFinishing cannot stay true.
				finishing = true;
				
				PerfTimer finishTimer = PerfTimers.getInstance().getTimer(AppseeBackgroundUploader.decodeString(""));
				finishTimer.start();
	
				muxToMp4();
				
				finishTimer.stop();
				finishTimer.report();
			}
			finally
			{
			    finishing = false;
			}
			
			if (!success)
				throw new Exception(AppseeBackgroundUploader.decodeString(""));
		}
		else
			throw new Exception(AppseeBackgroundUploader.decodeString(""));
	}

	@Override
	public void encodeFrame(BitmapCanvas fromCanvas, long timestamp) throws Exception
	{
		if (ready)
		{
			encodeTimer.start();
			if (verbose) Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);

			frameCount++;
			timestamps.add(timestamp);
			AppseeNativeExtensions.encodeFrame(width, height, fromCanvas.getBitmap(), timestamp, this.verbose);
			
			encodeTimer.stop();
		}
		else
			throw new Exception(AppseeBackgroundUploader.decodeString(""));
	}
	
	private void muxToMp4() throws Exception
	{
		File sourceFile = FileUtils.getFile(tempPath);
		
		AVCMP4Mux avcMux = new AVCMP4Mux();
		avcMux.muxH264File(sourceFile, outputPath, timestamps);
		
		// Runs only after muxH264File returns; if the mux throws, the temporary file stays on
		// disk.
		FileUtils.delete(sourceFile);
	}

	@Override
	public boolean isFinishing() {
		return finishing;
	}
}
