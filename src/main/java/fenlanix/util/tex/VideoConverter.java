package fenlanix.util.tex;

import fenlanix.functional.Either;
import fenlanix.util.TimeSpan;

import java.io.IOException;

/**
 * Produces decoded frames; call start() before next() or terminate(), and terminate() before
 * starting again.
 */
public interface VideoConverter
{
    void setLooping(boolean looping);

    void start() throws IOException;

    /**
     *
     * @param pollTimeout Timespan that next() will wait for the next frame data to be ready before giving up, or null to wait indefinitely
     */
    Either<byte[], NoFrameDataReason> next(TimeSpan pollTimeout) throws InterruptedException;

    void terminate();
}
