#version 330 core
// Adds two textures: unit 0 at the first texture coordinates, unit 1 at the second (untransformed,
// so a texture repeating there can tile one copy per unit), times the color.

uniform sampler2D sampler0;
uniform sampler2D sampler1;

in vec4 color;
in vec4 texcoord0;
in vec4 texcoord1;

out vec4 fragColor;

void main()
{
	vec4 a = texture(sampler0, texcoord0.st / texcoord0.q);
	vec4 b = texture(sampler1, texcoord1.st / texcoord1.q);
	fragColor = (a + b) * color;
}
