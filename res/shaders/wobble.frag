#version 330 core
// The default fragment stage with the texture lookup swayed sideways: each row is shifted by a
// sine of its height (yScale waves across the texture, phase time), sinScale of the width at most.

uniform sampler2D sampler0;
uniform float time;
uniform float yScale;
uniform float sinScale;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	st.x += sin(st.y * yScale * 6.2831853 + time) * sinScale;
	fragColor = texture(sampler0, st) * color;
}
