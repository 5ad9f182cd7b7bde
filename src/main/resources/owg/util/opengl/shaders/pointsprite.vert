#version 330 core
// Point sprites: one point per sprite, expanded to a quad by pointsprite.geom.

uniform mat4 modelview_matrix;

in vec4 vertex_position;
in vec4 vertex_color;
// Width and height in modelview units.
in vec2 sprite_size;
// Index into texCoordsByID and texLayersByID.
in float sprite_texture_id;
// Rotation as a fraction of half a turn, -1..1.
in float sprite_angle;

out vec4 vColor;
out vec2 vSize;
out float vTextureID;
out float vAngle;

void main()
{
	gl_Position = modelview_matrix * vertex_position;
	vColor = vertex_color;
	vSize = sprite_size;
	vTextureID = sprite_texture_id;
	vAngle = sprite_angle * 3.14159265;
}
