#version 330 core
// The terrain (mini.tulips.Field): the tulip terrain on texture unit 0, drifting with the wind as
// animate advances, laid over the grass on unit 2; lit by the sun from the heightmap slope on
// unit 1 (brightness, plus shiny times the facing), speckled by the screen-tiled noise on unit 3
// (base + influence times noise, shifted by offset pixels), and darkened toward shadow_color
// under the drummer (by drummer_shadow) and under bobuck. Positions are in eye space.

uniform sampler2D sampler0;
uniform sampler2D sampler1;
uniform sampler2D sampler2;
uniform sampler2D sampler3;
uniform vec2 offset;
uniform float base;
uniform float influence;
uniform vec4 drummer_position;
uniform float drummer_shadow;
uniform vec4 shadow_color;
uniform vec4 bobuck_position;
uniform float animate;
uniform vec2 wind;
uniform vec3 sun;
uniform float shiny;
uniform float brightness;

in vec4 color;
in vec4 texcoord0;
in vec4 eyePosition;

out vec4 fragColor;

void main()
{
	vec2 st = texcoord0.st / texcoord0.q;
	vec4 tulips = texture(sampler0, st + wind * animate);
	vec4 grass = texture(sampler2, st);
	vec3 c = mix(grass.rgb, tulips.rgb, tulips.a);

	vec2 texel = 1.0 / vec2(textureSize(sampler1, 0));
	float dx = texture(sampler1, st + vec2(texel.x, 0.0)).r - texture(sampler1, st - vec2(texel.x, 0.0)).r;
	float dy = texture(sampler1, st + vec2(0.0, texel.y)).r - texture(sampler1, st - vec2(0.0, texel.y)).r;
	vec3 n = normalize(vec3(-dx, -dy, 0.5));
	c *= brightness + shiny * dot(n, normalize(sun));

	float noise = texture(sampler3, (gl_FragCoord.xy + offset) / vec2(textureSize(sampler3, 0))).r;
	c *= base + influence * noise;

	float underDrummer = 1.0 - smoothstep(0.0, 64.0, distance(eyePosition.xyz, drummer_position.xyz));
	float underBobuck = 1.0 - smoothstep(0.0, 4.0, distance(eyePosition.xyz, bobuck_position.xyz));
	float shade = clamp(underDrummer * drummer_shadow + underBobuck, 0.0, 1.0) * shadow_color.a;
	c = mix(c, shadow_color.rgb, shade);

	fragColor = vec4(c, 1.0) * color;
}
