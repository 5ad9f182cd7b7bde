#version 330 core
// The default fragment stage: texture unit 0 times the color. EGL3 compiles one program per set
// of the features below, each enabled by a #define.

uniform sampler2D sampler0;
uniform float alphaTestThreshold;
uniform vec4 fogColor;
uniform float fogNear;
uniform float fogFar;

in vec4 color;
in vec4 texcoord0;
in vec4 eyePosition;

out vec4 fragColor;

void main()
{
	vec4 c = texture(sampler0, texcoord0.st / texcoord0.q) * color;
#ifdef DisabledFilter
	// Greyed out: luminance only.
	c.rgb = vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114)));
#endif
#ifdef AlphaTest
	if(c.a < alphaTestThreshold)
		discard;
#endif
#ifdef Stipple
	// Diagonal dashes four pixels wide.
	if(mod(floor((gl_FragCoord.x + gl_FragCoord.y) / 4.0), 2.0) < 1.0)
		discard;
#endif
#ifdef Fog
	// Linear fog by eye depth; the fog color is weighted by alpha like the premultiplied color.
	float f = clamp((abs(eyePosition.z) - fogNear) / (fogFar - fogNear), 0.0, 1.0);
	c.rgb = mix(c.rgb, fogColor.rgb * c.a, f);
#endif
	fragColor = c;
}
