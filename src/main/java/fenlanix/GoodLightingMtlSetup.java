package fenlanix;

import owg.util.opengl.EGL;
import owg.util.opengl.Material;
import owg.util.opengl.ShaderProgram;

/**
 * Sets the lighting shader's material uniforms from each material drawn, taking the values a
 * material lacks from the default material.
 */
public class GoodLightingMtlSetup implements Material.MtlSetup
{
	public final ShaderProgram shader;
	public final Material defaultMaterial;

	public GoodLightingMtlSetup(ShaderProgram shader, Material defaultMaterial)
	{
		this.shader = shader;
		this.defaultMaterial = defaultMaterial;
	}

	@Override
	public void enable(EGL<?> glUtil, Material mtl)
	{
		// A shininess of 0 or below counts as unset. A null specularColor takes the default
		// material's colour.
		float shininess = mtl.shininess > 0 ? mtl.shininess : defaultMaterial.shininess;
		Material specular = mtl.specularColor != null ? mtl : defaultMaterial;
		// Emission is always black here. defaultMaterial.specularColor must not be null, or enable
		// and disable throw.
		GoodLightingUtil.setMaterial_Good(shader, shininess, specular.specularColor.getFloat(), new float[] {0, 0, 0});
	}

	@Override
	public void disable(EGL<?> glUtil, Material mtl)
	{
		// After each material the uniforms hold the default material's values again.
		GoodLightingUtil.setMaterial_Good(shader, defaultMaterial.shininess, defaultMaterial.specularColor.getFloat(), new float[] {0, 0, 0});
	}
}
