#version 330 core
// Excavate's screen pass over the voxel pass's key image (unit 0, see voxelSlicer.frag): the
// cube's ordinal and side pick a texel of the sprite and brightness map (unit 1; 8 columns, one per
// side, and 256 rows, one per cube: tile x * 16, tile y * 16, brightness), the tile and the
// position within the face pick a texel of the 16 x 16 tile terrain atlas (unit 2). The depth of
// the voxel pass (unit 3) is written along, and the color fades out towards zFar3D as the fog of
// the 3D view does (from 56 units out; the view's near plane is 0.0625), leaving the sky behind.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform sampler2D sampler2;
uniform sampler2D sampler3;
uniform float zFar3D;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

const float Z_NEAR = 0.0625;
const float FOG_START = 56.0;

void main()
{
	vec2 uv = texcoord0.st / texcoord0.q;
	vec4 key = texture(sampler0, uv);
	float cube = floor(key.r * 255.0 + 0.5);
	vec3 entry = texture(sampler1, vec2(key.g, (cube + 0.5) / 256.0)).rgb;
	vec2 tile = floor(entry.rg * 255.0 / 16.0 + 0.5);
	vec2 within = clamp(key.ba, 0.01, 0.99);
	vec4 c = texture(sampler2, (tile + within) / 16.0) * color;
	c.rgb *= entry.b;

	float depth = texture(sampler3, uv).r;
	float ndc = depth * 2.0 - 1.0;
	float distance = 2.0 * Z_NEAR * zFar3D / (zFar3D + Z_NEAR - ndc * (zFar3D - Z_NEAR));
	c *= 1.0 - clamp((distance - FOG_START) / (zFar3D - FOG_START), 0.0, 1.0);

	gl_FragDepth = depth;
	fragColor = c;
}
