/*
 * Wraps a Material as a drawable texture. The GL handle of its diffuse subimage is resolved once
 * at creation, and binding also replaces the current EGL color with the material's diffuse color.
 * bind2d records the color it replaced and unbind2d restores it, so calls must come in bind/unbind
 * pairs on the same instance; a second bind before unbind overwrites the saved color.
 */
package fenlanix.util.tex;

import com.jogamp.opengl.GL;

import java.util.Objects;

import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.Material;

public class MaterialTexture implements Texture
{
    static Texture create(EGL<? extends GL> egl, Material material)
    {
        final int handle = getMaterialTextureHandle(egl, material);
        return new MaterialTexture(handle, material);
    }

    @Override
    public void bind2d(EGL<? extends GL> egl, int slot)
    {
        final ColorF currentColor = egl.getColor();

        // Only a differing color is saved; a null pushedColor tells unbind2d there is nothing to
        // restore.
        if (!Objects.equals(currentColor, material.diffuseColor))
        {
            pushedColor = currentColor;
            egl.setColor(material.diffuseColor);
        }
        else
        {
            pushedColor = null;
        }

        egl.enableTexture2D(slot, material.diffuseTex, material.diffuseTexSubImage);
    }

    @Override
    public void unbind2d(EGL<? extends GL> egl, int slot)
    {
        egl.disableTexture(slot);

        if (pushedColor != null)
        {
            egl.setColor(pushedColor);
        }
    }

    public ColorF getDiffuseColor()
    {
        if (material == null) return null;
        return material.diffuseColor;
    }

    @Override
    public int getHandle()
    {
        return handle;
    }

    @Override
    public String toString()
    {
        return "MaterialTexture{" +
                "handle=" + handle +
                ", material=" + material.name +
                '}';
    }

    private static int getMaterialTextureHandle(EGL<? extends GL> egl, Material material)
    {
        // Handle -1 marks a material with no usable diffuse texture: either none is set, or the
        // subimage index is out of range, such as index 3 for a length of 3.
        if (material.diffuseTex == null) return -1;

        if (material.diffuseTexSubImage >= material.diffuseTex.length)
        {
            System.err.println("Material with name \"" + material.name + "\" has diffuseTexSubimage of " +
                    "(" + material.diffuseTexSubImage + ") " +
                    "which is not less than diffuseTex.length of " +
                    "(" + material.diffuseTex.length + "). " +
                    "Using -1 as texture handle.");
            return -1;
        }

        return material.diffuseTex.tex(egl, material.diffuseTexSubImage);
    }

    private MaterialTexture(int handle, Material material)
    {
        this.handle = handle;
        this.material = material;
    }

    private final int handle;
    public final Material material;

    private ColorF pushedColor;
}
