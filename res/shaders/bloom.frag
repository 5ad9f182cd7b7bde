#version 330 core
// A soft blur of a rendered scene, brightened by bloomAlpha, to be laid over the scene. texAspect
// is the scene's width / height, so the blur is round; xMax and yMax bound the used area of the
// texture and xUnit and yUnit are one texel, so no sample reads past the last used texel.

uniform sampler2D sampler0;
uniform float texAspect;
uniform float bloomAlpha;
uniform float xMax;
uniform float yMax;
uniform float xUnit;
uniform float yUnit;

in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	vec2 maximum = vec2(xMax - 0.5 * xUnit, yMax - 0.5 * yUnit);
	vec2 radius = vec2(0.01 / texAspect, 0.01) * vec2(xMax, yMax);
	vec3 sum = vec3(0.0);
	for(int i = -2; i <= 2; i++)
		for(int j = -2; j <= 2; j++)
			sum += texture(sampler0, clamp(st + vec2(i, j) * radius, vec2(0.0), maximum)).rgb;
	fragColor = vec4(sum / 25.0 * (1.0 + bloomAlpha), 1.0);
}
