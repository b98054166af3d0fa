#version 450

layout(location = 0) in vec2 texCoord;

layout(location = 0) out vec4 fragColor;

uniform sampler2D uDhDepthTexture;
uniform mat4 uInvProj;
uniform mat4 uProj;
uniform mat4 uPrevViewProj;
uniform vec4 uFogColor;

void main()
{
    float fragmentDepth = textureLod(uDhDepthTexture, texCoord, 0.0).r;
    vec4 viewPos = uInvProj * (vec4(texCoord.xy, fragmentDepth, 1.0) * 2.0 - 1.0);
    // ambient occlusion: is the point half a block above nearer than the depth there?
    vec4 sampleClipPos = uProj * (viewPos + vec4(0.0, 0.5, 0.0, 0.0));
    float occluder = textureLod(uDhDepthTexture, sampleClipPos.xy, 0.0).r;
    vec4 previousPosition = uPrevViewProj * viewPos;
    vec2 previousTexCoord = (previousPosition.xy / previousPosition.w) * 0.5 + 0.5;
    fragColor = vec4(uFogColor.rgb, step(occluder, fragmentDepth) * previousTexCoord.x);
}
