#version 330 core
// Draws texture unit 0 and tints it by the color only where the mask on texture unit 1 is set
// (mask alpha times its red), so one sheet takes a different color per creature.

uniform sampler2D sampler0;
uniform sampler2D sampler1;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	vec4 c = texture(sampler0, st);
	vec4 m = texture(sampler1, st);
	float k = m.a * m.r;
	c.rgb = mix(c.rgb, c.rgb * color.rgb, k);
	fragColor = c * color.a;
}
