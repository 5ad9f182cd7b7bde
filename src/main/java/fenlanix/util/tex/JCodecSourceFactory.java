/*
 * Supplies a new JCodec transcode Source on each call, or fails with IOException.
 */
package fenlanix.util.tex;

import java.io.IOException;

import org.jcodec.api.transcode.Source;

public interface JCodecSourceFactory
{
    Source makeSource() throws IOException;
}
