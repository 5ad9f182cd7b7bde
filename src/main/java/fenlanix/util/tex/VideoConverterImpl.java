/*
 * Decodes video frames and turns them into texture byte arrays through a two-stage pipeline on
 * background threads. start() builds a fresh Source; a reader thread then pushes decoded Pictures
 * into a bounded queue, and a converter thread takes them, converts them to the target color
 * space, shifts the samples and pushes the bytes into a second bounded queue that next() drains on
 * the caller's thread. An empty Signal marks the end of the stream and passes through both queues,
 * so next() reports JUST_READ_STOP_SIGNAL once and ALREADY_STOPPED after that. Calls must
 * alternate between start() and terminate().
 */
package fenlanix.util.tex;

import fenlanix.functional.Either;
import fenlanix.functional.Left;
import fenlanix.functional.Right;
import fenlanix.util.ThreadJoiner;
import fenlanix.util.TimeSpan;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import org.jcodec.api.transcode.PixelStoreImpl;
import org.jcodec.api.transcode.Source;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

public final class VideoConverterImpl implements VideoConverter
{
    /**
     * Checked by the reader thread only when the source runs out of frames: true reopens the
     * source, false ends the stream.
     */
    private boolean looping = false;
    private final String name;
    private final JCodecSourceFactory jCodecSourceFactory;
    private final ColorSpace colorSpace;

    private Thread readerThread;
    private Thread converterThread;

    /**
     * Bounded hand-off from reader to converter; put blocks when it is full, so the reader pauses
     * while picturesCapacity pictures are waiting.
     */
    private final ArrayBlockingQueue<Signal<Picture>> pictures;
    /**
     * Bounded hand-off from converter to next(); the converter pauses while texDatasCapacity
     * arrays are waiting to be consumed.
     */
    private final ArrayBlockingQueue<Signal<byte[]>> texDatas;

    /**
     * Set by next() once it has taken the stop signal; after that next() answers without touching
     * the queue, since nothing more will arrive.
     */
    private boolean readStopSignal = false;

    public VideoConverterImpl(String name, JCodecSourceFactory jCodecSourceFactory, ColorSpace colorSpace,
                              int picturesCapacity, int texDatasCapacity)
    {
        this.name = name;
        this.jCodecSourceFactory = jCodecSourceFactory;
        this.colorSpace = colorSpace;
        this.pictures = new ArrayBlockingQueue<>(picturesCapacity);
        this.texDatas = new ArrayBlockingQueue<>(texDatasCapacity);
    }

    /**
     * Counts calls to start() so that the worker threads of each run get distinct names.
     */
    private int timesStarted = 0;

    @Override
    public void setLooping(boolean looping)
    {
        this.looping = looping;
    }

    @Override
    public void start() throws IOException
    {
        // After a start, only terminate() changes these fields, storing what
        // ThreadJoiner.forceJoin returns; start() proceeds only while both are null.
        if (readerThread != null || converterThread != null)
            throw new IllegalStateException("terminate() must be called before calling start() again");

        readStopSignal = false;

        // Without this, leftover frames or a stop signal from the previous run would be returned
        // by next() during the new run.
        pictures.clear();
        texDatas.clear();

        timesStarted++;

        // Made on the calling thread, so any exception from the factory reaches the caller of
        // start() before any worker thread exists.
        final Source source = jCodecSourceFactory.makeSource();

        final String readerThreadName = computeWorkerThreadName(name + " Reader", timesStarted);
        final String converterThreadName = computeWorkerThreadName(name + " Converter", timesStarted);

        readerThread = new Thread(() -> read(source), readerThreadName);
        readerThread.start();

        converterThread = new Thread(this::convert, converterThreadName);
        converterThread.start();
    }

    @Override
    public Either<byte[], NoFrameDataReason> next(TimeSpan pollTimeout) throws InterruptedException
    {
        if (converterThread == null)
            throw new IllegalStateException("start() must be called before calling next()");

        if (readStopSignal)
            return new Right<>(NoFrameDataReason.ALREADY_STOPPED);

        final Signal<byte[]> texData;

        // A null timeout waits indefinitely; otherwise poll returns null once the timeout passes,
        // which is reported as TIMEOUT below.
        if (pollTimeout == null)
            texData = texDatas.take();
        else
            texData = texDatas.poll(pollTimeout.units, pollTimeout.timeUnit);

        if (texData == null)
            return new Right<>(NoFrameDataReason.TIMEOUT);

        if (texData.isStopSignal)
        {
            readStopSignal = true;

            return new Right<>(NoFrameDataReason.JUST_READ_STOP_SIGNAL);
        }

        // Left carries frame data; Right carries the reason no frame was returned.
        return new Left<>(texData.value);
    }

    @Override
    public void terminate()
    {
        if (readerThread == null || converterThread == null)
            throw new IllegalStateException("start() must be called before calling terminate()");

        readerThread = ThreadJoiner.forceJoin(readerThread);
        converterThread = ThreadJoiner.forceJoin(converterThread);
    }

    @Override
    public String toString()
    {
        return "VideoConverter{name='" + name + '\'' + '}';
    }

    private void read(Source source)
    {
        try
        {
            pictures.clear();

            source.init(new PixelStoreImpl());

            while (true)
            {
                final Picture picture = readNextVideoFrame(source);

                // A null picture means the source has run out of frames.
                if (picture != null)
                    pictures.put(new Signal<>(picture));
                else if (!looping)
                    break;
                else
                {
                    // Looping finishes the source and reinitializes it with a fresh
                    // PixelStoreImpl, so decoding restarts from the beginning.
                    source.finish();
                    source.init(new PixelStoreImpl());
                }
            }

            // Not reached after an interrupt or an error; after an error the stop signal is queued
            // by the handler below instead.
            pictures.put(new Signal<>());
        }
        catch (InterruptedException ignored)
        {
        }
        catch (Exception e)
        {
            System.err.println("An unexpected error occurred in reader thread: ");
            e.printStackTrace();

            try
            {
                // Queuing the stop signal lets the converter, and then next(), see that the stream
                // ended instead of waiting for frames that will never come.
                pictures.put(new Signal<>());
            }
            catch (InterruptedException ignored)
            {
            }
        }
        finally
        {
            // Runs on every exit path, including an interrupt while put is blocked.
            source.finish();
        }
    }

    private void convert()
    {
        try
        {
            texDatas.clear();

            while (true)
            {
                final Signal<Picture> picture = pictures.take();

                // The stop signal is forwarded so next() can report the end of the stream, and
                // then the converter exits.
                if (picture.isStopSignal)
                {
                    texDatas.put(new Signal<>());

                    break;
                }

                final byte[] texData = convertPictureToTexData(picture.value, colorSpace);

                texDatas.put(new Signal<>(texData));
            }
        }
        catch (InterruptedException ignored)
        {
        }
        catch (Exception e)
        {
            System.err.println("An unexpected error occurred in converter thread: ");
            e.printStackTrace();
        }
    }

    /**
     * Example: the base "clip Reader" gives "clip Reader" on the first start and "clip Reader (3)"
     * on the third.
     */
    private static String computeWorkerThreadName(String baseName, int timesStarted)
    {
        assert timesStarted > 0;

        if (timesStarted == 1)
            return baseName;

        return baseName + " (" + timesStarted + ")";
    }

    private static Picture readNextVideoFrame(Source source) throws IOException
    {
        final VideoFrameWithPacket videoFrameWithPacket = source.getNextVideoFrame();

        if (videoFrameWithPacket == null) return null;

        return videoFrameWithPacket.getFrame().getPicture();
    }

    private static byte[] convertPictureToTexData(Picture picture, ColorSpace colorSpace)
    {
        final byte[] pictureBytes = getPictureBytes(picture, colorSpace);

        return transformPictureBytesToTexData(pictureBytes);
    }

    private static byte[] getPictureBytes(Picture picture, ColorSpace colorSpace)
    {
        // Frames already in the target space are used as decoded, with no transform.
        if (picture.getColor() == colorSpace)
            return picture.getPlaneData(0);

        // The target picture keeps the source's size and crop; only plane 0 is returned, which for
        // the RGB target chosen by VideoTexBuilder holds all samples interleaved.
        final Picture transformedPicture = Picture.createCropped(picture.getWidth(), picture.getHeight(), colorSpace,
                picture.getCrop());

        final Transform transform = ColorUtil.getTransform(picture.getColor(), colorSpace);
        transform.transform(picture, transformedPicture);

        return transformedPicture.getPlaneData(0);
    }

    // Shifts every sample by 128 in place to move it into the texture's unsigned byte range
    private static byte[] transformPictureBytesToTexData(byte[] pictureBytes)
    {
        // Byte addition wraps around: a sample of -128 becomes 0, 0 becomes -128 (128 unsigned),
        // and 127 becomes -1 (255 unsigned).
        for (int i = 0; i < pictureBytes.length; i++)
            pictureBytes[i] += 128;

        return pictureBytes;
    }
}
