#version 330 core
// Fills the shape of texture unit 0 with one flat color: the texture gives only the alpha.

uniform sampler2D sampler0;
uniform vec3 color;

in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	float a = texture(sampler0, texcoord0.st / texcoord0.q).a;
	fragColor = vec4(color, 1.0) * a;
}
