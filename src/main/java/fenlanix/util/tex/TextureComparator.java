/*
 * Orders textures first by implementation, with HandleTexture before MaterialTexture before
 * TexTexture and any other class last. Material textures are then ordered by diffuse color, and
 * all textures finally by GL handle.
 */
package fenlanix.util.tex;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public final class TextureComparator implements Comparator<Texture>
{
    public static final TextureComparator instance = new TextureComparator();

    @Override
    public int compare(Texture o1, Texture o2)
    {
        Class<? extends Texture> o1Class = o1.getClass();
        Class<? extends Texture> o2Class = o2.getClass();

        if (o1Class != o2Class)
        {
            // Unlisted classes all rank 99, so two different unlisted classes compare as equal
            // here.
            return Integer.compare(
                    textureOrder.getOrDefault(o1Class, 99),
                    textureOrder.getOrDefault(o2Class, 99)
            );
        }

        // Sorting by diffuse color places material textures with equal colors next to each other.
        if (o1Class == MaterialTexture.class)
        {
            final int compare = compareMaterialTextures((MaterialTexture) o1, (MaterialTexture) o2);
            if (compare != 0)
            {
                return compare;
            }
        }

        // Handles settle the remaining ties, e.g. two materials with the same color and handles 5
        // and 3 put handle 3 first.
        return Integer.compare(o1.getHandle(), o2.getHandle());
    }

    private static int compareMaterialTextures(MaterialTexture o1, MaterialTexture o2)
    {
        return ColorFComparator.instance.compare(o1 == null ? null : o1.getDiffuseColor(),
                o2 == null ? null : o2.getDiffuseColor());
    }

    private static Map<Class<?>, Integer> makeTextureOrder()
    {
        Map<Class<?>, Integer> textureOrder = new HashMap<>();
        textureOrder.put(HandleTexture.class, 0);
        textureOrder.put(MaterialTexture.class, 1);
        textureOrder.put(TexTexture.class, 2);
        return textureOrder;
    }

    private TextureComparator() { }

    private static final Map<Class<?>, Integer> textureOrder = makeTextureOrder();
}
