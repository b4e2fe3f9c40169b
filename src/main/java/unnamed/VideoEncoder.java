/*
 * Contract for frame encoders: configure first, then encodeFrame per frame, then finish.
 */
package unnamed;

interface VideoEncoder
{
	void configure(int width, int height, int bitRate, int frameRate, String outputPath, boolean verbose) throws Exception;
	void finish() throws Exception;
	void encodeFrame(BitmapCanvas canvas, long timestamp) throws Exception;
	boolean isFinishing();
}
