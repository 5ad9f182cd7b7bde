#version 330 core
// One flat color, solid, wherever anything is drawn (the ASMR room's shadows).

uniform vec4 solid;

out vec4 fragColor;

void main()
{
	fragColor = solid;
}
