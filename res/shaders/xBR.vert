#version 330 core
// Pass-through for the xBR upscaler (xBR.frag). Only x and y of the position are used: zulu.test.XBR
// feeds x, y, u, v as one four-component position, and the default square gives x, y. The
// matrices start as identity, since zulu.test.XBR draws without uploading them.

uniform mat4 projection_matrix = mat4(1.0);
uniform mat4 modelview_matrix = mat4(1.0);
uniform mat4 texture_matrix = mat4(1.0);

in vec4 vertex_position;
in vec4 vertex_texcoord0;

out vec2 texcoord;

void main()
{
	gl_Position = projection_matrix * modelview_matrix * vec4(vertex_position.xy, 0.0, 1.0);
	texcoord = (texture_matrix * vec4(vertex_texcoord0.xy, 0.0, 1.0)).xy;
}
