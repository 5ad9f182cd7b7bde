package fenlanix;

import bogus.core.BogusCore;

import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL3;
import owg.util.opengl.ShaderProgram;

import world.Global;

/**
 * Loads the lighting shaders of res/shaders and sets their light and material uniforms, in the
 * manner of the fixed function glLight: positions and directions are taken through the modelview
 * matrix in effect when a light is set, so lights are set again after the view changes.
 * <p>
 * Uniforms: int numLights; vec4 lightPosition[MAX_LIGHTS] (eye space, w 0 for a directional
 * light); vec4 lightColor[]; vec3 lightAttenuation[] (constant, linear, quadratic); vec3
 * lightSpotDirection[] (eye space); float lightSpotCutoff[] (cosine, -1 for no cone); float
 * lightSpotExponent[]; float lightAmbient[]; float shininess; vec3 specularColor; vec3
 * emissionColor.
 */
public class GoodLightingUtil
{
	/**
	 * With vertexShader, fileName is a vertex shader drawn with the default fragment shader;
	 * otherwise a fragment shader drawn with the default vertex shader. MAX_LIGHTS is defined as
	 * maxLights.
	 */
	public static ShaderProgram load(String fileName, int maxLights, boolean vertexShader)
	{
		// For example, maxLights 8 gives "MAX_LIGHTS 8". Only the loaded file gets the define; the
		// default shader paired with it gets none.
		String[] defines = new String[] {"MAX_LIGHTS " + maxLights};
		if(vertexShader)
			return Fenlanix.loadProgram(Global.fileRelative("res/shaders/" + fileName), defines, null, null, false);
		else
			return Fenlanix.loadProgram(null, null, Global.fileRelative("res/shaders/" + fileName), defines, false);
	}

	/**
	 * Runs r with the program current, and puts the previous program back.
	 */
	private static void with(ShaderProgram program, Runnable r)
	{
		// The uniform calls run with program current. The previous program is saved, so a caller
		// that has another program current keeps it.
		EGL3 egl = program.egl;
		ShaderProgram previous = egl.getCurrentProgram();
		if(previous != program)
			egl.useProgram(program);
		r.run();
		if(previous != program)
			egl.useProgram(previous);
	}

	/**
	 * Reads m as row * 4 + column, so the translation sits in m[3], m[7] and m[11] and applies
	 * only as much as w. With a translation of (0, 0, -5), the point (1, 2, 3, 1) becomes (1, 2,
	 * -2, 1), while the direction (1, 2, 3, 0) is unchanged.
	 */
	private static float[] eye(ShaderProgram program, V3D v, float w)
	{
		float[] p = new float[] {(float)v.x(), (float)v.y(), (float)v.z(), w};
		float[] m = program.egl.modelviewMatrix().getArray();
		float[] r = new float[4];
		for(int row = 0; row < 4; row++)
			r[row] = m[row * 4] * p[0] + m[row * 4 + 1] * p[1] + m[row * 4 + 2] * p[2] + m[row * 4 + 3] * p[3];
		return r;
	}

	public static void setNumLights(ShaderProgram program, int numLights)
	{
		with(program, () -> program.enableUniform1i("numLights", numLights));
	}

	private static void setLight(ShaderProgram program, int i, float[] position, ColorF color, float constant, float linear, float quadratic,
			float[] spotDirection, float spotCutoff, float spotExponent, float ambient)
	{
		with(program, () -> {
			program.enableUniform4fv("lightPosition[" + i + "]", position, 0);
			program.enableUniform4fv("lightColor[" + i + "]", color.getFloat(), 0);
			program.enableUniform3fv("lightAttenuation[" + i + "]", new float[] {constant, linear, quadratic}, 0);
			program.enableUniform3fv("lightSpotDirection[" + i + "]", spotDirection, 0);
			program.enableUniform1f("lightSpotCutoff[" + i + "]", spotCutoff);
			program.enableUniform1f("lightSpotExponent[" + i + "]", spotExponent);
			program.enableUniform1f("lightAmbient[" + i + "]", ambient);
		});
	}

	/**
	 * A light from far away shining along direction.
	 */
	public static void setDirectionalLight(ShaderProgram program, int i, V3D direction, ColorF color, float ambient)
	{
		// The position of a directional light points towards the light.
		float[] d = eye(program, direction, 0);
		// For example, with an identity view, light shining down along (0, -1, 0) gets the
		// position (0, 1, 0, 0).
		float[] position = new float[] {-d[0], -d[1], -d[2], 0};
		// Attenuation 1, 0, 0 means no falloff. A cutoff of -1 means no cone, so the spot
		// direction is not used.
		setLight(program, i, position, color, 1, 0, 0, new float[] {0, 0, -1}, -1, 0, ambient);
	}

	public static void setPositionalLight(ShaderProgram program, int i, V3D position, float constantAttenuation, float linearAttenuation,
			float quadraticAttenuation, ColorF color, float ambient)
	{
		// w 1, so the position follows the view translation.
		setLight(program, i, eye(program, position, 1), color, constantAttenuation, linearAttenuation, quadraticAttenuation,
				new float[] {0, 0, -1}, -1, 0, ambient);
	}

	/**
	 * A spot light at position shining along direction, lit within coneAngle radians of it. The
	 * light fades towards the edge of the cone with the exponent coneBorder.
	 */
	public static void setConeLight(ShaderProgram program, int i, V3D position, float constantAttenuation, float linearAttenuation,
			float quadraticAttenuation, V3D direction, float coneAngle, float coneBorder, ColorF color, float ambient)
	{
		// w 0, so the view translation does not move the direction. The cutoff is stored as a
		// cosine: a coneAngle of 0.5236 (30 degrees) gives about 0.866.
		float[] d = eye(program, direction, 0);
		setLight(program, i, eye(program, position, 1), color, constantAttenuation, linearAttenuation, quadraticAttenuation,
				new float[] {d[0], d[1], d[2]}, (float)Math.cos(coneAngle), coneBorder, ambient);
	}

	/**
	 * The highlight of the surfaces drawn next: its sharpness, its color, and the light the
	 * surfaces give off themselves. The colors are RGB or RGBA.
	 */
	public static void setMaterial_Good(ShaderProgram program, float shininess, float[] specularColor, float[] emissionColor)
	{
		with(program, () -> {
			program.enableUniform1f("shininess", shininess);
			// Only the first three values fill each vec3, so an alpha at index 3 is left out.
			program.enableUniform3fv("specularColor", specularColor, 0);
			program.enableUniform3fv("emissionColor", emissionColor, 0);
		});
	}

	private GoodLightingUtil()
	{}
}
