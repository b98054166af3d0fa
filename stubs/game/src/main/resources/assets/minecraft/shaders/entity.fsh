#version 450

layout(location = 0) in vec4 vertexColor;
layout(location = 1) in vec2 texCoord0;

layout(location = 0) out vec4 fragColor;

uniform sampler2D Sampler0;
// the overlay: red while hurt, white while flashing
uniform sampler2D Sampler1;

void main()
{
    vec4 overlay = texture(Sampler1, vec2(0.5));
    fragColor = texture(Sampler0, texCoord0) * vertexColor;
    fragColor.rgb = mix(overlay.rgb, fragColor.rgb, overlay.a);
}
