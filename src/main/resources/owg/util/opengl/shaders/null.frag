#version 330 core
// Writes transparent black everywhere it draws, for passes that only fill depth or stencil.

out vec4 fragColor;

void main()
{
	fragColor = vec4(0.0);
}
