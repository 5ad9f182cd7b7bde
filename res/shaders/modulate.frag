#version 330 core
// Screen-space overlay drawn with the multiply blend: the prints on unit 0, grained by the
// texture on unit 1, darken the screen; with SAMPLER2 only where the mask on unit 2 is set.
// Where nothing applies the result is white, which leaves the screen unchanged.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
#ifdef SAMPLER2
uniform sampler2D sampler2;
#endif

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	vec4 prints = texture(sampler0, st);
	vec4 grain = texture(sampler1, st);
	float k = prints.a;
#ifdef SAMPLER2
	k *= texture(sampler2, st).a;
#endif
	vec3 c = mix(vec3(1.0), prints.rgb * mix(vec3(1.0), grain.rgb, grain.a), k);
	fragColor = vec4(c, 1.0) * color;
}
