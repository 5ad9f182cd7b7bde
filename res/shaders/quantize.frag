#version 330 core
// Texture unit 0 times the color, each channel rounded to depth levels (posterized).

uniform sampler2D sampler0;
uniform float depth;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec4 c = texture(sampler0, texcoord0.st / texcoord0.q) * color;
	c.rgb = floor(c.rgb * depth + 0.5) / depth;
	fragColor = c;
}
