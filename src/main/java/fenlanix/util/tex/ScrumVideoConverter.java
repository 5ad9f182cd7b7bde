/*
 * Decodes a sequence of compressed images, read from a file with ScrumInputStream, into raw pixel
 * arrays on a background thread and hands them to a consumer one at a time. start launches the
 * reader thread, which fills a bounded queue and blocks while it is full, so decoding stays at
 * most pixelDataBufferSize frames ahead of next. After the last frame, or after an error, the
 * reader queues a stop Signal; next reports it once and then answers ALREADY_STOPPED. start
 * refuses to run while a reader thread is still recorded, so terminate must come between runs.
 */
package fenlanix.util.tex;

import fenlanix.functional.Either;
import fenlanix.functional.Left;
import fenlanix.functional.Right;
import fenlanix.util.ScrumInputStream;
import fenlanix.util.ThreadJoiner;
import fenlanix.util.TimeSpan;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;

import javax.imageio.ImageIO;

public class ScrumVideoConverter implements VideoConverter
{
    public ScrumVideoConverter(File scrumFile, int pixelDataBufferSize)
    {
        this.scrumFile = scrumFile;
        // Capacity bounds memory: with 640x480 frames and a size of 4, at most 4 × 921600 bytes
        // wait here.
        framePixelDatas = new ArrayBlockingQueue<>(pixelDataBufferSize);
    }

    @Override
    public void setLooping(boolean looping)
    {
        this.looping = looping;
    }

    @Override
    public void start() throws IOException
    {
        if (readerThread != null)
        {
            throw new IllegalStateException("terminate() must be called before calling start() again");
        }

        // Resetting the flag and emptying the queue drop leftovers from a previous run, including
        // an unread stop marker.
        readStopSignal = false;
        framePixelDatas.clear();

        String readerThreadName = scrumFile.getName() + " Reader/Converter";
        readerThread = new Thread(this::read, readerThreadName);
        readerThread.start();
    }

    /**
     *
     * @param pollTimeout Timespan that next() will wait for the next frame data to be ready before giving up, or null to wait indefinitely
     */
    @Override
    public Either<byte[], NoFrameDataReason> next(TimeSpan pollTimeout) throws InterruptedException
    {
        if (readerThread == null)
        {
            throw new IllegalStateException("start() must be called before calling next()");
        }

        if (readStopSignal)
        {
            return new Right<>(NoFrameDataReason.ALREADY_STOPPED);
        }

        final Signal<byte[]> texData;
        if (pollTimeout == null)
        {
            texData = framePixelDatas.take();
        }
        else
        {
            // poll returns null when the time span passes with nothing queued, which is reported
            // as TIMEOUT below.
            texData = framePixelDatas.poll(pollTimeout.units, pollTimeout.timeUnit);
        }

        if (texData == null)
        {
            return new Right<>(NoFrameDataReason.TIMEOUT);
        }

        if (texData.isStopSignal)
        {
            // Remembered so that later calls return ALREADY_STOPPED at once instead of waiting on
            // a queue that receives nothing more.
            readStopSignal = true;
            return new Right<>(NoFrameDataReason.JUST_READ_STOP_SIGNAL);
        }

        return new Left<>(texData.value);
    }

    @Override
    public void terminate()
    {
        if (readerThread == null)
        {
            throw new IllegalStateException("start() must be called before calling terminate()");
        }

        // readerThread becomes whatever ThreadJoiner.forceJoin returns; start proceeds only when
        // that value is null.
        readerThread = ThreadJoiner.forceJoin(readerThread);
    }

    private void read()
    {
        try
        {
            // looping is checked after each full pass, so the file is read at least once, and
            // turning looping off ends playback after the current pass.
            do
            {
                readOnce();
            }
            while (looping);

            // Queued after all frames so the consumer learns the stream ended. On interrupt no
            // marker is queued and next() can only time out.
            framePixelDatas.put(new Signal<>());
        }
        catch (InterruptedException _ignore) { }
        catch (Exception e)
        {
            System.err.println("An unexpected error occurred in reader thread: ");
            e.printStackTrace();
            try
            {
                // The stop marker is queued even on failure, so a consumer waiting in next is
                // released.
                framePixelDatas.put(new Signal<>());
            }
            catch (InterruptedException _ignore) { }
        }
    }

    private void readOnce() throws IOException, InterruptedException
    {
        try (InputStream inputStream = new FileInputStream(scrumFile))
        {
            try (ScrumInputStream scrumInputStream = new ScrumInputStream(inputStream))
            {
                while (scrumInputStream.hasNextSegment())
                {
                    byte[] nextCompressedImage = scrumInputStream.nextSegment();

                    InputStream compressedImageInputStream = new ByteArrayInputStream(nextCompressedImage);
                    BufferedImage bi = ImageIO.read(compressedImageInputStream);

                    // Three bytes per pixel: a 640x480 image gives 921600 bytes, which
                    // getDataElements fills from the raster.
                    byte[] bytes = new byte[bi.getWidth() * bi.getHeight() * 3];
                    bi.getRaster().getDataElements(0, 0, bi.getWidth(), bi.getHeight(), bytes);

                    // put blocks while the queue is full, which paces decoding to consumption; an
                    // interrupt here ends the reader through InterruptedException.
                    framePixelDatas.put(new Signal<>(bytes));
                }
            }
        }
    }

    private final File scrumFile;

    private final ArrayBlockingQueue<Signal<byte[]>> framePixelDatas;
    private Thread readerThread;

    private boolean looping;
    private boolean readStopSignal;
}
