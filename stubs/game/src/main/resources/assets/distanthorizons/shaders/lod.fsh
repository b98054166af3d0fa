#version 450

layout(location = 0) in vec4 vertexColor;
layout(location = 1) in vec3 vertexWorldPos;
layout(location = 2) flat in uint vNormalIndex;
in vec4 gl_FragCoord;

layout(location = 0) out vec4 fragColor;

uniform sampler2D uBlockAtlas;
uniform float uNoiseIntensity;

// the lit colour, with a little noise so distant blocks don't look flat
void main()
{
    float noise = fract(sin(dot(gl_FragCoord.xy, vec2(12.9898, 78.233))) * 43758.5453);
    fragColor = vertexColor * texture(uBlockAtlas, vec2(0.5)) * (1.0 - uNoiseIntensity * noise);
}
