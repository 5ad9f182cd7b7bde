#version 330 core
// Draws texture unit 0 (a bloom layer over the letterbox) times the color only where the scene
// depth on texture unit 1 is at least baseline; the depth texture is read at sampler1topLeft plus
// the layer coordinates times sampler1mult, its letterbox part.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform vec2 sampler1mult;
uniform vec2 sampler1topLeft;
uniform float baseline;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	float depth = texture(sampler1, sampler1topLeft + st * sampler1mult).r;
	fragColor = texture(sampler0, st) * color * step(baseline, depth);
}
