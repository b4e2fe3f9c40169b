// Stand-in for org.jcodec.AVCMP4Mux, which no served jcodec holds: muxes an H.264 Annex-B file
// into an MP4 through jcodec 0.2.5.
package org.jcodec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.codecs.h264.BufferH264ES;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

public class AVCMP4Mux {
    // Writes one H.264 track whose samples are the file's access units, the i-th shown at timestampsUs[i];
    // the file starts at the first one, and the last sample lasts as long as the one before it (1 µs if alone)
    public void muxH264File(File annexB, String mp4Path, List<Long> timestampsUs) throws Exception {
        BufferH264ES es = new BufferH264ES(NIOUtils.fetchFromFile(annexB));
        List<Packet> frames = new ArrayList<Packet>();
        for (Packet frame = es.nextFrame(); frame != null; frame = es.nextFrame()) {
            frames.add(frame);
        }
        int count = frames.size();
        if (count == 0 || count != timestampsUs.size()) {
            throw new IllegalArgumentException(count + " access units for " + timestampsUs.size() + " timestamps");
        }

        FileChannelWrapper out = NIOUtils.writableChannel(new File(mp4Path));
        try {
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            MuxerTrack track = muxer.addVideoTrack(Codec.H264,
                    VideoCodecMeta.createSimpleVideoCodecMeta(H264Utils.getPicSize(es.getSps()[0]), ColorSpace.YUV420J));
            long start = timestampsUs.get(0);
            long duration = 1;
            for (int i = 0; i < count; i++) {
                long pts = timestampsUs.get(i) - start;
                if (i + 1 < count) {
                    duration = Math.max(1, timestampsUs.get(i + 1) - timestampsUs.get(i));
                }
                Packet frame = frames.get(i);
                track.addFrame(Packet.createPacket(frame.getData(), pts, 1000000, duration, i, frame.getFrameType(), null));
            }
            muxer.finish();
        } finally {
            out.close();
        }
    }
}
