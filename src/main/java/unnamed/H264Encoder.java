/*
 * Encodes bitmap frames to H.264 with MediaCodec, writes the raw encoded stream to a temp file,
 * and muxes it into an MP4 at outputPath when finished. configure must run first: it takes the
 * first codec option from settings, starts the codec and opens the temp file. Each encodeFrame
 * fills a direct byte buffer from the bitmap, queues it as one input buffer and drains whatever
 * output is ready. finish sends end-of-stream, drains the rest, releases the codec and muxes using
 * the presentation times gathered while draining.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.appsee.AppseeBackgroundUploader;
import com.appsee.AppseeNativeExtensions;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.AVCMP4Mux;

@TargetApi(16)
class H264Encoder implements VideoEncoder
{
	private MediaCodec codec;
	private MediaFormat format;
	private FileChannel outputChannel;
	private int width;
	private int height;
	private ByteBuffer frameBuffer;
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	/**
	 * Time of the last queued frame, reused as the end-of-stream buffer's time.
	 */
	private long presentationTime;
	private int bitRate;
	private int frameRate;
	private MediaCodec.BufferInfo bufferInfo;
	private String tempPath;
	/**
	 * True only while muxToMp4 runs inside finish, as isFinishing reports.
	 */
	private boolean finishing;
	private PerfTimer encodeTrace = PerfTimers.getInstance().getTimer(AppseeBackgroundUploader.g(""));
	private PerfTimer renderTrace = PerfTimers.getInstance().getTimer(AppseeBackgroundUploader.g(""));
	private PerfTimer feedTrace = PerfTimers.getInstance().getTimer(AppseeBackgroundUploader.g(""));
	
	/**
	 * Presentation times in microseconds of each non-empty, non-config output buffer, in drain
	 * order, handed to the muxer.
	 */
	private List<Long> timestamps = new ArrayList<Long>();
	private String outputPath;
	private boolean debug;
	
	/**
	 * Set in configureCodec from the codec's color format and passed to the native call in
	 * renderFrame.
	 */
	private boolean semiPlanar = false;
	private int colorFormat = -1;
	
	@Override
	public void encodeFrame(BitmapCanvas canvas, long timestamp) throws Exception
	{
		encodeTrace.start();
		if (debug) Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
		
		renderFrame(canvas);
		
		feedTrace.start();
		queueFrame(timestamp);
		if (debug) Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
		drainOutput(false);
		feedTrace.stop();
		encodeTrace.stop();
	}
	
	private void renderFrame(BitmapCanvas canvas)
	{
		renderTrace.start();
		// Allocated on first use and reused for every later frame; width*height*3/2 bytes fits a
		// 4:2:0 frame, e.g. 640x480 gives 460800 bytes.
		if (frameBuffer == null)
		{
			Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
			frameBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
		}
		
		frameBuffer.clear();
		
		AppseeNativeExtensions.a(width, height, canvas.getBitmap(), frameBuffer, semiPlanar, AppSettings.getInstance().isNativeEnabled(), debug);
		renderTrace.stop();
	}
	
	@Override
	public void configure(int width, int height, int bitRate, int frameRate, String outputPath, boolean debugMode) throws Exception
	{
		Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
		this.width = width;
		this.height = height;
		this.bitRate = bitRate;
		this.frameRate = frameRate;
		this.outputPath = outputPath;
		this.tempPath = AppSettings.getInstance().getTempDir() + AppseeBackgroundUploader.g("") + "";
		this.debug = debugMode;
		bufferInfo = new MediaCodec.BufferInfo();
		// Clearing the times lets a configured-again encoder start its next file without carrying
		// over earlier entries.
		timestamps.clear();
		
        configureCodec();
	}
	
	private void configureCodec() throws Exception 
	{
		List<CodecOption> codecs = AppSettings.getInstance().getCodecs();
		// With no codec options the encoder cannot start, so configuration fails with an
		// exception.
		if (codecs == null || codecs.isEmpty())
			throw new Exception(AppseeBackgroundUploader.g(""));
		
		codec = MediaCodec.createByCodecName(codecs.get(0).name);
		colorFormat = codecs.get(0).id;
		// Any color format other than the two planar YUV 4:2:0 formats is treated as semi-planar.
		semiPlanar = !(colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar); 
		format = MediaFormat.createVideoFormat("", width, height); 
		format.setInteger(AppseeBackgroundUploader.g(""), colorFormat);
		format.setInteger(AppseeBackgroundUploader.g(""), bitRate); 
		format.setInteger(AppseeBackgroundUploader.g(""), frameRate);
		format.setInteger(AppseeBackgroundUploader.g(""), 1);
		
		// No surface and no crypto, plus the encode flag, set the codec up to take input from byte
		// buffers; the buffer arrays are fetched only after start.
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		
		inputBuffers = codec.getInputBuffers();
		outputBuffers = codec.getOutputBuffers();
		
		File outputFile = FileUtils.getFile(tempPath);
		Logger.logMessage(AppseeBackgroundUploader.g("") + outputFile.getAbsolutePath(), 1);
		
		// The stream itself is not stored; its channel is closed in finish.
		FileOutputStream fos = new FileOutputStream(outputFile);
		outputChannel = fos.getChannel();		
	}

	private void signalEndOfStream() throws Exception
	{		
		// Waits up to one second (the timeout is in microseconds) for a free input buffer, queues
		// an empty buffer flagged end-of-stream, then drains with endOfStream true so the
		// remaining output is written.
		int index = codec.dequeueInputBuffer(1000000);
		
		if (index >= 0)
		{		    
		    inputBuffers[index].clear();
		    codec.queueInputBuffer(index, 0, 0, presentationTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		    
		    if (debug) Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
		    			
		    drainOutput(true);
		}
		else
			throw new Exception(AppseeBackgroundUploader.g(""));
		
	}
	
	@Override
	public void finish() throws Exception
	{
		// Calling finish without a successful configure throws before anything is released or
		// muxed.
		if (codec == null)
			throw new Exception(AppseeBackgroundUploader.g(""));

		try
		{
			signalEndOfStream();
			renderTrace.report();
			feedTrace.report();
			encodeTrace.report();
			Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
		}
		finally
		{
			// The codec is stopped and released and the temp file closed even if end-of-stream
			// handling throws; in that case the exception leaves here and muxing never runs.
			codec.stop();
			codec.release();

			if (outputChannel != null) 
			{
				Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
				outputChannel.close();
			}
		}
	    
	    try
	    {
		    finishing = true;
		    PerfTimer muxTimer = PerfTimers.getInstance().getTimer(AppseeBackgroundUploader.g(""));
		    muxTimer.start();
		    muxToMp4();
		    muxTimer.stop();
		    muxTimer.report();
	    }
	    finally
	    {
	    	finishing = false;
	    }
	}

	private void queueFrame(long timestamp) throws Exception
	{
		// Same one-second wait as at end of stream; if no input buffer frees up in time, the frame
		// is dropped and an exception is thrown.
		int index = codec.dequeueInputBuffer(1000000);
		
		if (index >= 0)
		{		    
		    ByteBuffer buffer = inputBuffers[index];
		    buffer.clear();
		    buffer.put(frameBuffer);
		    // Remembered so the end-of-stream buffer carries the last frame's time.
		    presentationTime = timestamp;
		    codec.queueInputBuffer(index, 0, frameBuffer.capacity(), timestamp, 0);
		}
		else
			throw new Exception(AppseeBackgroundUploader.g(""));		
	}
	
	private void drainOutput(boolean endOfStream) throws Exception
	{
		// Polls with zero timeout, so for a normal frame the loop stops at the first
		// INFO_TRY_AGAIN_LATER, while at end of stream it keeps polling until a buffer flagged
		// end-of-stream arrives.
		int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
		if (debug) Logger.logMessage(AppseeBackgroundUploader.g("") + outputIndex, 1);
		while (true) 
		{
			if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) 
			{
	            if (!endOfStream) 
	                break;
	        }
			else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) 
	        {
	            // Format changes are ignored
	        }
			else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) 
	        {
	            // The codec replaced its output buffer array, so the cached copy is fetched again
	            // before any index is used.
	            outputBuffers = codec.getOutputBuffers();
	        } 
			else if (outputIndex >= 0)
	        {
	        	// duplicate gives separate position and limit, so the codec's own buffer is left
	        	// untouched.
	        	ByteBuffer encodedData = outputBuffers[outputIndex].duplicate();
	        	if (encodedData.position() != bufferInfo.offset)
	        		Logger.logMessage(AppseeBackgroundUploader.g("") + encodedData.position(), 1);
		        	// Only the log above depends on the position check; these lines run for every
		        	// output buffer, e.g. offset 0 and size 1200 write 1200 bytes to the file.
		        	encodedData.position(bufferInfo.offset);
	        		encodedData.limit(bufferInfo.offset + bufferInfo.size); 
		            outputChannel.write(encodedData.slice());
		            
		            // Codec-config data is written to the file like other output but gets no
		            // timestamp, so timestamps holds one entry per frame buffer.
		            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) 
		            {
		            	if (debug) Logger.logMessage(AppseeBackgroundUploader.g("") + bufferInfo.size, 1);
		                bufferInfo.size = 0;
		            }
		            else if (bufferInfo.size > 0)
		            {
		            	timestamps.add(bufferInfo.presentationTimeUs);
		            }
		            
		            // Each output buffer goes back to the codec after its bytes are written; false
		            // means it is not rendered to a surface.
		            codec.releaseOutputBuffer(outputIndex, false);

		            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) 
		            {
		            	if (debug) Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
		                break;
		            }
		        }
				
				outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
				if (debug) Logger.logMessage(AppseeBackgroundUploader.g("") + outputIndex, 1);
			}
	}
	
	private void muxToMp4() throws Exception
	{
		File input = FileUtils.getFile(tempPath);
		AVCMP4Mux mp4Mux = new AVCMP4Mux();
		// The muxer reads the raw stream together with the collected times; the temp file is
		// deleted only if muxing returns without throwing.
		mp4Mux.muxH264File(input, this.outputPath, timestamps);
		FileUtils.delete(input);
	}
	
	@Override
	public boolean isFinishing()
	{
		return finishing;
	}
	
	
	/**
	 * Lists encoder names that pass the name filter and declare a matching type, in MediaCodecList
	 * order; the break keeps each name to one entry.
	 */
	public static List<String> getEncoderNames() 
	{			
		int nCodecs = MediaCodecList.getCodecCount();
		List<String> list = new ArrayList<String>(nCodecs);
		
		for (int i = 0; i < nCodecs; i++)
		{
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			
			if (info.isEncoder() && !isExcludedCodec(info.getName()))
			{
				String[] types = info.getSupportedTypes();
				
				for (int j = 0; j < types.length; j++) 
				{
					if (types[j].equalsIgnoreCase(""))
					{
						list.add(info.getName());
						break;
					}
				}
			}
		}

		return list;
	}
	
	// Excludes codecs by their name prefix
	private static boolean isExcludedCodec(String name)
	{
		name = name.toLowerCase();
		return name.startsWith(AppseeBackgroundUploader.g("")) || !name.startsWith(AppseeBackgroundUploader.g("")); 
	}
}
