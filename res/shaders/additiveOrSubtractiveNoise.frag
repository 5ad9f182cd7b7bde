#version 330 core
// Texture unit 0 times the color, brightened or darkened by up to base by the noise on texture
// unit 1, which is tiled over the screen with noiseScale texture units per pixel.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform float base;
uniform float noiseScale;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec4 c = texture(sampler0, texcoord0.st / texcoord0.q) * color;
	float n = texture(sampler1, gl_FragCoord.xy * noiseScale).r * 2.0 - 1.0;
	c.rgb = clamp(c.rgb + n * base * c.a, 0.0, 1.0);
	fragColor = c;
}
