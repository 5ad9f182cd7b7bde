/*
 * Turns a media file into a JCodec transcode Source. The container format comes from content
 * probing, falling back to the extension, and the video and audio inputs are each chosen as a
 * (program id, track index, codec) triple. makeSource drives the chain: format, then video input,
 * then audio input, then the Source, then the downscale option. Still images skip demuxing and
 * take their codec from the extension. An unknown extension raises NotSupportedException, while
 * finding no usable track yields a null triple.
 */
package fenlanix.util;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.jcodec.api.NotSupportedException;
import org.jcodec.api.transcode.Options;
import org.jcodec.api.transcode.Source;
import org.jcodec.api.transcode.SourceImpl;
import org.jcodec.common.Codec;
import org.jcodec.common.Demuxer;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.Format;
import org.jcodec.common.JCodecUtil;
import org.jcodec.common.TrackType;
import org.jcodec.common.Tuple;
import org.jcodec.common.model.Packet;

import owg.util.Calc;

// Builds JCodec sources that use only the first track of each type with a supported codec
public class JCodecSourceUtils {

    /**
     * Each constant sets Options.DOWNSCALE to its factor on the Source; NONE sets nothing and
     * leaves the Source's default.
     */
    public static enum Downscale {
        NONE {
            @Override
            void applyTo(final Source source) {

            }
        },
        BY_2 {
            @Override
            void applyTo(final Source source) {
                source.setOption(Options.DOWNSCALE, 2);
            }
        },
        BY_4 {
            @Override
            void applyTo(final Source source) {
                source.setOption(Options.DOWNSCALE, 4);
            }
        },
        BY_8 {
            @Override
            void applyTo(final Source source) {
                source.setOption(Options.DOWNSCALE, 8);
            }
        };

        abstract void applyTo(final Source source);
    }

    /**
     * Besides IOException from probing and demuxing, NotSupportedException from the extension
     * lookups propagates unchecked. The audio input is null for non-audio formats or when no track
     * matches.
     */
    public static Source makeSource(final File videoFile, final Downscale downscale) throws IOException {
        final Format inputFormat = getFormatFromMediaFile(videoFile);
        final Tuple._3<Integer, Integer, Codec> inputCodecVideo = computeInputCodecVideo(videoFile, inputFormat);
        final Tuple._3<Integer, Integer, Codec> inputCodecAudio = computeInputCodecAudio(videoFile, inputFormat);

        final Source source = new SourceImpl(videoFile.getAbsolutePath(), inputFormat, inputCodecVideo, inputCodecAudio);
        downscale.applyTo(source);

        return source;
    }

    private static Tuple._3<Integer, Integer, Codec> computeInputCodecVideo(final File mediaFile, final Format format) throws IOException {
        // Images have no tracks to demux, so program and track are both 0 and the codec comes from
        // the extension alone.
        if (format == Format.IMG)
            return new Tuple._3(0, 0, getCodecFromMediaFile(mediaFile));

        return selectSuitableTrack(mediaFile.getAbsolutePath(), format, TrackType.VIDEO);
    }

    private static Tuple._3<Integer, Integer, Codec> computeInputCodecAudio(final File mediaFile, final Format format) throws IOException {
        if (!format.isAudio())
            return null;

        return selectSuitableTrack(mediaFile.getAbsolutePath(), format, TrackType.AUDIO);
    }

    /**
     * Prefers the codec recorded in the track metadata. Otherwise it reads the next frame and
     * detects the codec from its bytes. A track with no frame gives null, which never matches
     * supportedDecoders.
     */
    private static Codec detectVideoDecoder(DemuxerTrack inTrack) throws IOException {
        DemuxerTrackMeta dm = inTrack.getMeta();
        if (dm != null && dm.getCodec() != null)
            return dm.getCodec();
        Packet inFrame = inTrack.nextFrame();
        if (inFrame == null)
            return null;
        return JCodecUtil.detectDecoder(inFrame.getData());
    }

    private static Tuple._3<Integer, Integer, Codec> selectSuitableTrack(String input, Format format, TrackType type) throws IOException {
        File src = new File(input);
        Tuple._2<Integer, Demuxer> demuxerPid;
        // For MPEG-TS the transport-stream helper returns both the program id and the demuxer for
        // the requested type; other formats use program 0.
        if (format == Format.MPEG_TS) {
            demuxerPid = JCodecUtil.createM2TSDemuxer(src, type);
        } else
            demuxerPid = new Tuple._2(0, JCodecUtil.createDemuxer(format, src));
        if (demuxerPid == null || demuxerPid.v1 == null)
            return null;
        int trackNo = 0;
        // Tracks are tried in order, and trackNo counts only tracks of the requested type. For
        // example, if the first video track has an unsupported codec and the second is H264, the
        // result is (program, 1, H264).
        for (DemuxerTrack dt : ((type == TrackType.VIDEO) ? demuxerPid.v1.getVideoTracks() : demuxerPid
                .v1.getAudioTracks())) {
            Codec codec = detectVideoDecoder(dt);
            if (supportedDecoders.contains(codec))
                return new Tuple._3(demuxerPid.v0, trackNo, codec);
            trackNo++;
        }
        return null;
    }

    /**
     * An image extension is never probed. For anything else, the probed format wins, and the
     * extension's mapped format is the fallback, so clip.mp4 that cannot be probed becomes MOV.
     * The extension lookup runs first, so an unknown extension throws even when probing would
     * succeed.
     */
    private static Format getFormatFromMediaFile(final File mediaFile) throws IOException {
        final String extension = Calc.getExtension(mediaFile.getName());
        final Format fileNameFormat = getFormatByExtension(extension);

        if (fileNameFormat != Format.IMG) {
            final Format byProbeFormat = JCodecUtil.detectFormat(mediaFile);
            if (byProbeFormat != null)
                return byProbeFormat;
        }

        return fileNameFormat;
    }

    /**
     * Used for image formats, where jpg and jpeg map to JPEG and png to PNG.
     */
    private static Codec getCodecFromMediaFile(final File mediaFile) {
        final String extension = Calc.getExtension(mediaFile.getName());
        return getCodecByExtension(extension);
    }

    /**
     * Filled once by the static block below. selectSuitableTrack accepts a track only if its
     * detected codec is in this set.
     */
    private static Set<Codec> supportedDecoders = new HashSet<Codec>();
    static {
        supportedDecoders.add(Codec.AAC);
        supportedDecoders.add(Codec.H264);
        supportedDecoders.add(Codec.JPEG);
        supportedDecoders.add(Codec.MPEG2);
        supportedDecoders.add(Codec.PCM);
        supportedDecoders.add(Codec.PNG);
        supportedDecoders.add(Codec.MPEG4);
        supportedDecoders.add(Codec.PRORES);
        supportedDecoders.add(Codec.RAW);
        supportedDecoders.add(Codec.VP8);
        supportedDecoders.add(Codec.MP3);
        supportedDecoders.add(Codec.MP2);
        supportedDecoders.add(Codec.MP1);
    }

    /**
     * Matching is exact and case-sensitive, so MP4 in capitals throws, and a null extension throws
     * NullPointerException from the switch.
     */
    private static Format getFormatByExtension(String extension) {
        switch (extension) {
            case "mov":
            case "mp4":
            case "m4v":
            case "m4a":
            case "3gp":
                return Format.MOV;
            case "mkv":
            case "webm":
                return Format.MKV;
            case "flv":
                return Format.FLV;
            case "avi":
                return Format.AVI;
            case "ts":
            case "m2t":
                return Format.MPEG_TS;
            case "mpg":
            case "mpeg":
            case "m2p":
            case "ps":
            case "vob":
            case "evo":
            case "mod":
            case "tod":
                return Format.MPEG_PS;

            case "h264":
            case "264":
            case "jsv":
                return Format.H264;
            case "mp1":
            case "mp2":
            case "mp3":
                return Format.MPEG_AUDIO;

            case "ivf":
                return Format.IVF;

            case "jpg":
            case "png":
            case "jpeg":
                return Format.IMG;

            case "raw":
            case "":
                return Format.RAW;

            case "mjp":
                return Format.MJPEG;

            case "wav":
                return Format.WAV;

            case "y4m":
                return Format.Y4M;
        }
        throw new NotSupportedException("Extension " + extension + " does not have a supported format!");
    }

    /**
     * Unlike getFormatByExtension this has a throwing default branch, and several extensions known
     * there, such as mp4, avi or wav, have no case here.
     */
    private static Codec getCodecByExtension(String extension) {
        switch (extension) {
            case "m4a":
                return Codec.AAC;
            case "mkv":
                return Codec.H264;
            case "webm":
                return Codec.VP8;

            case "264":
                return Codec.H264;

            case "ts":
            case "m2p":
            case "m2t":
            case "mod":
            case "tod":
            case "mpg":
            case "mpeg":
            case "vob":
            case "evo":
            case "ps":
                return Codec.MPEG2;

            case "jpg":
            case "jpeg":
                return Codec.JPEG;

            case "png":
                return Codec.PNG;

            case "raw":
            case "y4m":
                return Codec.RAW;

            case "mjp":
                return Codec.JPEG;

            default:
                throw new NotSupportedException("Extension " + extension + " does not have a supported codec!");
        }
    }

}
