#version 450

/* LOD terrain. Each vertex packs its light (sky | block << 4)
   and its material into the fourth position component. */
layout(location = 0) in uvec4 vPosition;
layout(location = 1) in vec4 vColor;

layout(location = 0) out vec4 vertexColor;
layout(location = 1) out vec3 vertexWorldPos;
layout(location = 2) flat out uint vNormalIndex;

uniform mat4 uCombinedMatrix;
uniform vec3 uModelOffset;
uniform bool uIsWhiteWorld;
uniform uint uWorldYOffset;

const in float lightFloor = 0.05; // the darkest a LOD gets

void main()
{
    uint lights = vPosition.a >> 8u;
    uint irisMaterial = vPosition.a & 255u;
    vec3 irisNormal = vec3(0.0, 1.0, 0.0);
    vertexWorldPos = vec3(vPosition.xyz) + uModelOffset - vec3(0.0, float(uWorldYOffset), 0.0);
    vertexColor = vColor * max(float(lights & 15u) / 15.0, lightFloor);
    vNormalIndex = 1u;
    gl_Position = uCombinedMatrix * vec4(vertexWorldPos, 1.0);
}
