#version 330 core
// The default fragment stage lit per fragment by up to MAX_LIGHTS lights, in the manner of the
// fixed function pipeline; the uniforms are the ones fenlanix.GoodLightingUtil sets (eye space
// positions, w 0 for a directional light; spot cutoff -1 for no cone). The same model as
// gouraudLighting.vert, evaluated for each fragment.

uniform sampler2D sampler0;

uniform int numLights;
uniform vec4 lightPosition[MAX_LIGHTS];
uniform vec4 lightColor[MAX_LIGHTS];
uniform vec3 lightAttenuation[MAX_LIGHTS];
uniform vec3 lightSpotDirection[MAX_LIGHTS];
uniform float lightSpotCutoff[MAX_LIGHTS];
uniform float lightSpotExponent[MAX_LIGHTS];
uniform float lightAmbient[MAX_LIGHTS];
uniform float shininess;
uniform vec3 specularColor;
uniform vec3 emissionColor;

in vec4 color;
in vec4 texcoord0;
in vec3 normal;
in vec4 eyePosition;

out vec4 fragColor;

void main()
{
	vec4 base = texture(sampler0, texcoord0.st / texcoord0.q) * color;

	vec3 n = normalize(normal);
	vec3 toEye = normalize(-eyePosition.xyz);
	vec3 diffuse = vec3(0.0);
	vec3 specular = vec3(0.0);
	for(int i = 0; i < numLights && i < MAX_LIGHTS; i++)
	{
		vec3 toLight;
		float attenuation = 1.0;
		if(lightPosition[i].w == 0.0)
			toLight = normalize(lightPosition[i].xyz);
		else
		{
			vec3 d = lightPosition[i].xyz / lightPosition[i].w - eyePosition.xyz;
			float dist = length(d);
			toLight = d / dist;
			attenuation = 1.0 / (lightAttenuation[i].x + lightAttenuation[i].y * dist + lightAttenuation[i].z * dist * dist);
			if(lightSpotCutoff[i] > -1.0)
			{
				float spot = dot(-toLight, normalize(lightSpotDirection[i]));
				attenuation *= spot < lightSpotCutoff[i] ? 0.0 : pow(max(spot, 0.0), lightSpotExponent[i]);
			}
		}
		float lambert = max(dot(n, toLight), 0.0);
		vec3 c = lightColor[i].rgb * attenuation;
		diffuse += c * (lightAmbient[i] + (1.0 - lightAmbient[i]) * lambert);
		if(lambert > 0.0)
			specular += c * specularColor * pow(max(dot(reflect(-toLight, n), toEye), 0.0), shininess);
	}
	// The color is premultiplied, so the added light is weighted by alpha.
	fragColor = vec4(base.rgb * diffuse + (specular + emissionColor) * base.a, base.a);
}
