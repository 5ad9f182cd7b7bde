#version 330 core
// One star of a yelp rating: the empty icon (unit 0) and the full icon (unit 2). prog.x is how
// much of this star is empty (0 full, from 1 on empty), filled from the left; prog.y, the
// whole stars of the rating, picks the fill color from the yelp colors strip on unit 1.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform sampler2D sampler2;
uniform vec2 prog;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	vec4 fill = texture(sampler1, vec2((prog.y + 0.5) / 6.0, 0.5));
	vec4 full = texture(sampler2, st) * vec4(fill.rgb, 1.0);
	fragColor = (st.s < 1.0 - prog.x ? full : texture(sampler0, st)) * color;
}
