// Stand-in for com.appsee.AppseeNativeExtensions, a native library that cannot be had: the same calls in Java,
// handing on to jcodec 0.2.5 (colour conversion and an H.264 Annex-B encoder).
package com.appsee;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public class AppseeNativeExtensions {
    private static H264Encoder encoder;
    private static FileChannel output;

    // Writes the bitmap as YUV 4:2:0 into out from its position, which stays where it is (as native code writing
    // into the buffer's memory leaves it): the Y plane, then the U plane and the V plane, or U and V in turn
    // when semiPlanar
    public static void a(int w, int h, Bitmap bitmap, ByteBuffer out, boolean semiPlanar, boolean nativeEnabled, boolean debug) {
        byte[][] planes = toYuv(w, h, bitmap).getData();
        ByteBuffer target = out.duplicate();
        for (byte b : planes[0]) {
            target.put((byte) (b + 128));
        }
        int chroma = planes[1].length;
        for (int i = 0; i < 2 * chroma; i++) {
            byte b = semiPlanar ? planes[1 + i % 2][i / 2] : planes[1 + i / chroma][i % chroma];
            target.put((byte) (b + 128));
        }
    }

    // Opens an H.264 Annex-B stream at path, a key frame every fps frames; false when the file cannot be written.
    // jcodec's encoder takes no bit rate, preset or other options.
    public static boolean initEncoder(String path, int w, int h, int fps, int bitRate, String[] names, int[] values,
            String preset, boolean debugLog, boolean verbose) {
        try {
            output = new FileOutputStream(path).getChannel();
        } catch (IOException e) {
            return false;
        }
        encoder = H264Encoder.createH264Encoder();
        encoder.setKeyInterval(Math.max(1, fps));
        return true;
    }

    // Encodes one frame into the open stream (the stream holds no times: the caller keeps them)
    public static void encodeFrame(int w, int h, Bitmap bitmap, long timestamp, boolean verbose) throws IOException {
        Picture picture = toYuv(w, h, bitmap);
        output.write(encoder.encodeFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture))).getData());
    }

    // Closes the stream; false when none is open or it cannot be closed
    public static boolean finishEncoder() {
        if (output == null) {
            return false;
        }
        try {
            output.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            output = null;
            encoder = null;
        }
    }

    // The bitmap's top-left w x h pixels as a YUV420J picture (jcodec's plane bytes are value - 128)
    private static Picture toYuv(int w, int h, Bitmap bitmap) {
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Picture rgb = Picture.create(w, h, ColorSpace.RGB);
        byte[] data = rgb.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            data[3 * i] = (byte) ((pixels[i] >> 16 & 0xff) - 128);
            data[3 * i + 1] = (byte) ((pixels[i] >> 8 & 0xff) - 128);
            data[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        Picture yuv = Picture.create(w, h, ColorSpace.YUV420);
        ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420).transform(rgb, yuv);
        return Picture.createPicture(w, h, yuv.getData(), ColorSpace.YUV420J);
    }
}
