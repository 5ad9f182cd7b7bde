#version 330 core
// Texture unit 0 times the (lit) color, with fragments whose alpha is below threshold discarded.

uniform sampler2D sampler0;
uniform float threshold;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec4 c = texture(sampler0, texcoord0.st / texcoord0.q) * color;
	if(c.a < threshold)
		discard;
	fragColor = c;
}
