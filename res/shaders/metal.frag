#version 330 core
// Texture unit 0 times the color, shaded like polished metal: the eye space normal picks a band
// of a fake sky (bright above, dark below) and adds a sharp highlight facing the viewer.

uniform sampler2D sampler0;

in vec4 color;
in vec4 texcoord0;
in vec3 normal;
in vec4 eyePosition;

out vec4 fragColor;

void main()
{
	vec4 c = texture(sampler0, texcoord0.st / texcoord0.q) * color;
	vec3 n = normalize(normal);
	vec3 r = reflect(normalize(eyePosition.xyz), n);
	float sky = 0.35 + 0.65 * clamp(r.y * 0.5 + 0.5, 0.0, 1.0);
	float highlight = pow(max(n.z, 0.0), 24.0);
	c.rgb = c.rgb * sky + highlight * c.a;
	fragColor = c;
}
