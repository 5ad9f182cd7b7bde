#version 330 core
// The default vertex stage with the gallery's grass swaying: each vertex moves along x by wiggle
// (-1 to 1) times a tenth of a unit, the more the nearer it is to the top of the texture (t = 0).

uniform mat4 projection_matrix;
uniform mat4 modelview_matrix;
uniform mat4 texture_matrix;
uniform float wiggle;

in vec4 vertex_position;
in vec3 vertex_normal;
in vec4 vertex_color;
in vec4 vertex_texcoord0;
in vec4 vertex_texcoord1;

out vec4 color;
out vec4 texcoord0;
out vec4 texcoord1;
out vec3 normal;
out vec4 eyePosition;

void main()
{
	vec4 position = vertex_position + vec4(wiggle * 0.1 * (1.0 - vertex_texcoord0.t), 0.0, 0.0, 0.0);
	eyePosition = modelview_matrix * position;
	gl_Position = projection_matrix * eyePosition;
	normal = mat3(modelview_matrix) * vertex_normal;
	color = vertex_color;
	texcoord0 = texture_matrix * vertex_texcoord0;
	texcoord1 = vertex_texcoord1;
}
