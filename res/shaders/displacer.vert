#version 330 core
// The default vertex stage with each vertex pushed along its normal by the red channel of texture
// unit 1 (a height map, sampled at the untransformed first texture coordinates) times
// max_displacement.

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
	float height = texture(sampler1, vertex_texcoord0.st).r;
	vec4 position = vertex_position + vec4(vertex_normal * height * max_displacement, 0.0);
	eyePosition = modelview_matrix * position;
	gl_Position = projection_matrix * eyePosition;
	normal = mat3(modelview_matrix) * vertex_normal;
	color = vertex_color;
	texcoord0 = texture_matrix * vertex_texcoord0;
	texcoord1 = vertex_texcoord1;
}
