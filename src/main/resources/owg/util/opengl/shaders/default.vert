#version 330 core
// The vertex stage shared by the default programs and by programs that give only a fragment
// shader. Attribute and uniform names are the ones ShaderProgram binds.

uniform mat4 projection_matrix;
uniform mat4 modelview_matrix;
uniform mat4 texture_matrix;

in vec4 vertex_position;
in vec3 vertex_normal;
in vec4 vertex_color;
in vec4 vertex_texcoord0;
in vec4 vertex_texcoord1;

// Color, premultiplied when the blend mode expects it.
out vec4 color;
// First texture coordinates after the texture matrix; divide by q before sampling.
out vec4 texcoord0;
// Second texture coordinates, untransformed.
out vec4 texcoord1;
// Normal and position in eye space.
out vec3 normal;
out vec4 eyePosition;

void main()
{
	eyePosition = modelview_matrix * vertex_position;
	gl_Position = projection_matrix * eyePosition;
	normal = mat3(modelview_matrix) * vertex_normal;
	color = vertex_color;
	texcoord0 = texture_matrix * vertex_texcoord0;
	texcoord1 = vertex_texcoord1;
}
