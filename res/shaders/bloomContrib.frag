#version 330 core
// The bloom contribution of a rendered scene: a blur of its bright parts, scaled by bloomAlpha.
// texAspect is the scene's width / height, so the blur is round; maximum is the largest texture
// coordinate inside the used area, which no sample may pass.

uniform sampler2D sampler0;
uniform float texAspect;
uniform float bloomAlpha;
uniform vec2 maximum;

in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	vec2 radius = vec2(0.01 / texAspect, 0.01) * maximum;
	vec3 sum = vec3(0.0);
	for(int i = -2; i <= 2; i++)
		for(int j = -2; j <= 2; j++)
		{
			vec3 s = texture(sampler0, clamp(st + vec2(i, j) * radius, vec2(0.0), maximum)).rgb;
			// Only what is brighter than half contributes.
			sum += max(s - 0.5, 0.0) * 2.0;
		}
	fragColor = vec4(sum / 25.0 * bloomAlpha, 1.0);
}
