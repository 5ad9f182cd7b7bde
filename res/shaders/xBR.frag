#version 330 core
// xBR pixel art upscaler (level 1): each output pixel looks at the source texel under it and its
// neighbours, and where an edge runs diagonally past the nearest corner of that texel, the corner
// is filled with the neighbouring color, smoothing the staircase. samplerSize0 is the source size
// in texels.

uniform sampler2D sampler0;
uniform vec2 samplerSize0;

in vec2 texcoord;

out vec4 fragColor;

vec2 texel;
vec2 centre;
vec2 dir;

// The source texel at (x, y) from the current one, in the frame mirrored toward the nearest
// corner: +x and +y point at that corner.
vec4 at(float x, float y)
{
	return texture(sampler0, centre + vec2(x, y) * dir * texel);
}

float luma(vec4 c)
{
	return dot(c.rgb, vec3(14.352, 28.176, 5.472));
}

float df(vec4 a, vec4 b)
{
	return abs(luma(a) - luma(b));
}

void main()
{
	texel = 1.0 / samplerSize0;
	vec2 pos = texcoord * samplerSize0;
	vec2 fp = fract(pos);
	centre = (floor(pos) + 0.5) * texel;
	dir = vec2(fp.x < 0.5 ? -1.0 : 1.0, fp.y < 0.5 ? -1.0 : 1.0);
	// The position inside the texel, mirrored so that the nearest corner is (1, 1).
	vec2 f = vec2(dir.x > 0.0 ? fp.x : 1.0 - fp.x, dir.y > 0.0 ? fp.y : 1.0 - fp.y);

	vec4 B = at(0.0, -1.0), C = at(1.0, -1.0);
	vec4 D = at(-1.0, 0.0), E = at(0.0, 0.0), F = at(1.0, 0.0);
	vec4 G = at(-1.0, 1.0), H = at(0.0, 1.0), I = at(1.0, 1.0);
	vec4 F4 = at(2.0, 0.0), I4 = at(2.0, 1.0);
	vec4 H5 = at(0.0, 2.0), I5 = at(1.0, 2.0);

	// Weighted differences across and along the diagonal through the corner: an edge runs along
	// H-F when the colors differ less that way.
	float across = df(E, C) + df(E, G) + df(I, F4) + df(I, H5) + 4.0 * df(H, F);
	float along = df(H, D) + df(H, I5) + df(F, I4) + df(F, B) + 4.0 * df(E, I);

	vec4 color = E;
	if(across < along)
	{
		vec4 corner = df(E, F) <= df(E, H) ? F : H;
		// The corner beyond the 45 degree line through the middles of the two near edges.
		float amount = smoothstep(1.4, 1.6, f.x + f.y);
		color = mix(E, corner, amount);
	}
	fragColor = color;
}
