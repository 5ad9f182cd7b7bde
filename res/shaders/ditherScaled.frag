#version 330 core
// Ordered dither like dither.frag, with the 16x16 table on texture unit 1 stretched by 1/scale
// screen pixels per cell: a pixel is drawn where its threshold is below visibility.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform float visibility;
uniform float scale;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	float threshold = texture(sampler1, gl_FragCoord.xy * scale / 16.0).r;
	if(threshold >= visibility)
		discard;
	fragColor = texture(sampler0, texcoord0.st / texcoord0.q) * color;
}
