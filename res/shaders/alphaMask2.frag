#version 330 core
// The gallery's sky, as alphaMask.frag: texture unit 0 gives the color, the red of the mask on
// unit 1 the alpha, rippled along t by the phase offset and multiplied by alpha (at least 1),
// then clamped; both times the current color.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform float alpha;
uniform float offset;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	vec4 c = texture(sampler0, st);
	float m = texture(sampler1, vec2(st.s, st.t + 0.02 * sin(offset + st.s * 6.2831853))).r;
	fragColor = vec4(c.rgb, clamp(c.a * m * alpha, 0.0, 1.0)) * color;
}
