#version 330 core
// Instanced tulips (mini.tulips.Field): instance i stands at the point stored in texel
// (i % tulip_amount, i / tulip_amount) of texture unit 1 (x, y, ground height). Tulips within
// trample1 / trample2 of position1 / position2 are pressed flat toward the ground, and those
// right under bobuck_position too.

uniform mat4 projection_matrix;
uniform mat4 modelview_matrix;
uniform mat4 texture_matrix;
uniform sampler2D sampler1;
uniform int tulip_amount;
uniform vec3 bobuck_position;
uniform vec3 position1;
uniform float trample1;
uniform vec3 position2;
uniform float trample2;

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

float upright(vec3 trampler, float size, vec2 at)
{
	return size <= 0.0 ? 1.0 : clamp(distance(trampler.xy, at) / size, 0.0, 1.0);
}

void main()
{
	vec3 at = texelFetch(sampler1, ivec2(gl_InstanceID % tulip_amount, gl_InstanceID / tulip_amount), 0).xyz;
	float up = min(upright(position1, trample1, at.xy), upright(position2, trample2, at.xy));
	up = min(up, upright(bobuck_position, 1.0, at.xy));
	vec3 p = vertex_position.xyz;
	p.z *= up;
	eyePosition = modelview_matrix * vec4(p + at, 1.0);
	gl_Position = projection_matrix * eyePosition;
	normal = mat3(modelview_matrix) * vertex_normal;
	color = vertex_color;
	texcoord0 = texture_matrix * vertex_texcoord0;
	texcoord1 = vertex_texcoord1;
}
