package fenlanix;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * Keeps the latest output written to System.err, so a crash report can include the errors that
 * led up to the crash. Everything still reaches the original stream.
 */
public final class CaptureErrStream {
    /**
     * Only the newest bytes are kept; older ones are dropped.
     */
    static final int CAPACITY = 64 * 1024;

    /**
     * Ring buffer: start is the index of the oldest byte, and length, from 0 to CAPACITY, counts
     * the bytes held.
     */
    private static final byte[] buffer = new byte[CAPACITY];
    private static int start = 0;
    private static int length = 0;
    private static boolean isSetUp = false;

    /**
     * Replaces System.err with a stream that writes both to the old System.err and to the capture.
     * A second call does nothing.
     */
    public static synchronized void setup() {
        // Without this guard a second call would wrap the tee in another tee, and every byte would
        // be captured twice.
        if (isSetUp)
            return;
        isSetUp = true;

        final PrintStream original = System.err;
        final OutputStream tee = new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                capture(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                capture(b, off, len);
            }

            @Override
            public void flush() throws IOException {
                original.flush();
            }
        };
        // Autoflush on, so each println reaches the original stream at once.
        System.setErr(new PrintStream(tee, true));
    }

    /**
     * The captured text, oldest first; empty if setup was never called.
     */
    public static synchronized String getCapturedText() {
        final byte[] out = new byte[length];
        // Indexes wrap around the buffer. For example, start 65000 and i 1000 read index 66000 %
        // 65536 = 464.
        for (int i = 0; i < length; i++)
            out[i] = buffer[(start + i) % CAPACITY];
        // System.err encodes with the default charset, so the same one decodes.
        return new String(out, Charset.defaultCharset());
    }

    /**
     * Locked on the class, as getCapturedText is, so a report never reads a write half done.
     */
    private static synchronized void capture(byte[] b, int off, int len) {
        // Only the tail of a write larger than the buffer can be kept.
        if (len > CAPACITY) {
            // For example, a write of 70000 bytes skips its first 4464 and keeps the last 65536.
            off += len - CAPACITY;
            len = CAPACITY;
        }
        for (int i = 0; i < len; i++) {
            buffer[(start + length) % CAPACITY] = b[off + i];
            // Once the buffer is full, each new byte overwrites the oldest, and start moves past
            // it. The oldest character can then be cut apart and decode as a replacement
            // character.
            if (length < CAPACITY)
                length++;
            else
                start = (start + 1) % CAPACITY;
        }
    }

    private CaptureErrStream() {
    }
}
