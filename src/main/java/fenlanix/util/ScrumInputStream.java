/*
 * Splits a stream in the ScrumFileSerializer layout back into byte segments. hasNextSegment reads
 * and caches the next four-byte length header. nextSegment consumes that cached length and reads
 * exactly that many bytes, so the reader looks at most one header ahead.
 */
package fenlanix.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and splits out a data stream of underlying content
 */
public class ScrumInputStream implements Closeable {

    public ScrumInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public boolean hasNextSegment()
    {
        // A cached length means the header was already consumed, so repeated calls read nothing
        // more.
        if (nextSegmentLength != null)
        {
            return true;
        }

        int bytesRead = demand(inputStream, intBuffer, intBuffer.length);

        // demand returns -1 at end of stream, so a missing or partial header ends iteration.
        if (bytesRead < intBuffer.length)
        {
            return false;
        }

        nextSegmentLength = toInt(intBuffer);
        return true;
    }

    public byte[] nextSegment()
    {
        if (!hasNextSegment())
        {
            return null;
        }

        final byte[] segment = new byte[nextSegmentLength];
        demand(inputStream, segment, nextSegmentLength);
        this.nextSegmentLength = null;

        return segment;
    }

    private final InputStream inputStream;
    private Integer nextSegmentLength;
    private final byte[] intBuffer = new byte[4];

    private static int demand(final InputStream inputStream, final byte [] bytes, final int len)
    {
        try {
            int off = 0;

            int remainingLen = len;
            // read may return fewer bytes than requested, so the loop continues until len bytes
            // have arrived or the stream ends.
            while (0 < remainingLen) {
                int readBytes = inputStream.read(bytes, off, remainingLen);
                if (readBytes == -1)
                {
                    return -1;
                }
                remainingLen -= readBytes;
                off += readBytes;
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

        return len;
    }

    private static int toInt( byte[] bytes )
    {
        // Masking each byte with 0xFF stops sign extension; bytes 0, 0, 1, 44 give 300.
        return ((bytes[0] & 0xFF) << 24) |
                ((bytes[1] & 0xFF) << 16) |
                ((bytes[2] & 0xFF) << 8) |
                (bytes[3] & 0xFF);
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null)
        {
            inputStream.close();
        }
    }
}
