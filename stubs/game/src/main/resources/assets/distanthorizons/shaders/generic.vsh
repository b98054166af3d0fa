#version 450

// Boxes that other mods add: beacon beams, clouds.
layout(location = 0) in vec3 vPosition;
layout(location = 1) in vec4 aColor;
layout(location = 2) in uint aMaterial;

layout(location = 0) out vec4 fColor;

uniform mat4 uTransform;
uniform vec3 uOffset;
uniform float uNorthShading;

void main()
{
    int vertexIndex = gl_VertexIndex;
    vec3 trans = uOffset;
    fColor = aColor * (vertexIndex / 4 == 0 ? uNorthShading : 1.0);
    gl_Position = uTransform * vec4(trans + vPosition, 1.0);
}
