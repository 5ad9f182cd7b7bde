#version 330 core
// The default fragment stage with the color moved through HSV: each channel is multiplied by
// scale, then offset is added; the hue wraps around.

uniform sampler2D sampler0;
uniform vec3 offset;
uniform vec3 scale;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

vec3 rgb2hsv(vec3 c)
{
	vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);
	vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));
	vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));
	float d = q.x - min(q.w, q.y);
	float e = 1.0e-10;
	return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);
}

vec3 hsv2rgb(vec3 c)
{
	vec3 p = abs(fract(c.xxx + vec3(1.0, 2.0 / 3.0, 1.0 / 3.0)) * 6.0 - 3.0);
	return c.z * mix(vec3(1.0), clamp(p - 1.0, 0.0, 1.0), c.y);
}

void main()
{
	vec4 c = texture(sampler0, texcoord0.st / texcoord0.q) * color;
	// The color may be premultiplied: shift the straight color, then multiply back.
	vec3 rgb = c.a > 0.0 ? c.rgb / c.a : c.rgb;
	vec3 hsv = rgb2hsv(rgb) * scale + offset;
	hsv.x = fract(hsv.x);
	hsv.yz = clamp(hsv.yz, 0.0, 1.0);
	fragColor = vec4(hsv2rgb(hsv) * c.a, c.a);
}
