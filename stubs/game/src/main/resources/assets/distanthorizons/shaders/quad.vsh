#version 450

// A quad over the whole screen, for DH's post-processing passes.
layout(location = 0) in vec2 vPosition;

layout(location = 0) out vec2 texCoord;

void main()
{
    texCoord = vPosition.xy * 0.5 + 0.5;
    gl_Position = vec4(vPosition, 0.0, 1.0);
}
