#version 330 core
// Texture unit 0 times the color, shown through the mask on texture unit 1: a pixel is opaque
// where the mask alpha exceeds 1 - floor, with a noisy edge band of width range drawn from the
// noise on texture unit 2 (shifted by seed).

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform sampler2D sampler2;
uniform vec2 seed;
uniform float floor;
uniform float range;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	vec4 c = texture(sampler0, st) * color;
	float mask = texture(sampler1, st).a;
	float n = texture(sampler2, st + seed).r;
	float threshold = 1.0 - floor + (n - 0.5) * range;
	c.a *= clamp((mask - threshold) / max(range, 0.0001) + 0.5, 0.0, 1.0);
	fragColor = c;
}
