#version 330 core
// Texture unit 0 times the color, scaled by base + influence times the noise texture on unit 1,
// which is tiled over the screen in pixels and shifted by offset pixels.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform vec2 offset;
uniform float base;
uniform float influence;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec4 c = texture(sampler0, texcoord0.st / texcoord0.q) * color;
	vec3 n = texture(sampler1, (gl_FragCoord.xy + offset) / vec2(textureSize(sampler1, 0))).rgb;
	fragColor = vec4(c.rgb * (base + influence * n), c.a);
}
