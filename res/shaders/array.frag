#version 330 core
// Layer texcoord0.z of the texture array on unit 0 (the gallery's paintings) times the color.

uniform sampler2DArray sampler0;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	fragColor = texture(sampler0, vec3(texcoord0.st / texcoord0.q, texcoord0.z)) * color;
}
