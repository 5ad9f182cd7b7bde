#version 330 core
// gouraudLighting.vert with each vertex shaken by up to strength in a random direction drawn
// from its position and seed (a new seed each frame makes the shape shudder).
// The default vertex stage lit per vertex by up to MAX_LIGHTS lights, in the manner of the fixed
// function pipeline; the uniforms are the ones fenlanix.GoodLightingUtil sets (eye space
// positions, w 0 for a directional light; spot cutoff -1 for no cone).

uniform mat4 projection_matrix;
uniform mat4 modelview_matrix;
uniform mat4 texture_matrix;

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
uniform vec3 seed;
uniform float strength;

in vec4 vertex_position;
in vec3 vertex_normal;
in vec4 vertex_color;
in vec4 vertex_texcoord0;
in vec4 vertex_texcoord1;

out vec4 color;
out vec4 texcoord0;
out vec4 texcoord1;
out vec3 normal;
out vec4 eyePosition;

void main()
{
	vec3 h = fract(sin(vec3(dot(vertex_position.xyz + seed, vec3(12.9898, 78.233, 37.719)), dot(vertex_position.xyz + seed, vec3(39.346, 11.135, 83.155)), dot(vertex_position.xyz + seed, vec3(73.156, 52.235, 9.151)))) * 43758.5453);
	eyePosition = modelview_matrix * vec4(vertex_position.xyz + (h * 2.0 - 1.0) * strength, vertex_position.w);
	gl_Position = projection_matrix * eyePosition;
	normal = mat3(modelview_matrix) * vertex_normal;
	texcoord0 = texture_matrix * vertex_texcoord0;
	texcoord1 = vertex_texcoord1;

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
	color = vec4(vertex_color.rgb * diffuse + specular * vertex_color.a + emissionColor * vertex_color.a, vertex_color.a);
}
