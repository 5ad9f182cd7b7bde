#version 330 core
// The track's final screen pass: the scene on unit 0, its depth on unit 1 and a blurred copy on
// unit 2. Where the depth is beyond distortionMinimum the scene fades into the blurred copy,
// reaching it at the far plane.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform sampler2D sampler2;
uniform float distortionMinimum;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 uv = texcoord0.st / texcoord0.q;
	float depth = texture(sampler1, uv).r;
	float k = clamp((depth - distortionMinimum) / (1.0 - distortionMinimum), 0.0, 1.0);
	vec4 c = mix(texture(sampler0, uv), texture(sampler2, uv), k);
	fragColor = vec4(c.rgb, 1.0) * color;
}
