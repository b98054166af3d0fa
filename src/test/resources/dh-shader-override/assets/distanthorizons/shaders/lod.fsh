#version 450

// DH's terrain fragment stage, its main written as main(void)
layout(location = 0) in vec4 vertexColor;
layout(location = 2) flat in uint vNormalIndex;

layout(location = 0) out vec4 fragColor;

uniform sampler2D uBlockAtlas;

void main(void)
{
    fragColor = vertexColor * texture(uBlockAtlas, vec2(0.5));
}
