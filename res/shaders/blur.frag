#version 330 core
// One pass of a separable 9-tap Gaussian blur of texture unit 0 along direction, in texels of a
// texture of size resolution; run once across and once down for a full blur.

uniform sampler2D sampler0;
uniform vec2 resolution;
uniform vec2 direction;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 uv = texcoord0.st / texcoord0.q;
	vec2 off1 = vec2(1.3846153846) * direction / resolution;
	vec2 off2 = vec2(3.2307692308) * direction / resolution;
	vec4 c = texture(sampler0, uv) * 0.2270270270;
	c += texture(sampler0, uv + off1) * 0.3162162162;
	c += texture(sampler0, uv - off1) * 0.3162162162;
	c += texture(sampler0, uv + off2) * 0.0702702703;
	c += texture(sampler0, uv - off2) * 0.0702702703;
	fragColor = c * color;
}
