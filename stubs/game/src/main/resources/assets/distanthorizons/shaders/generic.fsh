#version 450

layout(location = 0) in vec4 fColor;

layout(location = 0) out vec4 fragColor;

void main()
{
    fragColor = fColor;
}
