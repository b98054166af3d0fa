#version 450

layout(location = 0) in vec3 Position;

layout(location = 0) out float vertexDistance;
layout(location = 1) out vec3 fragPos;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

void main()
{
    fragPos = (ModelViewMat * vec4(Position, 1.0)).xyz;
    vertexDistance = length(fragPos);
    gl_Position = ProjMat * vec4(fragPos, 1.0);
}
