#version 330 core
// The default vertex stage for the gallery's reticle pass (triangleNormals.frag): each triangle
// keeps one eye-space normal, and every fragment carries the selection ID selectionIDasFloat.

uniform mat4 projection_matrix;
uniform mat4 modelview_matrix;
uniform mat4 texture_matrix;
uniform float selectionIDasFloat;

in vec4 vertex_position;
in vec3 vertex_normal;
in vec4 vertex_color;
in vec4 vertex_texcoord0;
in vec4 vertex_texcoord1;

out vec4 color;
out vec4 texcoord0;
out vec4 texcoord1;
flat out vec3 normal;
flat out float selectionID;
out vec4 eyePosition;

void main()
{
	eyePosition = modelview_matrix * vertex_position;
	gl_Position = projection_matrix * eyePosition;
	normal = mat3(modelview_matrix) * vertex_normal;
	selectionID = selectionIDasFloat;
	color = vertex_color;
	texcoord0 = texture_matrix * vertex_texcoord0;
	texcoord1 = vertex_texcoord1;
}
