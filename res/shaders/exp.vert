#version 330 core
// The default vertex stage with the model pushed outwards: each vertex moves along its direction
// from the origin to scale_linear times its distance raised to scale_exp, so a burst swells
// unevenly as the two scales change.

uniform mat4 projection_matrix;
uniform mat4 modelview_matrix;
uniform mat4 texture_matrix;
uniform float scale_linear;
uniform float scale_exp;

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
	vec3 v = vertex_position.xyz;
	float d = length(v);
	if(d > 0.0)
		v *= scale_linear * pow(d, scale_exp) / d;
	eyePosition = modelview_matrix * vec4(v, vertex_position.w);
	gl_Position = projection_matrix * eyePosition;
	normal = mat3(modelview_matrix) * vertex_normal;
	color = vertex_color;
	texcoord0 = texture_matrix * vertex_texcoord0;
	texcoord1 = vertex_texcoord1;
}
