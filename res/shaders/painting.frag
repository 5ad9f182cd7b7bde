#version 330 core
// A painting's canvas: layer texcoord0.z of the texture array on unit 0, varnished by the oil
// texture on unit 2, whose sheen shifts with the view direction eyeDir, times the color.

uniform sampler2DArray sampler0;
uniform sampler2D sampler2;
uniform vec3 eyeDir;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	vec4 c = texture(sampler0, vec3(st, texcoord0.z));
	vec2 shift = length(eyeDir) > 0.0 ? normalize(eyeDir).xy * 0.05 : vec2(0.0);
	vec4 oil = texture(sampler2, st + shift);
	fragColor = vec4(c.rgb * mix(vec3(1.0), oil.rgb, oil.a), 1.0) * color;
}
