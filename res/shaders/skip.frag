#version 330 core
// Shrinks the letterboxed part of the source into a small bloom layer (mini.tulips.SkipBloom):
// each layer pixel averages the source texels it covers. "start" is the letterbox corner and
// "skip" the source step per layer pixel, both in source texture units.

uniform sampler2D sampler0;
uniform vec2 start;
uniform vec2 skip;

in vec4 color;

out vec4 fragColor;

void main()
{
	// The corner of the source area under this layer pixel.
	vec2 corner = start + floor(gl_FragCoord.xy) * skip;
	vec4 sum = vec4(0.0);
	for(int y = 0; y < 4; y++)
		for(int x = 0; x < 4; x++)
			sum += texture(sampler0, corner + (vec2(x, y) + 0.5) * 0.25 * skip);
	fragColor = sum / 16.0 * color;
}
