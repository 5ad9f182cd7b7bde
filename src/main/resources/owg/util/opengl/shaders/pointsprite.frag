#version 330 core
// Samples the sprite's layer of the array texture on unit 0.

uniform sampler2DArray sampler0;

in vec4 color;
in vec3 texcoord;

out vec4 fragColor;

void main()
{
	fragColor = texture(sampler0, texcoord) * color;
}
