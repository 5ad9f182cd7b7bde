/*
 * The four possible outcomes of asking for the next frame: already stopped, timeout, success or
 * error.
 */
package fenlanix.util.tex;

public enum NextFrameResult
{
    ALREADY_STOPPED,
    TIMEOUT,
    SUCCESS,
    ERROR,
}
