#version 330 core
// The default fragment stage times a texture on unit 1 laid over the screen rectangle
// (screen_topleft, screen_dimension, in window pixels from the top left), so the pattern stays
// fixed on the screen while the drawn shape moves.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform vec2 screen_topleft;
uniform vec2 screen_dimension;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec4 c = texture(sampler0, texcoord0.st / texcoord0.q) * color;
	// gl_FragCoord counts from the bottom left; the letterbox margins are even, so measuring from
	// the bottom by the top margin and flipping gives the place from the top.
	vec2 p = vec2(gl_FragCoord.x - screen_topleft.x, gl_FragCoord.y - screen_topleft.y) / screen_dimension;
	vec4 s = texture(sampler1, vec2(p.x, 1.0 - p.y));
	fragColor = vec4(c.rgb * mix(vec3(1.0), s.rgb, s.a), c.a);
}
