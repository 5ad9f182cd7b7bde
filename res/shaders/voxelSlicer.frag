#version 330 core
// Excavate's voxel pass: looks up the cube under the fragment in the chunk's volume (unit 0, one
// byte per cube, the cube's ordinal). Cells below 0x20 are not drawn as voxels (air, and cubes
// drawn as objects), as in Chunk.genModel. The output is the key that indirectLookup.frag turns
// into a color: red the cube's ordinal, green the side's column in the sprite and brightness map,
// blue and alpha the position within the cube's face.

uniform sampler3D sampler0;

in vec3 voxel;
in vec3 face;

out vec4 fragColor;

void main()
{
	ivec3 cell = clamp(ivec3(floor(voxel)), ivec3(0), ivec3(23, 23, 47));
	float cube = texelFetch(sampler0, cell, 0).r * 255.0;
	if(cube < 31.5)
		discard;
	fragColor = vec4(cube / 255.0, face.z, fract(face.x), fract(face.y));
}
