#version 330 core
// The default fragment stage lit by one directional light: sun is the direction towards the light
// in eye space, brightness the share of light that reaches faces turned away from it, shiny the
// strength of a sharp highlight where the face points at the sun (negative darkens instead).

uniform sampler2D sampler0;
uniform vec3 sun;
uniform float shiny;
uniform float brightness;

in vec4 color;
in vec4 texcoord0;
in vec3 normal;

out vec4 fragColor;

void main()
{
	vec4 c = texture(sampler0, texcoord0.st / texcoord0.q) * color;
	float lit = max(dot(normalize(normal), normalize(sun)), 0.0);
	c.rgb *= brightness + (1.0 - brightness) * lit;
	c.rgb += shiny * pow(lit, 8.0) * c.a;
	fragColor = c;
}
