package owg.util.opengl;

import java.io.File;

/**
 * One material of a Wavefront .mtl file. Materials are shared by every model that names the same
 * file, so changing one changes them all.
 */
public class Material
{
	/**
	 * Extra setup around drawing the faces of a material, such as shader uniforms or a texture of
	 * its own. enable runs after the material's color and texture are set.
	 */
	public interface MtlSetup
	{
		public void enable(EGL<?> glUtil, Material mtl);

		public void disable(EGL<?> glUtil, Material mtl);
	}

	public final File file;
	public final String name;
	public float shininess;
	public ColorF ambientColor;
	public ColorF diffuseColor;
	public ColorF specularColor;
	public float alpha;
	public Tex diffuseTex;
	public int diffuseTexSubImage = 0;
	/**
	 * When true, a diffuse texture is drawn in white instead of being tinted by the diffuse color.
	 */
	public boolean textureOverride;
	public MtlSetup mtlSetup = null;

	public Material(File file, String name, float shininess, ColorF ambientColor, ColorF diffuseColor, ColorF specularColor, float alpha, Tex diffuseTex)
	{
		this.file = file;
		this.name = name;
		this.shininess = shininess;
		this.ambientColor = ambientColor;
		this.diffuseColor = diffuseColor;
		this.specularColor = specularColor;
		this.alpha = alpha;
		this.diffuseTex = diffuseTex;
		// A textured material is drawn white by default; clear textureOverride to tint it with the
		// diffuse color.
		this.textureOverride = diffuseTex != null;
	}

	/**
	 * Sets the draw color and texture of this material, then runs its own setup, or else the
	 * fallback setup.
	 */
	public void enable(EGL<?> egl, MtlSetup fallback)
	{
		// The material's alpha multiplies the color's alpha: diffuse alpha 1 with alpha 0.5 draws
		// at 0.5.
		ColorF c = (textureOverride && diffuseTex != null) ? ColorF.WHITE : diffuseColor;
		egl.setColor(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() * alpha);
		if(diffuseTex != null)
			egl.enableTexture2D(diffuseTex, diffuseTexSubImage);
		else
			egl.disableTexture();
		// Only one setup runs: the material's own, or else the fallback.
		MtlSetup setup = mtlSetup != null ? mtlSetup : fallback;
		if(setup != null)
			setup.enable(egl, this);
	}

	public void disable(EGL<?> egl, MtlSetup fallback)
	{
		// Picks the same setup as enable as long as mtlSetup is not changed between the two calls.
		MtlSetup setup = mtlSetup != null ? mtlSetup : fallback;
		if(setup != null)
			setup.disable(egl, this);
		// The draw color is not restored here; the caller restores it.
		if(diffuseTex != null)
			egl.disableTexture();
	}

	@Override
	public String toString()
	{
		return "Material " + name + (file == null ? "" : " (" + file.getName() + ")");
	}
}
