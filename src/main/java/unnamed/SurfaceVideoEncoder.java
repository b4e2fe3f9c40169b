/*
 * Encodes bitmap frames with the platform MediaCodec through its input Surface and writes the
 * output with MediaMuxer as an MPEG-4 file at the output path. configure creates and starts the
 * codec. Each encodeFrame draws the bitmap onto the surface, stores its timestamp under a running
 * frame index, and drains any ready output without waiting. Output samples are matched to
 * timestamps by counting them in order, so the nth sample written gets the nth frame's timestamp.
 * finish signals end of input, drains until the end-of-stream buffer, then stops and releases the
 * codec, muxer and surface.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import com.appsee.AppseeBackgroundUploader;

import java.nio.ByteBuffer;
import java.util.HashMap;

@TargetApi(18)
class SurfaceVideoEncoder implements VideoEncoder
{
	private int width;
	private int height;
	private Rect surfaceRect;
	private int bitRate;
	private int frameRate;
	private String outputPath;
	
	private MediaCodec encoder;
	private MediaFormat format;
	private Surface inputSurface;
	private ByteBuffer[] outputBuffers;
	private MediaCodec.BufferInfo bufferInfo;
	private MediaMuxer muxer;
	private int trackIndex;
	private boolean verbose;
	private PerfTimer frameTimer = PerfTimers.getInstance().getTimer(AppseeBackgroundUploader.decodeString(""));
	private PerfTimer drawTimer = PerfTimers.getInstance().getTimer(AppseeBackgroundUploader.decodeString(""));
	private PerfTimer drainTimer = PerfTimers.getInstance().getTimer(AppseeBackgroundUploader.decodeString(""));
	
	/**
	 * Maps frame index to the caller's timestamp; entries are removed as samples are written, so
	 * its size at finish counts frames never matched to output.
	 */
	private HashMap<Long, Long> pendingTimestamps = new HashMap<Long, Long> ();
	/**
	 * frameIndex counts frames posted to the surface and sampleCount counts non-empty output
	 * buffers; configure resets both to zero so they stay aligned.
	 */
	private long frameIndex;
	private long sampleCount;	

	public SurfaceVideoEncoder()
	{
	}

	private void drainEncoder(boolean endOfStream) throws Exception
	{
		// A zero timeout makes dequeueOutputBuffer return at once. With endOfStream false the loop
		// leaves on the first INFO_TRY_AGAIN_LATER, so encodeFrame never blocks. With true it
		// keeps polling until the end-of-stream buffer arrives.
		final int timeout = 0;
		
		int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, timeout);
		
		if (verbose) Logger.logMessage(AppseeBackgroundUploader.decodeString("") + encoderStatus, 1);

		{
			while(true)
			{					
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) 
				{
					// no output available yet
					if (!endOfStream) break;      // out of while
				} 
				else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// the output format is known now, (re)start the muxer with it
					startMuxer();
				} 
				else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) 
				{
					// refresh the output buffer array
					outputBuffers = encoder.getOutputBuffers();
				} 
				else if (encoderStatus >= 0) 
				{
					// duplicate gives a separate position and limit, so moving them here leaves
					// the codec's own buffer untouched.
					ByteBuffer encodedData = outputBuffers[encoderStatus].duplicate();
					if(encodedData.position() != bufferInfo.offset)
					{
						Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);
												
						// move the buffer to the range reported by the codec
						encodedData.position(bufferInfo.offset);
						encodedData.limit(bufferInfo.offset + bufferInfo.size);
					}
					
					// Config and end-of-stream buffers get size zero, so they are not written and
					// use no sample index. If the first output is codec config, the first real
					// frame still gets sampleCount 0 and frame 0's timestamp.
					if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) 
					{
						// codec config data is not written as a sample
						if (verbose) Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);
						bufferInfo.size = 0;
					}

					if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) 
					{
						// nothing to write for the end-of-stream buffer
						if (verbose) Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);
						bufferInfo.size = 0;
					}
					
					if (bufferInfo.size != 0) 
					{
						// The muxer normally starts on INFO_OUTPUT_FORMAT_CHANGED; this starts it
						// if data arrives without that status.
						if (muxer == null) 
						{
							// start the muxer if it hasn't been started yet
							Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);
							startMuxer();
						}
						
						// The count advances even when no timestamp is found, so that sample is
						// dropped while later samples keep their alignment with frame indexes.
						long trackSampleIndex = sampleCount++;

						// look up the presentation time recorded for this frame
						if (pendingTimestamps.containsKey(trackSampleIndex))
						{ 
								long timestamp = pendingTimestamps.get(trackSampleIndex);
								if (verbose) Logger.logMessage(AppseeBackgroundUploader.decodeString("") + timestamp, 1);
								// Replaces the codec's presentation time with the timestamp given
								// to encodeFrame, which the muxer reads in microseconds.
								bufferInfo.presentationTimeUs = timestamp;
								
								muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
								
								pendingTimestamps.remove(trackSampleIndex);
						}
						else
						{
								Logger.logMessage(AppseeBackgroundUploader.decodeString("") + (sampleCount - 1), 1);							
						}
					}

					// Every dequeued buffer is handed back, written or not, so the codec can reuse
					// it.
					encoder.releaseOutputBuffer(encoderStatus, false);
					
					// The end-of-stream check comes after the release, so the last buffer is also
					// returned before the loop exits.
					if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) 
					{					
						break;      // out of while
					}
				}
				
				encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, timeout);
				if (verbose) Logger.logMessage(AppseeBackgroundUploader.decodeString("") + encoderStatus, 1);
			}		
		}
	}
	
	@Override
	public void configure(int width, int height, int bitRate, int frameRate, String outputPath, boolean verbose) throws Exception
	{
		Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);
		
		this.width = width;
		this.height = height;
		this.surfaceRect = new Rect(0, 0, this.width, this.height);
		this.bitRate = bitRate;
		this.frameRate = frameRate;
		this.outputPath = outputPath;
		this.verbose = verbose;
		bufferInfo = new MediaCodec.BufferInfo();
		pendingTimestamps.clear();
		sampleCount = 0;
		frameIndex = 0;
		
		configureEncoder();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void finish() throws Exception
	{
		drawTimer.report();
		drainTimer.report();
		frameTimer.report();
		
		try
		{
			if (encoder != null)
			{
				Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);

				// With Surface input, end of input has to be signalled this way; the drain then
				// waits for the end-of-stream buffer.
				encoder.signalEndOfInputStream();
				drainEncoder(true);

				Logger.logMessage(AppseeBackgroundUploader.decodeString("") + pendingTimestamps.size() + AppseeBackgroundUploader.decodeString(""), 1);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					if (!AppSettings.getInstance().isEncoderResetDisabled())
						encoder.reset();
				}
			}
		}
		finally
		{
			// Runs even if draining throws, and nulls every field so nothing refers to the
			// released codec, muxer or surface.
			if (encoder != null)
			{
				encoder.stop();
				encoder.release();
			}
			
			if(muxer != null)
			{
				muxer.stop();
				muxer.release();
			}
			
			if (inputSurface != null)
				inputSurface.release();

			outputBuffers = null;
			encoder = null;
			format = null;
			inputSurface = null;
			muxer = null;
			bufferInfo = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void configureEncoder() throws Exception
	{
		format = MediaFormat.createVideoFormat("", width, height);
		// The surface color format makes the codec take input from the Surface made below rather
		// than from input byte buffers.
		format.setInteger(AppseeBackgroundUploader.decodeString(""), MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(AppseeBackgroundUploader.decodeString(""), bitRate);
		format.setInteger(AppseeBackgroundUploader.decodeString(""), frameRate);
		format.setInteger(AppseeBackgroundUploader.decodeString(""), 1);
		// Integer division runs first; at 10 fps this is 1000000 / 10 * 2 = 200000, two frame
		// intervals in microseconds. A frameRate of 0 throws ArithmeticException.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			format.setInteger(AppseeBackgroundUploader.decodeString(""), 1000000 / frameRate * 2);

		encoder = MediaCodec.createEncoderByType("");
		if (encoder == null)
			throw new Exception(AppseeBackgroundUploader.decodeString(""));
		
		// On Lollipop and later the codec is reset before configure unless settings turn this off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			if (!AppSettings.getInstance().isEncoderResetDisabled())
				encoder.reset();
		}

		// createInputSurface is called after configure and before start, the only order MediaCodec
		// accepts.
		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		inputSurface = encoder.createInputSurface();
		encoder.start();

		// These cached buffers are indexed by drainEncoder and replaced when the codec reports
		// INFO_OUTPUT_BUFFERS_CHANGED.
		outputBuffers = encoder.getOutputBuffers();
	}
	
	@Override
	public void encodeFrame(BitmapCanvas fromCanvas, long timestamp) throws Exception
	{	
		Canvas cvs = null;
		
		frameTimer.start();
		
		if (verbose) Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);

		// If the surface is invalid the frame is skipped: no timestamp is stored and frameIndex
		// does not move, so later frames keep their alignment.
		if (inputSurface.isValid())
		{			
			try
			{
				cvs = inputSurface.lockCanvas(surfaceRect);
				if (verbose) Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);
				
				drawTimer.start();
				
				// Filling with black first keeps any area the bitmap does not cover from showing
				// earlier content.
				cvs.drawColor(Color.BLACK);
				
				cvs.drawBitmap(fromCanvas.getBitmap(), 0, 0, null);
				
				drawTimer.stop();
			}
			finally
			{
				// Posting in finally keeps the surface from staying locked if drawing throws.
				inputSurface.unlockCanvasAndPost(cvs);
			}
			
			// The key is the same count that drainEncoder uses as sampleCount, which pairs this
			// frame with its output sample.
			pendingTimestamps.put(frameIndex++, timestamp);
						
			if (verbose) Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);
			
			drainTimer.start();			
			drainEncoder(false);
			drainTimer.stop();
			
			frameTimer.stop();
		}
	}


	/**
	 * On a second format change the existing muxer is stopped and replaced, and a new muxer is
	 * created at the same path with a new track.
	 */
	private void startMuxer() throws Exception
	{
		if(muxer != null)
		{
			Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 2);
			muxer.stop();
			muxer.release();		
			muxer = null;
		}

		Logger.logMessage(AppseeBackgroundUploader.decodeString("") + outputPath + AppseeBackgroundUploader.decodeString("") + encoder.getOutputFormat(), 1);
		muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		trackIndex = muxer.addTrack(encoder.getOutputFormat());
		muxer.start();
	}

	@Override
	public boolean isFinishing()
	{
		// Always false; finish does all its work inside the call.
		return false;
	}
}
