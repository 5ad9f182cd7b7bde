/*
 * A Drawing backed by a sprite texture and a set of tags. Its size comes from the texture, and the
 * preview and default scales are derived once from the longer side. Its worth comes from how its
 * tags overlap the job's good and bad tags. copy returns the same instance, and it adds no extra
 * property widgets.
 */
package mini.ads;

import fenlanix.deprecated.Sprite;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import owg.util.opengl.ColorF;

public class SpriteDrawing
implements Drawing
{
    private final float previewScale;
    private final float defaultScale;
    private final String name;
    private final Sprite sprite;
    /**
     * Keeps tags in the order given and drops duplicates.
     */
    private final LinkedHashSet<Tag> tags;

    public SpriteDrawing(String name, String s, Tag... tags)
    {
        this(name, new Sprite(s), tags);
    }

    public SpriteDrawing(String name, Sprite s, Tag... tags)
    {
        this.name = name;
        this.sprite = s;
        this.tags = new LinkedHashSet<Tag>(Arrays.asList(tags));

        // The longer side of the texture sets both scales below.
        double big = getWidth() > getHeight() ? getWidth() : getHeight();

        // The preview fits the longer side to 32 pixels, and the default shrinks it to 256 pixels
        // but never enlarges it. Example: 512x128 gives preview 0.0625 and default 0.5, while
        // 100x50 gives default 1.
        this.previewScale = ((float) (32.0D / big));
        this.defaultScale = ((float) Math.min(1.0D, 256.0D / big));
    }

    public double getWidth()
    {
        return this.sprite.texture.width;
    }

    public double getHeight()
    {
        return this.sprite.texture.height;
    }

    public void render(double x, double y, float xscale, float yscale, float angle, ColorF color)
    {
        this.sprite.render(0.0D, x, y, xscale, yscale, angle, color);
    }

    public Tag[] getTags()
    {
        return (Tag[]) this.tags.toArray(new Tag[0]);
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * Every placement shares this single instance; all its fields are final.
     */
    public Drawing copy()
    {
        return this;
    }

    public boolean hasTag(Tag t)
    {
        return this.tags.contains(t);
    }

    /**
     * Adds 1.95 per good job tag it carries, subtracts 1 per bad one, adds 1 for JOB_SPECIFIC,
     * then rounds up. Example: two good and one bad give 3.9 - 1 = 2.9, which becomes 3. A tag
     * listed twice in the job counts twice.
     */
    public int getWorth(Job j)
    {
        float val = 0.0F;
        for (Tag g : j.good)
        {
            if (this.tags.contains(g))
                val += 1.95F;
        }
        for (Tag b : j.bad)
        {
            if (this.tags.contains(b))
                val -= 1.0F;
        }
        if (this.tags.contains(Tag.JOB_SPECIFIC))
            val += 1.0F;
        return (int) Math.ceil(val);
    }

    public int addProperties(List<Property> list, PlacedDrawing target, int y)
    {
        return y;
    }

    public void preview(double x, double y, float scale)
    {
        scale = (float) (scale * this.previewScale);
        render(x, y, scale, scale, 0.0F, ColorF.WHITE);
    }

    public float getDefaultScale()
    {
        return this.defaultScale;
    }
}
