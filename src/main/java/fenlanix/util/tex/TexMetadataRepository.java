/*
 * Looks up TexMetadata by texture name, falling back to a default entry, and stamps the
 * repository's default subimage onto whatever it returns.
 */
package fenlanix.util.tex;

import java.util.HashMap;
import java.util.Map;

public class TexMetadataRepository<T extends TexMetadata<? super S>, S>
{
    public TexMetadataRepository(T defaultTex, S defaultSubimage)
    {
        this.defaultTex = defaultTex;
        this.defaultSubimage = defaultSubimage;
    }

    public T tex(String textureName)
    {
        T metadata = metadatas.getOrDefault(textureName, defaultTex);
        // The default is written at each lookup rather than at put, so subimage(...) on the result
        // falls back to this repository's default.
        metadata.defaultSubimage = defaultSubimage;
        return metadata;
    }

    public T texOrNull(String textureName)
    {
        T metadata = metadatas.get(textureName);
        if (metadata == null) return null;

        metadata.defaultSubimage = defaultSubimage;
        return metadata;
    }

    public T put(String textureName, T metadata)
    {
        return metadatas.put(textureName, metadata);
    }

    private final Map<String, T> metadatas = new HashMap<>();
    private final T defaultTex;
    private final S defaultSubimage;
}
