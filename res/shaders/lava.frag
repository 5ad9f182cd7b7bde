#version 330 core
// The lava plane: the 3D texture on unit 0, whose frames are depth slices; the texture matrix
// scrolls its third coordinate through them. Times the color.

uniform sampler3D sampler0;

in vec4 color;
in vec4 texcoord0;

out vec4 fragColor;

void main()
{
	fragColor = vec4(texture(sampler0, texcoord0.xyz / texcoord0.q).rgb, 1.0) * color;
}
