package mini.tetris;

import audio.Clip;

import edu.emory.mathcs.jtransforms.dct.FloatDCT_1D;

import java.util.Arrays;

/**
 * Band levels of a 16-bit clip around a point in time: a window of bufferSize frames ending at
 * that time, mixed to mono, goes through a DCT and each band of levels gets the RMS of its bins.
 * Band edges are spaced quadratically, so the low bands are narrow.
 */
public class SpectrumAnalyzer {
	private final byte[] data;
	private final int channels;
	private final int frameRate;
	private final int bufferSize;
	private final float[] buffer;
	private final float[] levels;
	private final int[] ranges;
	private final FloatDCT_1D dct;

	public SpectrumAnalyzer(Clip clip, int bufferSize, float[] levels) {
		// Checked only when assertions are on; the data is always read as 16-bit samples.
		assert clip.getBitsPerSample() == 16;
		this.data = clip.getData();
		this.channels = clip.getChannels();
		this.frameRate = clip.getFrameRate();
		this.bufferSize = bufferSize;
		this.buffer = new float[bufferSize];
		this.levels = levels;
		this.ranges = new int[levels.length];
		int last = 0;
		for (int i = 0; i < levels.length; ++i) {
			// Quadratic edges: with 2048 frames and 32 bands, band 0 ends at bin 2, band 1 at bin
			// 8 and the last at 2048.
			ranges[i] = (int) (bufferSize * Math.pow((double) (i + 1) / levels.length, 2));
			// Every band gets at least one bin even where rounding would collapse it; this can
			// push edges past bufferSize, which analyze clamps.
			if (ranges[i] <= last)
				ranges[i] = last + 1;
			last = ranges[i];
		}
		this.dct = new FloatDCT_1D(bufferSize);
	}

	/**
	 * Fills the levels array for the window ending at the given time in microseconds and returns
	 * the RMS of the window. Frames outside the clip read as silence.
	 */
	public double analyze(long time) {
		int frameBytes = 2 * channels;
		// At 44100 frames per second, a time of 1,000,000 microseconds gives frame 44100.
		long endFrame = time * frameRate / 1000000L;
		long startFrame = endFrame - bufferSize;
		double mse = 0;
		for (int i = 0; i < bufferSize; ++i) {
			long pos = (startFrame + i) * frameBytes;
			float s = 0;
			// Frames before the clip starts or past its end stay silent.
			if (pos >= 0 && pos + frameBytes <= data.length) {
				for (int c = 0; c < channels; ++c) {
					int p = (int) pos + 2 * c;
					// Little-endian: the low byte comes first.
					s += joinShort(data[p + 1], data[p]) / 32768f;
				}
				s /= channels;
			}
			buffer[i] = s;
			mse += s * s;
		}
		mse /= bufferSize;

		// Transforms the buffer in place, which is why the RMS is summed beforehand.
		dct.forward(buffer, true);
		Arrays.fill(levels, 0);
		int last = 0;
		for (int band = 0; band < levels.length; ++band) {
			// Clamped because the edges forced upward can exceed the buffer.
			int end = Math.min(ranges[band], bufferSize);
			double sum = 0;
			for (int i = last; i < end; ++i)
				sum += buffer[i] * buffer[i];
			// A band left with no bins reads 0.
			levels[band] = end > last ? (float) Math.sqrt(sum / (end - last)) : 0;
			last = end;
		}
		return Math.sqrt(mse);
	}

	public static short joinShort(byte msb, byte lsb) {
		// Masking stops the signed low byte from extending its sign over the high byte.
		return (short) (((msb & 0xFF) << 8) | (lsb & 0xFF));
	}
}
