#version 330 core
// The terrain mesh (mini.tulips.Field): each vertex is raised by the heightmap on texture unit 1,
// read at its texture coordinates after the texture matrix, by up to max_displacement.

uniform mat4 projection_matrix;
uniform mat4 modelview_matrix;
uniform mat4 texture_matrix;
uniform sampler2D sampler1;
uniform float max_displacement;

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
	texcoord0 = texture_matrix * vertex_texcoord0;
	texcoord1 = vertex_texcoord1;
	float height = textureLod(sampler1, texcoord0.st / texcoord0.q, 0.0).r * max_displacement;
	eyePosition = modelview_matrix * vec4(vertex_position.xy, vertex_position.z + height, vertex_position.w);
	gl_Position = projection_matrix * eyePosition;
	normal = mat3(modelview_matrix) * vertex_normal;
	color = vertex_color;
}
