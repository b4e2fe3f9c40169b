/*
 * Records short videos through three encoders under Robolectric and checks the files with jcodec.
 * NativeVideoEncoder and H264Encoder must each yield a four-frame MP4 that starts red,
 * H264Encoder's error paths must refuse or release, and SurfaceVideoEncoder stops at the missing
 * input surface. For H264Encoder, registerCodec has to run first: it names the codec in the
 * settings and lists it in MediaCodecList. It also gives ShadowMediaCodec a body that turns each
 * I420 input buffer into a jcodec picture and encodes it with jcodec's H.264 encoder. The last
 * test reads the app icon.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {

    /**
     * 32 x 16 gives 512 luma bytes. An I420 frame adds two 16 x 8 chroma planes of 128 bytes each,
     * 768 bytes in all, the codec's input size.
     */
    private static final int W = 32, H = 16, SIZE = W * H;
    private static final String CODEC = "OMX.google.h264.encoder";

    @Before
    public void awaitSettings() throws InterruptedException {
        Recording.awaitTasks();
    }

    /** Four frames, red and blue in turn, 0.1 s apart: an MP4 of four frames and 0.4 s that starts red. */
    private static void recordsMp4(VideoEncoder encoder) throws Exception {
        File mp4 = new File(AppHolder.getApplication().getCacheDir(), "video.mp4");
        encoder.configure(W, H, 500000, 10, mp4.getPath(), false);
        BitmapCanvas frame = new BitmapCanvas(W, H);
        for (int i = 0; i < 4; i++) {
            frame.getCanvas().drawColor(i % 2 == 0 ? Color.RED : Color.BLUE);
            // Times are in microseconds: 0, 100000, 200000 and 300000, so 0 to 0.3 s. The expected
            // 0.4 s length means the last frame is also given 0.1 s.
            encoder.encodeFrame(frame, i * 100000L);
        }
        encoder.finish();

        DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack().getMeta();
        assertEquals(4, meta.getTotalFrames());
        assertEquals(0.4, meta.getTotalDuration(), 1e-6);
        // Frame 0 is red, so its first U and V samples are checked. With plane values kept minus
        // 128, BT.601 red's U 90 and V 240 appear as -38 and 112, within 3.
        byte[][] red = FrameGrab.getFrameFromFile(mp4, 0).getData();
        assertEquals(90 - 128, red[1][0], 3); // U and V of red (BT.601), as jcodec keeps them
        assertEquals(240 - 128, red[2][0], 3);
    }

    /** The device's codec as the settings name it, an I420 encoder (jcodec) that MediaCodecList lists. */
    private static void registerCodec() throws Exception {
        // 19 is MediaCodecInfo's COLOR_FormatYUV420Planar, the same colour format given to the
        // capabilities below; the setting joins it to the codec name after a colon.
        AppSettings.getInstance().save(new JSONObject("{codecs: ['" + CODEC + ":19']}"));
        MediaCodecInfo.CodecCapabilities avc = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat("video/avc", W, H)).setIsEncoder(true)
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[] {19}).build();
        // Listing the codec makes it the only entry of MediaCodecList, which
        // encoderNamesExcludeEveryCodec counts.
        ShadowMediaCodecList.addCodec(
                MediaCodecInfoBuilder.newBuilder().setName(CODEC).setIsEncoder(true).setCapabilities(avc).build());
        // One jcodec encoder serves every frame of this codec, so its state carries on from frame
        // to frame.
        org.jcodec.codecs.h264.H264Encoder jcodec = org.jcodec.codecs.h264.H264Encoder.createH264Encoder();
        // Input buffers hold SIZE * 3 / 2 = 768 bytes, one I420 frame, and output buffers hold
        // SIZE = 512 bytes.
        ShadowMediaCodec.addEncoder(CODEC, new ShadowMediaCodec.CodecConfig(SIZE * 3 / 2, SIZE, (in, out) -> {
            if (in.hasRemaining()) { // else the end of stream
                // Reads the planes in I420 order: the 512-byte Y plane, then U and V of 128 bytes
                // each.
                byte[][] planes = {new byte[SIZE], new byte[SIZE / 4], new byte[SIZE / 4]};
                for (byte[] plane : planes) {
                    in.get(plane);
                    for (int i = 0; i < plane.length; i++) {
                        // jcodec's planes hold value - 128, and byte arithmetic wraps. A stored
                        // 240 (the byte -16) becomes -144, which wraps to 112 = 240 - 128.
                        plane[i] -= 128;
                    }
                }
                Picture picture = Picture.createPicture(W, H, planes, ColorSpace.YUV420J);
                // Each frame is encoded into a fresh 512-byte buffer, and its encoded bytes are
                // copied to the codec's output.
                out.put(jcodec.encodeFrame(picture, ByteBuffer.allocate(SIZE)).getData());
            }
        }));
    }

    @Test
    public void nativeEncoderRecordsMp4() throws Exception {
        recordsMp4(new NativeVideoEncoder());
    }

    @Test
    public void h264EncoderRecordsMp4ThroughTheDevicesCodec() throws Exception {
        registerCodec();
        recordsMp4(new H264Encoder());
    }

    /** A codec that fails at the end of stream: finish throws, and the output file is closed all the same. */
    @Test
    public void h264EncoderReleasesWhenTheEndOfStreamFails() throws Exception {
        registerCodec();
        // Registers a config under the same name whose codec produces no output and throws when
        // the input is empty, which is how the end of stream arrives.
        ShadowMediaCodec.addEncoder(CODEC, new ShadowMediaCodec.CodecConfig(SIZE * 3 / 2, SIZE, (in, out) -> {
            if (!in.hasRemaining()) {
                throw new IllegalStateException("end of stream");
            }
        }));
        H264Encoder encoder = new H264Encoder();
        encoder.configure(W, H, 500000, 10, "failed.mp4", false);
        encoder.encodeFrame(new BitmapCanvas(W, H), 0);
        assertThrows(IllegalStateException.class, encoder::finish);
        // outputChannel is private, so the test reads it by reflection to see that it was closed
        // despite the throw.
        Field channel = H264Encoder.class.getDeclaredField("outputChannel");
        channel.setAccessible(true);
        assertFalse(((FileChannel) channel.get(encoder)).isOpen());
    }

    @Test
    public void h264EncoderNeedsCodecsInTheSettings() {
        // Saves settings with no codecs key at all.
        AppSettings.getInstance().save(new JSONObject());
        Exception e = assertThrows(Exception.class, () -> new H264Encoder().configure(W, H, 500000, 10, "x.mp4", false));
        assertEquals(Exception.class, e.getClass()); // its own refusal
    }

    @Test
    public void h264EncoderCannotFinishBeforeConfigure() {
        // finish before configure must also fail with exactly Exception; a subclass such as
        // NullPointerException would fail the assertEquals.
        assertEquals(Exception.class, assertThrows(Exception.class, () -> new H264Encoder().finish()).getClass());
    }

    /** The name prefixes are hidden (""), and every name starts with "": no encoder is offered. */
    @Test
    public void encoderNamesExcludeEveryCodec() throws Exception {
        registerCodec();
        assertEquals(1, MediaCodecList.getCodecCount());
        assertTrue(H264Encoder.getEncoderNames().isEmpty());
    }

    /** Robolectric's codec gives no input surface: configure goes through, the first frame stops at it. */
    @Test
    public void surfaceEncoderStopsWithoutInputSurface() throws Exception {
        SurfaceVideoEncoder encoder = new SurfaceVideoEncoder();
        encoder.configure(W, H, 500000, 10, "unused.mp4", false);
        assertThrows(NullPointerException.class, () -> encoder.encodeFrame(new BitmapCanvas(W, H), 0));
    }

    @Test
    public void appIconIsTheManifestsLauncherIcon() {
        // The cast requires getAppIcon to return a BitmapDrawable here.
        Bitmap icon = ((BitmapDrawable) AppIconLoader.getAppIcon()).getBitmap();
        // The 48 x 48 size and the ARGB value at the centre pixel (24, 24) tie the loaded icon to
        // the manifest's launcher icon.
        assertEquals(48, icon.getWidth());
        assertEquals(48, icon.getHeight());
        assertEquals(0xFFE04A1C, icon.getPixel(24, 24));
    }
}
