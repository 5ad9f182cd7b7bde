#version 330 core
// The highlight over the whole screen: the glow target on unit 1 (red) gives the strength, the
// repeating selection pattern on unit 0, scaled by scale and moved by translate, the color.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform vec2 translate;
uniform vec2 scale;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	float glow = clamp(texture(sampler1, st).r, 0.0, 1.0);
	fragColor = texture(sampler0, st * scale + translate) * glow * color;
}
