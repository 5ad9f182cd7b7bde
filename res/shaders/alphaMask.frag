#version 330 core
// Texture unit 0 gives the color, texture unit 1 a grey mask whose brightness becomes the alpha,
// both times the current color.

uniform sampler2D sampler0;
uniform sampler2D sampler1;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	vec4 c = texture(sampler0, st);
	float a = texture(sampler1, st).r;
	fragColor = vec4(c.rgb, c.a * a) * color;
}
