#version 330 core
// The default vertex stage, with the shape cast away from lightSource (in screen units, 0 to 1)
// like a shadow: the top edge (texture v = 0) lands distanceMultiplier times as far from the
// light as it stands, the bottom edge (v = 1) stays in place.

uniform mat4 projection_matrix;
uniform mat4 modelview_matrix;
uniform mat4 texture_matrix;
uniform vec2 lightSource;
uniform float distanceMultiplier;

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
	eyePosition = modelview_matrix * vertex_position;
	vec4 p = projection_matrix * eyePosition;
	vec2 s = p.xy / p.w * 0.5 + 0.5;
	s = lightSource + (s - lightSource) * mix(distanceMultiplier, 1.0, vertex_texcoord0.y);
	gl_Position = vec4((s * 2.0 - 1.0) * p.w, p.zw);
	normal = mat3(modelview_matrix) * vertex_normal;
	color = vertex_color;
	texcoord0 = texture_matrix * vertex_texcoord0;
	texcoord1 = vertex_texcoord1;
}
