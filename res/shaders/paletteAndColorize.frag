#version 330 core
// The default fragment stage with two features, each enabled by a #define:
// Palette: texture unit 0 holds palette indices (one byte in red), looked up in the 256-color
// palette on unit 1.
// Colorize: the color's brightness is mapped from black to white, e.g. to dirty or whiten a
// sprite while keeping its shading.

uniform sampler2D sampler0;
#ifdef Palette
uniform sampler1D sampler1;
#endif
#ifdef Colorize
uniform vec3 black;
uniform vec3 white;
#endif

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	vec4 c = texture(sampler0, texcoord0.st / texcoord0.q);
#ifdef Palette
	// Texel i of 256 is centred on (i + 0.5) / 256.
	c = texture(sampler1, (c.r * 255.0 + 0.5) / 256.0);
	// The palette is stored straight; premultiplied like the other textures.
	c.rgb *= c.a;
#endif
	c *= color;
#ifdef Colorize
	float l = c.a > 0.0 ? dot(c.rgb / c.a, vec3(0.299, 0.587, 0.114)) : 0.0;
	c.rgb = mix(black, white, l) * c.a;
#endif
	fragColor = c;
}
