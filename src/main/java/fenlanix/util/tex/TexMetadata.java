/*
 * Metadata for each subimage index of one texture; subimage falls back to defaultSubimage, which
 * TexMetadataRepository sets, while subimageOrNull has no fallback.
 */
package fenlanix.util.tex;

import java.util.HashMap;
import java.util.Map;

public class TexMetadata<S>
{
    public S subimageOrNull(int index)
    {
        return subimages.get(index);
    }

    public S subimage(int index)
    {
        return subimages.getOrDefault(index, defaultSubimage);
    }

    public S put(int index, S metadata)
    {
        return subimages.put(index, metadata);
    }

    private final Map<Integer, S> subimages = new HashMap<>();
    S defaultSubimage;
}
