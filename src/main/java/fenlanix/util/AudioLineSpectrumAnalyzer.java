/*
 * Captures 16-bit audio from a system input line and, on each analyze call, returns the overall
 * RMS level and fills levels with a per-channel RMS value for each band of DCT coefficients.
 * ranges holds the exclusive upper coefficient index of each band in ascending order, and its last
 * entry sets how many samples are read per call. start must open the line before analyze is
 * called, and analyze reads a full buffer each time. close and dispose release the line and do
 * nothing if it is not open.
 */
package fenlanix.util;

import edu.emory.mathcs.jtransforms.dct.FloatDCT_1D;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import owg.util.editor2d.entity.Disposable;

public class AudioLineSpectrumAnalyzer implements Disposable, Closeable {

    private final FloatDCT_1D dct;
    private final int bufferSize;
    private final float[][] buffer;
    private final byte[] byteBuffer;
    private TargetDataLine targetDataLine;
    public final int channels;
    public final float[][] levels;
    public final int[] ranges;
    private final AudioFormat audioFormat;

    public AudioLineSpectrumAnalyzer(int[] ranges, float sampleRate, int channels) {
        // The last band boundary fixes the window size, so it is both the per-call sample count
        // and the DCT length.
        this.bufferSize = ranges[ranges.length - 1];
        this.dct = new FloatDCT_1D(bufferSize);
        this.buffer = new float[channels][bufferSize];
        this.byteBuffer = new byte[bufferSize * 2 * channels]; // 2 bytes per short per channel
        this.ranges = ranges;
        this.channels = channels;
        this.levels = new float[channels][ranges.length];
        // Signed, big-endian 16-bit PCM, which matches the byte order that joinShort assumes.
        audioFormat = new AudioFormat(sampleRate, 16, channels, true, true);
    }

    public void start()
    {
        assert !isOpened;

        DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);

        // On an unsupported format the method only reports and returns, leaving isOpened false.
        if (!AudioSystem.isLineSupported(info)) {
            System.err.println("The audio system does not support " + info + " as a line.");
            return;
        }

        try {
            targetDataLine = getTargetDataLine(info);
            targetDataLine.open(audioFormat);

            // Set as soon as the line is open so that close knows to release it.
            isOpened = true;

            targetDataLine.start();
        } catch (LineUnavailableException ex) {
            System.err.println("A LineUnavailableException was thrown while getting the target data line:");
            ex.printStackTrace();
        }
    }

    public double analyze() {
        double mse = 0;
        targetDataLine.read(byteBuffer, 0, byteBuffer.length);
        for (int channel = 0; channel < channels; ++channel) {
            for (int i = 0; i < buffer[channel].length; ++i) {
                // Samples are interleaved by frame, with each channel's two bytes in turn; with 2
                // channels, channel 1 of frame 3 starts at byte 3*4+2 = 14. Dividing by 32768 maps
                // each sample to roughly -1..1.
                buffer[channel][i] = (float)joinShort(byteBuffer[i * 2 * channels + 2 * channel], byteBuffer[i * 2 * channels + 2 * channel + 1]) / 32768.0f;
                mse += buffer[channel][i] * buffer[channel][i];
            }
        }
        // Mean of the squared samples across all channels; its root is the returned overall level.
        mse /= (bufferSize * channels);
        for (int channel = 0; channel < channels; ++channel) {
            // Transforms in place, so from here on buffer holds scaled DCT coefficients instead of
            // samples.
            dct.forward(buffer[channel], true);
            Arrays.fill(levels[channel], 0);
            int last = 0;
            for (int band = 0; band < ranges.length; ++band) {
                for (int i = last; i < ranges[band]; ++i) {
                    levels[channel][band] += Math.pow(buffer[channel][i], 2);
                }
                // Mean power over the band's coefficients, followed by its root; the band width
                // ranges[band] - last must be positive, which makeFrequencyRanges ensures.
                levels[channel][band] /= (ranges[band] - last);
                levels[channel][band] = (float)Math.sqrt(levels[channel][band]);
                last = ranges[band];
            }
        }
        return Math.sqrt(mse);
    }

    public static int[] makeFrequencyRanges(int bufferSize, int bands) {
        final int[] ranges = new int[bands];
        int lastBand = 0;
        for (int i = 0; i < bands; ++i) {
            // Boundaries grow quadratically, so low bands get fewer coefficients; for example,
            // bufferSize 1024 with 4 bands gives 64, 256, 576 and 1024.
            ranges[i] = (int)(bufferSize * Math.pow((double)(i + 1) / bands, 2));
            // When rounding leaves a boundary at or below the previous one, it is raised by 1 so
            // every band is at least one coefficient wide.
            if (ranges[i] <= lastBand)
                ranges[i] = lastBand + 1;
            lastBand = ranges[i];
        }
        return ranges;
    }

    private boolean isOpened = false;
    @Override
    public void close() throws IOException {
        if (isOpened == false)
            return;

        targetDataLine.close();
        isOpened = false;
    }

    @Override
    public void dispose(boolean isGLThread) {
        try {
            close();
        } catch (IOException e) {
            System.err.println("An IOException occurred while closing the AudioLineSpectrumAnalyzer:");
            e.printStackTrace();
        }
    }

    private static short joinShort(byte msb, byte lsb) {
        // Masks each byte to stop sign extension before combining them; the cast to short restores
        // the sign of the 16-bit value.
        return (short) (((msb & 0xFF) << 8) | (lsb & 0xFF));
    }

    private static TargetDataLine getTargetDataLine(DataLine.Info info)  throws LineUnavailableException
    {
        return (TargetDataLine) AudioSystem.getLine(info);
    }

}
