#version 330 core
// The default fragment stage shown only in part: texture unit 1 holds a 16x16 ordered dither
// table tiled over the screen, and a pixel is drawn where its threshold is below visibility, so
// visibility 0 draws nothing and 1 draws everything.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform float visibility;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	float threshold = texture(sampler1, gl_FragCoord.xy / 16.0).r;
	if(threshold >= visibility)
		discard;
	fragColor = texture(sampler0, texcoord0.st / texcoord0.q) * color;
}
