#version 330 core
// Excavate's voxel pass. The first texture coordinates are a position in the chunk's voxel volume
// in cube units (x and y 0 to 24, z 0 to 48 counted from baseZ, the layer the drawn slab starts
// at); the second are the position on the face in cube units and, in p, the face's column
// (side + 0.5) / 8 in the sprite and brightness map.

uniform mat4 projection_matrix;
uniform mat4 modelview_matrix;
uniform float baseZ;

in vec4 vertex_position;
in vec4 vertex_texcoord0;
in vec4 vertex_texcoord1;

out vec3 voxel;
out vec3 face;

void main()
{
	gl_Position = projection_matrix * (modelview_matrix * vertex_position);
	voxel = vertex_texcoord0.xyz + vec3(0.0, 0.0, baseZ);
	face = vertex_texcoord1.xyz;
}
