#version 330 core
// The gallery's reticle target (16 bits per channel): the eye-space normal mapped from [-1, 1]
// to [0, 1] in red, green and blue, and the selection ID over 65535 in alpha. multiplier keeps
// (1) or clears (0) each channel, so 0 reads back as "not drawn".

uniform vec4 multiplier;

flat in vec3 normal;
flat in float selectionID;

out vec4 fragColor;

void main()
{
	fragColor = vec4(normalize(normal) * 0.5 + 0.5, selectionID / 65535.0) * multiplier;
}
