#version 330 core
// Instanced paintings (mini.gallery.PaintingInstancer): instance i is four texels from texel 4 i
// of the float texture on unit 1, read row by row. Texels 0 to 3 hold the columns of its model
// matrix (rows of a row-major matrix stored as mini.gallery.Painting.putData writes them); the
// alpha of texel 0 is the painting's layer in the texture array, given as the third texture
// coordinate. count is the last valid instance; offset + instance is its selection ID.

uniform mat4 projection_matrix;
uniform mat4 modelview_matrix;
uniform mat4 texture_matrix;
uniform sampler2D sampler1;
uniform int count;
uniform int offset;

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

vec4 fetch(int i)
{
	int w = textureSize(sampler1, 0).x;
	return texelFetch(sampler1, ivec2(i % w, i / w), 0);
}

void main()
{
	int instance = min(gl_InstanceID, count);
	vec4 c0 = fetch(instance * 4);
	mat4 model = mat4(vec4(c0.xyz, 0.0), vec4(fetch(instance * 4 + 1).xyz, 0.0),
		vec4(fetch(instance * 4 + 2).xyz, 0.0), vec4(fetch(instance * 4 + 3).xyz, 1.0));
	eyePosition = modelview_matrix * model * vertex_position;
	gl_Position = projection_matrix * eyePosition;
	normal = mat3(modelview_matrix) * mat3(model) * vertex_normal;
	selectionID = float(offset + instance);
	color = vertex_color;
	texcoord0 = texture_matrix * vertex_texcoord0;
	texcoord0.z += c0.w;
	texcoord1 = vertex_texcoord1;
}
