#version 330 core
// A collapsing cone wall: texture unit 0 times the color, with holes where the crumble texture on
// unit 1 (tiled crumble times) is darker than the collapse so far; ease runs from 0 (whole) to 1
// (gone), and discardAt is how far below 0 the threshold starts.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform float ease;
uniform float crumble;
uniform float discardAt;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	if(texture(sampler1, st * crumble).r < ease * (1.0 + discardAt) - discardAt)
		discard;
	fragColor = texture(sampler0, st) * color;
}
