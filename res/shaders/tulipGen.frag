#version 330 core
// Writes the tulip placement data: the color's red, green and blue carry a tulip's x, y and
// ground height, as the tulip stage (tulip.vert) reads them from its texture.

in vec4 color;

out vec4 fragColor;

void main()
{
	fragColor = color;
}
