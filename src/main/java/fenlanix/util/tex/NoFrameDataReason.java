/*
 * Why ScrumVideoConverter.next returned no pixels: stop seen earlier, stop marker just read, or
 * poll timeout.
 */
package fenlanix.util.tex;

public enum NoFrameDataReason
{
    ALREADY_STOPPED,
    JUST_READ_STOP_SIGNAL,
    TIMEOUT,
}
