#version 330 core
// Turns each point, in eye space, into a rotated quad facing the viewer.

#define MAX_IDS 64

layout(points) in;
layout(triangle_strip, max_vertices = 4) out;

uniform mat4 projection_matrix;
// Per texture id: the texture rectangle (s0, t0, s1, t1) and the layer of the array texture.
uniform vec4 texCoordsByID[MAX_IDS];
uniform float texLayersByID[MAX_IDS];

in vec4 vColor[];
in vec2 vSize[];
in float vTextureID[];
in float vAngle[];

out vec4 color;
out vec3 texcoord;

void main()
{
	int id = clamp(int(vTextureID[0] + 0.5), 0, MAX_IDS - 1);
	vec4 r = texCoordsByID[id];
	float layer = texLayersByID[id];
	float c = cos(vAngle[0]), s = sin(vAngle[0]);
	vec2 h = vSize[0] * 0.5;
	for(int i = 0; i < 4; i++)
	{
		vec2 corner = vec2((i & 2) != 0 ? 1.0 : -1.0, (i & 1) != 0 ? 1.0 : -1.0);
		vec2 o = corner * h;
		vec2 rotated = vec2(c * o.x - s * o.y, s * o.x + c * o.y);
		gl_Position = projection_matrix * (gl_in[0].gl_Position + vec4(rotated, 0.0, 0.0));
		color = vColor[0];
		texcoord = vec3(corner.x < 0.0 ? r.x : r.z, corner.y < 0.0 ? r.y : r.w, layer);
		EmitVertex();
	}
	EndPrimitive();
}
