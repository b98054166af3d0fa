#version 450

layout(location = 0) in float vertexDistance;
layout(location = 1) in vec3 fragPos;

layout(location = 0) out vec4 fragColor;

uniform float FogStart;
uniform vec4 FogColor;

#include "materials/water.glsl"

void main()
{
    fragColor = vec4(waterColor(fragPos, FogColor.rgb), 1.0);
}
