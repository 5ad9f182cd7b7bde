/*
 * Texture plus, for each index, the corners of that index's region.
 */
package mini.track.graphics;

import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.V2F;
import owg.util.opengl.Tex;

public interface TexAtlas<TIndex> extends Disposable
{
    Tex getTex();

    V2F getTopLeft(final TIndex index);

    V2F getBottomRight(final TIndex index);
}
